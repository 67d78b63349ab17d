/*
 * Robolectric shadow for utilcode's NetworkUtils. Both checks ignore the host or address they are
 * given and run the real implementation against this machine instead. The real code is reached
 * through the Reflector interface, whose @Direct methods bypass this shadow.
 */
package com.obdavex.zhibo;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/** utilcode's network check asks a fixed public host and address; under the host it asks this machine. */
@Implements(className = "com.blankj.utilcode.util.NetworkUtils", isInAndroidSdk = false)
public class ShadowNetworkUtils {
  @Implementation
  protected static boolean isAvailableByDns(String domain) {
    // @Direct calls the unshadowed method; calling the class method itself would return to this
    // shadow.
    return reflector(Reflector.class).isAvailableByDns("localhost");
  }

  @Implementation
  protected static boolean isAvailableByPing(String ip) {
    return reflector(Reflector.class).isAvailableByPing("127.0.0.1");
  }

  @ForType(className = "com.blankj.utilcode.util.NetworkUtils")
  interface Reflector {
    @Static @Direct boolean isAvailableByDns(String domain);

    @Static @Direct boolean isAvailableByPing(String ip);
  }
}
