#!/bin/bash
# Unpacks the AAR libraries into the class folders, compiles the app's and the libraries' resources
# with aapt into R and target/resources.ap_, and makes the backend stand-in's certificate and hosts file.
set -euo pipefail
T=target
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
tr ':' '\n' < $T/aar-main.txt > $T/aar/main.list
packages=()
res=()
for aar in $(tr ':' '\n' < $T/aar-all.txt); do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$T/test-classes
    if grep -qxF "$aar" $T/aar/main.list; then
        out=$T/classes
        if [ -d "$d/res" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
            res+=(-S "$d/res")
            find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
            find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
                -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
                -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
            find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
    fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
    done
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=id.lanviza.pro.bola88
EOF

printf '127.0.0.1 service.example\n127.0.0.1 api.cloud.portal.example\n' > $T/hosts
if [ ! -f $T/trust.p12 ]; then
    keytool -genkeypair -alias backend -keyalg RSA -validity 3650 -dname CN=service.example \
        -ext SAN=dns:service.example,dns:api.cloud.portal.example \
        -keystore $T/backend.p12 -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias backend -keystore $T/backend.p12 -storepass changeit -file $T/backend.cer
    keytool -importcert -noprompt -alias backend -file $T/backend.cer \
        -keystore $T/trust.p12 -storetype PKCS12 -storepass changeit
fi
