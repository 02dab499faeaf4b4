#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that copy-dependencies left in target/,
# puts their classes where the compilers and Robolectric find them, and runs Debian's aapt for R.java
# and the resources apk (with src/main/assets) that Robolectric loads through test_config.properties.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar" "$t/gen" "$t/test-aar-classes"
mkdir -p "$t/aar" "$t/gen" "$t/classes" "$t/test-aar-classes" "$t/test-classes/com/android/tools"
res=() pkgs=()
for a in $(cd "$t/test-aars" && find * -name '*.aar' | sort); do
  d=$t/aar/${a%.aar}
  mkdir -p "$d" && unzip -qo "$t/test-aars/$a" -d "$d"
  # compile-scope AARs go on every class path; those only tests bring go beside the test classes
  if [ -f "$t/aars/$a" ]; then out=$t/classes; else out=$t/test-aar-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d "$out" -x 'META-INF/*'
  done
  if [ -f "$t/aars/$a" ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -J "$t/gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.tortator.finding.be
PROPS
