#!/bin/bash
# Run by Maven at generate-sources with the build directory. Makes R for both packages the code
# imports, and the resource package Robolectric loads, with Debian's aapt; then unpacks each
# AAR's classes.jar, which Maven leaves off the class path, into classes or test-classes.
set -e
target=$1
mkdir -p "$target/generated-sources/r"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages com.dalmenia.betdroid_lib
for dir in classes test-classes; do
    mkdir -p "$target/$dir"
    for aar in "$target"/aar/$dir/*.aar; do
        [ -e "$aar" ] || continue
        unzip -p "$aar" classes.jar > "$target/aar/classes.jar"
        unzip -qo "$target/aar/classes.jar" -d "$target/$dir"
    done
done
