#!/bin/sh
# Called by pom.xml before compiling: puts the AARs' classes on the class paths (those that only the
# tests use on the test class path), makes R and the resource package with Debian's aapt, and tells
# Robolectric where the resources, manifest and assets are.
set -e
out=target
rm -rf "$out/aar/unpacked" "$out/generated-sources/r"
mkdir -p "$out/aar/unpacked" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res=""
packages=""
for aar in "$out"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/unpacked/$name"
    classes="$out/test-classes"
    [ -e "$out/aar/main/$name.aar" ] && classes="$out/classes"
    unzip -qo "$aar" -d "$dir"
    [ -e "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    if [ -n "$(find "$dir/res" -type f 2>/dev/null)" ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
    -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.mivorio.dev674155.app756396
PROPERTIES
