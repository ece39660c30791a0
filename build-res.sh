#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs onto the class paths, makes R.java and the
# resource package (aapt) with the config Robolectric reads, and the test hosts' TLS key.
set -e
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(); pkgs=()
for a in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    case $(basename "$a") in androidx.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qqo "$j" -d $out -x 'META-INF/*'
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
CONF
[ -f $t/test-hosts.p12 ] || keytool -genkeypair -keystore $t/test-hosts.p12 -storetype PKCS12 \
    -storepass changeit -alias hosts -keyalg RSA -dname CN=api.shop.example -validity 3650 \
    -ext SAN=dns:api.shop.example,dns:api.store.example,dns:api.storefront.example,ip:127.0.0.1 2>/dev/null
