#!/usr/bin/env bash
# Unpacks the AARs' classes into target/classes, makes R with Debian's aapt and writes Robolectric's test config.
# $1: the extra R packages, colon-separated; $2: the stand-in servers' loopback address.
set -euo pipefail
mkdir -p target/generated-sources/r target/classes target/test-classes/com/android/tools
for a in target/aar/*.aar; do
  unzip -p "$a" classes.jar > target/cls.jar && (cd target/classes && jar xf ../cls.jar)
done
rm -f target/cls.jar target/classes/META-INF/MANIFEST.MF
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ --extra-packages "$1"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.amc.mphr1.mphrui\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" "$PWD/src/main/assets" \
  > target/test-classes/com/android/tools/test_config.properties

# The stand-in servers (stubs/stubserver) listen on <stub.ip>:443 under the hosts of build/stub-hosts:
# a hosts file that maps them to this machine and a test certificate for them that the JVM trusts.
if [ ! -f target/stub.p12 ] || [ build/stub-hosts -nt target/stub.p12 ]; then
  rm -f target/stub.p12
  san=$(sed '/^$/d; s/^/dns:/' build/stub-hosts | paste -sd, -)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$san" \
    -keystore target/stub.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass
fi
sed "/^\$/d; s/^/${2:-127.0.0.1} /" build/stub-hosts > target/stub-hosts
