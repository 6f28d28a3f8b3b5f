#!/usr/bin/env bash
# Unpacks the AARs Maven copied (classes onto the class path, res/ for aapt) and runs Debian's aapt
# to make R.java and the compiled resources that Robolectric reads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/robolectric"
unpack() { # aar-dir classes-dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"
res_args=()
packages=()
for dir in "$target"/unpacked/*; do
    case "$(basename "$dir")" in androidx.test*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -n 1)" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" -F "$target/robolectric/resources.ap_"
# The project keeps its own Manifest.java (the JPUSH_MESSAGE permission).
rm -f "$target/generated-sources/r/com/lorvilia/caihongtoforcustomer/Manifest.java"
