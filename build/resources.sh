#!/bin/bash
# Unpacks the AARs onto the class paths, compiles IconPagerAdapter's source out of the
# viewpagerindicator apklib, and has Debian's aapt generate R and the packaged resources.
set -e
BASE="$1"; TARGET="$2"
mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$TARGET/generated-sources/r" "$TARGET/generated-sources/apklib/com/viewpagerindicator"
RES_ARGS=(); PACKAGES="com.valtarix.fenrotra.lib"
unpack() {  # $1 = folder of AARs, $2 = class output
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="${aar%.aar}"
        rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && { unzip -qo "$jar" -d "$2" -x "META-INF/*" 2>/dev/null || true; }
        done
        if [ "$2" = "$TARGET/classes" ]; then
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
            if [ -s "$dir/R.txt" ]; then
                PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
            fi
        fi
    done
}
unpack "$TARGET/aar" "$TARGET/classes"
unpack "$TARGET/aar-test" "$TARGET/test-classes"
for apklib in "$TARGET"/aar/*.apklib; do
    [ -e "$apklib" ] && unzip -qo -j "$apklib" '*/IconPagerAdapter.java' -d "$TARGET/generated-sources/apklib/com/viewpagerindicator"
done
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
    "${ASSETS[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PACKAGES" \
    -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_"
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=com.valtarix.fenrotra
PROPS
