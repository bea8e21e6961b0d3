#!/usr/bin/env bash
# Makes R (app and support libraries) and the resource package with Debian's aapt, puts the
# aars' classes on the classpath and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
res=() packages=()
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && (cd "$target/classes" && jar xf "$aar/classes.jar")
    if [ -d "$aar/res" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.bravoria.internet.speedmeter.vpn.free
PROPS
