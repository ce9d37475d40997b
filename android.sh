#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): unpacks the classes.jar of each AAR that
# maven-dependency-plugin copied into target/aar/, runs Debian's aapt on src/main/res to make R.java
# and the resources apk, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
# Arguments: the build folder, the manifest, and an assets folder ("none" for none).
target=$1
manifest=$2
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar, output folder
    local tmp
    tmp=$(mktemp -d)
    (cd "$tmp" && unzip -qo "$1" classes.jar res/* 2>/dev/null || true)
    if [ -f "$tmp/classes.jar" ]; then
        (cd "$2" && jar xf "$tmp/classes.jar")
    fi
    if [ -d "$tmp/res" ] && [[ $(basename "$1") == support-compat-* ]]; then
        rm -rf "$target/aar/support-compat-res" && mv "$tmp/res" "$target/aar/support-compat-res"
    fi
    rm -rf "$tmp"
}

stamp=$target/aar/.unpacked
if [ ! -f "$stamp" ]; then
    mkdir -p "$target/classes" "$target/test-classes"
    for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
    for aar in "$target"/aar/test/*.aar; do
        [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
    done
    touch "$stamp"
fi

gen=$target/generated-sources/r
mkdir -p "$gen" "$target/test-classes/com/android/tools"
assets=()
[ "$3" != none ] && assets=(-A "$3")
aapt package -f -m --auto-add-overlay -M "$manifest" \
    -S "$base/src/main/res" -S "$target/aar/support-compat-res" --extra-packages android.support.compat \
    -I "$framework" --custom-package com.jalrinia.android -J "$gen" "${assets[@]}" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.jalrinia.android
PROPS
