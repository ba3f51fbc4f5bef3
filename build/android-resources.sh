#!/usr/bin/env bash
# Run by Maven (generate-sources) with the build directory as $1, from the project's folder.
# Unpacks the AARs that maven-dependency-plugin copied to $1/aar and puts their classes on the class
# path: the support library's into $1/classes, androidx.test's into $1/aar-test-classes (surefire
# adds it). Then Debian's aapt packs the manifest, src/main/res, src/main/assets and every AAR's
# resources: R for the app and for each AAR package goes to $1/generated-sources/r, the resource
# apk to $1/resources.ap_, and com/android/tools/test_config.properties tells Robolectric where
# they are.
set -euo pipefail
target=$1
project=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
  echo "android-resources: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2
  exit 1
}
mkdir -p "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r" \
  "$target/test-classes/com/android/tools"

res=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-unpacked/$name
  classes=$target/classes
  case $name in androidx.test.*) classes=$target/aar-test-classes ;; esac
  if [ ! -f "$dir/.unpacked" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.unpacked"
  fi
  if [ -f "$dir/classes.jar" ]; then
    # exit 11: the jar holds nothing but META-INF (support-v4 is such a jar)
    unzip -q -n "$dir/classes.jar" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]
  fi
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$project/src/main/AndroidManifest.xml" \
  -S "$project/src/main/res" "${res[@]}" \
  -A "$project/src/main/assets" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$project/src/main/assets
android_custom_package=com.eltanix.perfectum
EOF
