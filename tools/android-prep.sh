#!/bin/bash
# App module, generate-sources (exec-maven-plugin; cwd = module dir). Needs Debian: aapt android-framework-res protobuf-compiler
set -euo pipefail
shopt -s nullglob
T=target G=target/generated-sources/android APP=com.obdavex.zhibo
rm -rf $T/aar $T/assets $G && mkdir -p $T/aar $T/assets $G $T/test-classes/com/android/tools
PKGS="com.bridalio com.business com.library" RES=""
for f in $T/dependency/*.aar; do
  d=$T/aar/$(basename $f .aar)
  unzip -qo $f -d $d
  PKGS="$PKGS $(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)"
  [ -d $d/assets ] && cp -r $d/assets/. $T/assets/ || true
  [ -d $d/res ] || continue
  RES="$RES -S $d/res"
  # aapt (Android 10) compatibility: <id/> shorthand, android: attrs re-declared with a format, forward @id refs
  find $d/res -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find $d/res ! -path '*/values*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
done
[ -d ../src/main/assets ] && cp -r ../src/main/assets/. $T/assets/
# test-only AARs (androidx.test:monitor from Robolectric): surefire class path only; compiler plugin + processor fixed up
"$JAVA_HOME/bin/java" "$(dirname "$0")/Jetify.java" -d $T/test-aar-classes $T/test-aars \
  -d $T/kotlin-android-extensions $T/tools/kotlin-android-extensions-*.jar -d $T/arouter-compiler $T/tools/arouter-compiler-*.jar
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S ../src/main/res $RES -A $T/assets -J $G -F $T/resources.ap_
# one real R (nested classes made non-final); every other package gets an R whose nested classes extend it
R=$G/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' $R
TYPES=$(grep -o 'public static class [a-z_]*' $R | cut -d' ' -f4)
for p in $(echo $PKGS | tr ' ' '\n' | sort -u | grep -vx $APP); do
  mkdir -p $G/${p//.//}
  { echo "package $p; public final class R {"; for t in $TYPES; do echo "public static class $t extends $APP.R.$t {}"; done; echo "}"; } > $G/${p//.//}/R.java
done
protoc --java_out=$G -I../src/main/proto ../src/main/proto/*.proto
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" $APP > $T/test-classes/com/android/tools/test_config.properties
