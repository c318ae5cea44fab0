#!/usr/bin/env bash
# Unpacks the support-library aars onto the classpath and makes R.java with Debian's aapt.
set -euo pipefail
T="$1"; cd "$(dirname "$0")"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar-x"
res_args=()
unpack() { # dir of aars, classes dir
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$T/aar-x/$(basename "$a" .aar)"
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    if [ "$2" = "$T/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.mediacompat:android.support.coreui:android.support.fragment
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(cd "$T" && pwd)/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
