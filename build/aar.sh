#!/usr/bin/env bash
# Unpacks the support library AARs that Maven copied (pom.xml, at initialize), puts their classes
# in target/classes for javac and Robolectric, and runs aapt: R for the app and for each library
# package, and the resources apk that Robolectric loads.
set -euo pipefail
target=$1 framework=$2
cd "$(dirname "$0")/.."
for kind in main test; do
    for aar in "$target/aar/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    done
done
mkdir -p "$target/classes"
res=(-S src/main/res) packages=()
for dir in $(for d in "$target"/aar/main/*/; do echo "$(cat "$d/R.txt" 2>/dev/null | wc -c) $d"; done | sort -rn | cut -d' ' -f2); do
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    [ -s "$dir/R.txt" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
