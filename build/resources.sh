#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every library AAR on the class
# path, then runs aapt over the app's and the AARs' res/ to make R and the resource apk that
# Robolectric loads, and tells Robolectric where they are.
# Usage: bash build/resources.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
target=target
rm -rf "$target/aar-res" "$target/generated-sources/r"
mkdir -p "$target/aar-res" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"

packages=com.dev.background_erase.edit
res_dirs=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    # Test libraries (androidx.test) belong on the test class path only.
    case "$name" in
        androidx.test.*) classes="$target/test-classes" ;;
        *) classes="$target/classes" ;;
    esac
    unzip -q -o -d "$target/aar-res/$name" "$aar" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true
    unzip -q -o -d "$classes" "$target/aar-res/$name/classes.jar"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target/aar-res/$name/AndroidManifest.xml" | head -n 1)
    packages="$packages:$package"
    if [ -d "$target/aar-res/$name/res" ]; then
        res_dirs+=(-S "$target/aar-res/$name/res")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I "$framework" --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
PROPS
