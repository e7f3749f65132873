#!/bin/sh
# Run by Maven in generate-sources: puts the AARs' classes on the
# class paths and links the Android resources into R and a resource APK for Robolectric.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. Classes of the AARs: main ones into target/classes, test-only ones into target/test-classes.
unpack() { # aar, destination
    tmp=$T/aar/x
    rm -rf $tmp; mkdir -p $tmp
    unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d $tmp 2>/dev/null || true
    for jar in $tmp/classes.jar $tmp/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || true
        unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$2" 2>/dev/null || true
    done
}
mkdir -p $T/classes $T/test-classes $T/aapt/flat
for aar in $T/aar/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

# 2. Resources: each AAR's with aapt2, then the app's, linked against the framework.
packages=""
overlays=""
for aar in $T/aar/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/res/$name
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
    aapt2 compile --dir "$dir/res" -o $T/aapt/flat/$name.zip
    overlays="$overlays -R $T/aapt/flat/$name.zip"
done
aapt2 compile --dir src/main/res -o $T/aapt/flat/app.zip

# androidx.core needs android:attr/lStar (API 31), which Debian's framework-res (API 29) lacks.
stub=$T/aapt/lstar
mkdir -p $stub/res/values
printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n' > $stub/AndroidManifest.xml
printf '<resources>\n<attr name="lStar" format="float"/>\n<public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n' > $stub/res/values/attrs.xml
aapt2 compile --dir $stub/res -o $T/aapt/lstar.zip
aapt2 link -x --manifest $stub/AndroidManifest.xml $T/aapt/lstar.zip -o $T/aapt/lstar.apk

rm -rf $T/generated-sources/aapt
mkdir -p $T/generated-sources/aapt
aapt2 link -I $FRAMEWORK -I $T/aapt/lstar.apk --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay --no-version-vectors --extra-packages "${packages#:}" \
    $overlays -R $T/aapt/flat/app.zip \
    --java $T/generated-sources/aapt -o $T/aapt/resources.apk
