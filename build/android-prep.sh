#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) before compiling: takes the classes out of the aar
# libraries (javac and the JVM read no aar), unpacks the PullToRefresh apklib's sources and res,
# and runs Debian's aapt for R and the resources apk that Robolectric reads.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-libs-classes" "$target/generated-sources/r"
rm -rf "$target/aar" "$target/pulltorefresh"

unpack() { # aar, where its classes go
    local dir="$target/aar/$(basename "$1" .aar)"
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
}
for aar in "$target"/android-libs/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/android-test-libs/*.aar; do
    [ -f "$target/android-libs/$(basename "$aar")" ] || unpack "$aar" "$target/test-libs-classes"
done

unzip -qo "$target/android-libs/library.apklib" 'src/*' 'res/*' -d "$target/pulltorefresh"
# Its WebView classes need FloatMath, which SDK 35 no longer has; the app uses none of them.
rm -f "$target"/pulltorefresh/src/com/handmark/pulltorefresh/library/PullToRefreshWebView*.java \
      "$target"/pulltorefresh/src/com/handmark/pulltorefresh/library/extras/PullToRefreshWebView2.java

# The AMap 2D map draws its markers and buttons from its jar's assets, which aapt must carry.
rm -rf "$target/map2d" && unzip -qo "$target/android-libs/map2d.jar" 'assets/*' -d "$target/map2d"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
    -S "$target/pulltorefresh/res" -S "$target/aar/circleimageview/res" -I "$framework" -A "$target/map2d/assets" \
    --extra-packages com.handmark.pulltorefresh.library:de.hdodenhof.circleimageview \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
