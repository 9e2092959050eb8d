#!/usr/bin/env bash
# Run by Maven (generate-sources): the R classes and the resource APK, with Debian's aapt.
#  - target/aar/*.aar: the AARs that maven-dependency-plugin copied, unpacked here; their res go to aapt (with
#    <id name="x"/> rewritten to <item type="id" name="x"/>, which aapt v1 refuses otherwise), their
#    packages to --extra-packages, their classes.jar into target/classes (the compile class path);
#  - target/aar-test/*.aar: the test AARs' classes (androidx.test monitor) into target/aar-test-classes;
#  - target/test-config: com/android/tools/test_config.properties, which Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$(mkdir -p "${1:-$base/target}" && cd "${1:-$base/target}" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
app_package=com.mm.android.direct.boshi
# R packages that the code names besides the manifest package
packages=com.mm.android.direct.gdmssphone:androidx.media:com.example.jazzyviewpager:me.weyye.hipermission:bosch.gson:com.mm.res.phone

res_args=(-S "$base/src/main/res")
rm -rf "$target/aar-res" "$target/aar-x"
for file in "$target"/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar="$target/aar-x/$name"
  mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
  if [ -f "$aar/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
  if [ -d "$aar/res" ]; then
    mkdir -p "$target/aar-res/$name"
    cp -r "$aar/res" "$target/aar-res/$name/"
    find "$target/aar-res/$name/res" -name '*.xml' -path '*/values*' \
      -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$target/aar-res/$name/res")
  fi
  if [ -f "$aar/classes.jar" ]; then
    (mkdir -p "$target/classes" && cd "$target/classes" && unzip -qo "$aar/classes.jar")
  fi
done
for file in "$target"/aar-test/*.aar; do
  [ -f "$file" ] || continue
  mkdir -p "$target/aar-test-classes"
  unzip -p "$file" classes.jar > "$target/aar-test-classes.jar"
  (cd "$target/aar-test-classes" && unzip -qo "$target/aar-test-classes.jar")
done

mkdir -p "$target/generated-sources/r"
# the pages the web views open as file:///android_asset/...
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  --custom-package "$app_package" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

config="$target/test-config/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$app_package
EOF
