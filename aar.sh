#!/bin/sh
# Maven runs this in generate-sources, after maven-dependency-plugin copied every AAR to target/aar/.
# It puts the AARs' classes in target/classes, builds target/res.apk + R classes with aapt,
# and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
S= P=
for a in target/aar/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d target/classes; done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
grep -rl --include='*.xml' '<id ' target/aar | xargs -r sed -i 's/<id /<item type="id" /'  # aapt1 lacks <id/>
mkdir -p target/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/res.apk
javac -nowarn --release 8 -d target/classes $(find target/r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/target/res.apk" \
  > target/test-classes/com/android/tools/test_config.properties
