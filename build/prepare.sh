#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs, makes R and the resource apk
# with Debian's aapt, the binder interfaces with Debian's aidl, and builds the native stand-in
# libraries with gcc.
set -e
JAVA_HOME_DIR="$1"
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/generated-sources/aidl $T/native

# 1. AARs: unzip once, rewrite what aapt 1 rejects, put their classes on the class path.
for f in $T/aar-files/*.aar; do
  [ -e "$f" ] || continue
  name=$(basename "$f" .aar)
  d=$T/aar/$name
  [ -d "$d" ] && continue
  unzip -q -o "$f" -d "$d"
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; done
done

# 2. R for the app, the packages the code imports R from, and every AAR with resources.
pkgs="org.pjsip.pjsua2.app:valdario.mediaenginelibv2"
resdirs=""
for d in $T/aar/*/; do
  [ -d "$d/res" ] && resdirs="$resdirs -S $d/res"
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "androidx.cardview" ] && pkgs="$pkgs:$p"
  fi
done
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $resdirs \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"

# 3. Binder interfaces from src/main/aidl; the Java types they use are declared in java-types.aidl.
rm -rf $T/generated-sources/aidl/*
aidl --lang=java -Isrc/main/aidl -psrc/main/aidl/java-types.aidl -o $T/generated-sources/aidl \
  $(find src/main/aidl -name '*.aidl' ! -name java-types.aidl)

# 4. The back-end stand-in's TLS key and certificate (for its host names), and a trust store holding
#    the certificate for the JVM the app runs in.
K="$JAVA_HOME_DIR/bin/keytool"
if [ ! -f $T/tls/trust.p12 ]; then
  mkdir -p $T/tls
  "$K" -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.prisons.example \
    -ext SAN=dns:api.prisons.example,dns:prison-a.example,dns:prison-b.example,dns:localhost \
    -keystore $T/tls/server.p12 -storetype PKCS12 -storepass changeit
  "$K" -exportcert -alias backend -keystore $T/tls/server.p12 -storepass changeit -file $T/tls/server.crt
  "$K" -importcert -noprompt -alias backend -file $T/tls/server.crt -keystore $T/tls/trust.p12 \
    -storetype PKCS12 -storepass changeit
fi

# 5. Native stand-ins: the media engine's JNI library, and empty libraries for the other names.
INC="-I$JAVA_HOME_DIR/include -I$JAVA_HOME_DIR/include/linux"
gcc -shared -fPIC -O1 $INC stubs/native/mediaengine.c -o $T/native/libMediaEngine.so
for n in c++_shared boringssl.cr ffmpeg.cr openh264 pjsua2; do
  echo "" | gcc -shared -fPIC -x c - -o "$T/native/lib$n.so"
done
