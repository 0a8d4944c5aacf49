#!/usr/bin/env bash
# Unpacks the androidx AARs: their classes go to target/classes, and aapt links their resources
# with the app's into target/resources.ap_ and the R classes.
set -e
cd "$(dirname "$0")"
out=target/aar-unpacked
mkdir -p "$out" target/classes target/generated-sources/r
res=()
packages=()
for aar in target/aars/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "${out:?}/$name"
    unzip -q -o "$aar" -d "$out/$name"
    if [ -f "$out/$name/classes.jar" ]; then
        unzip -q -o "$out/$name/classes.jar" -d target/classes
    fi
    if [ -d "$out/$name/res" ]; then
        res+=(-S "$out/$name/res")
    fi
    if [ -s "$out/$name/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    -F target/resources.ap_ --extra-packages "$extra"
