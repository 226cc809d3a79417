#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied: their classes go to the class output
# (androidx.test:monitor's to the test output), their res/ into aapt, which makes R.java for the
# app and each AAR package, and the resource package that Robolectric reads.
# Installs Debian's aapt and android-framework-res where they are missing.
# Arguments: AAR dir, R source dir, classes dir, test-classes dir, output .ap_ file, framework-res.apk
set -euo pipefail
aars=$1 gen=$2 classes=$3 testclasses=$4 out=$5 framework=$6
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mkdir -p "$gen" "$classes" "$testclasses"
res=() packages=()
for aar in "$aars"/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        target=$classes
        [ "$(basename "$d")" = monitor ] && target=$testclasses
        unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$target"
    fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I "$framework" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$out"
