#!/usr/bin/env bash
# Run by Maven before compiling, once it has copied the AARs into target/aar (the app's) and
# target/aar-test (Robolectric's). Maven puts no AAR on a class path, so each AAR's classes.jar is
# unpacked into target/classes or target/test-classes. Debian's aapt links the app's resources with
# those of the app's AARs, writes the R classes of the app and of each AAR's package, and the
# resource package that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
res=()
packages=()
mkdir -p "$out/classes/com/android/tools" "$out/test-classes" "$out/generated-sources/r"
for file in "$out"/aar-test/*.aar; do
  unzip -qo "$file" classes.jar -d "${file%.aar}"
  unzip -qo "${file%.aar}/classes.jar" -d "$out/test-classes"
done
for file in "$out"/aar/*.aar; do
  aar="${file%.aar}"
  rm -rf "$aar"
  unzip -qo "$file" -d "$aar"
  unzip -qo "$aar/classes.jar" -d "$out/classes"
  if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=kunal.com.calllimiter
PROPS
