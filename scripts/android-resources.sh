#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes into target/classes, the test ones' into target/test-classes)
# and builds R and the resource apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    echo "missing Debian packages: apt-get install aapt android-framework-res" >&2
    exit 1
fi
T=target
res_args=(-S src/main/res)
packages=()
unpack() { # aar, classes folder
    local dir="$T/aar-unpacked/$(basename "$1" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2" >/dev/null 2>&1 || true
    done
    AAR_DIR=$dir
}
for aar in "$T"/test-aars/*.aar; do unpack "$aar" "$T/test-classes"; done
for aar in "$T"/aars/*.aar; do
    unpack "$aar" "$T/classes"
    [ -d "$AAR_DIR/res" ] && res_args+=(-S "$AAR_DIR/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$AAR_DIR/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
