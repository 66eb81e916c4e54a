#!/usr/bin/env bash
# Android steps that Maven lacks: unpacks the aars that Maven copied to target/aars, puts their classes
# into target/classes, and runs Debian's aapt once for R (app and libraries) and the resource apk
# that Robolectric loads (target/resources.ap_).
set -e
cd "$(dirname "$0")"
root=$PWD/target
rm -rf "$root/aar" "$root/assets"
mkdir -p "$root/aar" "$root/assets" "$root/classes" "$root/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$root"/aars/*.aar; do
    dir=$root/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$root/classes" && jar xf "$jar")
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$root/assets/"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A "$root/assets" \
    -J "$root/generated-sources/r" --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -F "$root/resources.ap_"
