#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) in the project root, after
# maven-dependency-plugin copied every AAR dependency (all scopes) to target/aar/.
#  1. unzips each AAR, and its classes.jar (+ libs/*.jar) into target/classes,
#     since Maven puts no AAR on any class path;
#  2. aapt: R.java for the app and for every library that has resources
#     (library code uses its own R: androidx.core.R, ...) + target/resources.ap_;
#  3. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
shopt -s nullglob
T=$PWD/target
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() libs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -q "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do unzip -qo "$jar" -d "$T/classes"; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt v1 does not know AAPT2's <id name="x"/> shorthand
    find "$d/res" -path '*/values*' -name '*.xml' \
      -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$d/res")
    libs+=("$(pkg "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${libs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
