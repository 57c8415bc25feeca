#!/usr/bin/env bash
# Unpacks the AARs (classes.jar onto the class path, res/ compiled by aapt2) and links the app's
# resources with aapt2, giving every resource the id that src/main/java/com/gc/savecert/R.java names.
# Usage: resources.sh <build directory> <framework-res.apk>
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
framework=$2
mkdir -p "$out/classes" "$out/test-classes" "$out/res-zips" "$out/aar-work"

# Each AAR once: its classes (and bundled libs) into a class folder, its res/ into a compiled zip.
unpack() { # <aar> <class folder>
    local aar=$1 classes=$2 name work
    name=$(basename "$aar" .aar)
    work="$out/aar-work/$name"
    [ -f "$work/.done" ] && [ "$work/.done" -nt "$aar" ] && return 0
    rm -rf "$work" && mkdir -p "$work" && unzip -q -o "$aar" -d "$work"
    for jar in "$work/classes.jar" "$work"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes" 2>/dev/null || true
    done
    if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
        aapt2 compile --dir "$work/res" -o "$out/res-zips/$name.zip"
    fi
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -n 1 > "$work/package"
    touch "$work/.done"
}
for aar in "$out"/aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$out/classes"; done
for aar in "$out"/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$out/test-classes"; done

manifest="$root/src/main/AndroidManifest.xml"
[ -f "$manifest" ] || { echo "resources.sh: no manifest yet, resources not linked"; exit 0; }

# Stable ids from the first commit's R.java: one line per resource (styleables are not resources).
awk '/public static final class [a-z]+ \{/ { type = $5 }
     type != "styleable" && /public static final int [A-Za-z0-9_]+ = [0-9]+;/ {
         name = $5; id = $7; sub(";", "", id)
         printf "com.gc.savecert:%s/%s = 0x%08x\n", type, name, id }' \
    "$root/src/main/java/com/gc/savecert/R.java" > "$out/stable-ids.txt"

args=()
packages=()
for zip in "$out"/res-zips/*.zip; do
    name=$(basename "$zip" .zip)
    [ "$name" = app ] && continue
    args+=(-R "$zip")
    pkg=$(cat "$out/aar-work/$name/package" 2>/dev/null || true)
    [ -n "$pkg" ] && packages+=("$pkg")
done
if [ -d "$root/src/main/res" ]; then
    rm -f "$out/res-zips/app.zip"
    aapt2 compile --dir "$root/src/main/res" -o "$out/res-zips/app.zip"
    args+=(-R "$out/res-zips/app.zip")
fi
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.gc.savecert$' | paste -sd: -)
aapt2 link -I "$framework" --manifest "$manifest" "${args[@]}" --auto-add-overlay \
    --stable-ids "$out/stable-ids.txt" --java "$out/generated-sources/r" \
    ${extra:+--extra-packages "$extra"} -o "$out/resources.ap_"

# The first commit's R.java is compiled as it is, so aapt2's own R for the app is dropped. Names in
# R.java that no code uses need no resource: they are listed in unlinked-ids.txt.
generated="$out/generated-sources/r/com/gc/savecert/R.java"
grep -o '0x7f[0-9a-f]*' "$generated" | sort -u > "$out/linked-ids.txt"
awk '{print $3}' "$out/stable-ids.txt" | sort -u | comm -23 - "$out/linked-ids.txt" > "$out/unlinked-ids.txt"
rm -f "$generated"

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.gc.savecert
PROPS
