#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R and the resource package with
# Debian's aapt. Run by the Maven build (generate-sources): build/aapt.sh <aar dir> <target dir>
set -euo pipefail
aars=$1
target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# Each AAR unpacked beside itself; its classes go beside the project's classes (Robolectric's
# beside the tests').
for kind in main:classes test:test-classes; do
  mkdir -p "$target/${kind#*:}"
  for aar in "$aars/${kind%%:*}"/*.aar; do
    rm -rf "${aar%.aar}" && mkdir "${aar%.aar}" && (cd "${aar%.aar}" && jar xf "$aar")
    [ -f "${aar%.aar}/classes.jar" ] && (cd "$target/${kind#*:}" && jar xf "${aar%.aar}/classes.jar")
  done
  rm -rf "$target/${kind#*:}/META-INF"
done

# Resources: the project's first, then each AAR's; R also for the second activity's package and
# for each library's own package, whose classes read their R fields.
res=(-S "$base/src/main/res")
packages=net.alsario.ane.proximity
for dir in "$aars"/main/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages="$packages:$package"
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"

# What Robolectric loads: the manifest, the resource package and the R package.
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=net.alsario.ane.telephony
PROPS
