// Stand-in for the DLNA library's device search. TVs are hosts this machine can't have, so the
// network here holds two named TVs, and a search reports them to the listener at once.
package com.dongao.dlna.moduls.searchdevice;

import com.dongao.dlna.moduls.searchdevice.entity.Device;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DeviceSearch {
    /** The TVs on the stand-in's network. */
    public static final List<Device> DEVICES =
            Collections.unmodifiableList(Arrays.asList(new Device("Living room TV"), new Device("Bedroom TV")));

    public interface OnDeviceListener {
        void onDevices(List<Device> devices);
    }

    private DeviceSearch() {
    }

    public static void start(OnDeviceListener l) {
        l.onDevices(DEVICES);
    }
}
