#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (it cannot itself) and runs aapt: classes go to target/classes
# (test-only AARs to target/test-classes); R.java for the app and each AAR package goes to
# target/generated-sources/r; the resource APK and the config Robolectric reads go beside them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # aar, classes dir
    local d="$T/aar/$(basename "$1" .aar)"
    if [ ! -d "$d" ]; then
        unzip -q -o "$1" -d "$d"
        # aapt v1 does not know <id name="x"/>.
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
    fi
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
    echo "$d"
}

runtime=$(tr ':' '\n' < "$T/aar-runtime.txt" | grep . || true)
res=() packages=()
for a in $runtime; do
    d=$(unpack "$a" "$T/classes")
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for a in $(tr ':' '\n' < "$T/aar-test.txt" | grep .); do
    grep -qxF "$a" <<< "$runtime" || unpack "$a" "$T/test-classes" > /dev/null
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.milarel.kmcarcamcorder$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.milarel.kmcarcamcorder
PROPS
