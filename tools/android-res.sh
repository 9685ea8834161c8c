#!/usr/bin/env bash
# Unpacks the AARs in $1/aars: classes into $1/aar-classes; one aapt run over the app's and the AARs' res
# makes $1/resources.ap_ and the library R classes; writes Robolectric's test_config.properties.
set -euo pipefail
t=$1; fw=/usr/share/android-framework-res/framework-res.apk
[ -f "$t/aar/done" ] && [ -z "$(find pom.xml src/main/AndroidManifest.xml src/main/res -newer "$t/aar/done")" ] && exit 0
rm -rf "$t/aar" "$t/aar-classes" "$t/gen"; mkdir -p "$t/aar" "$t/aar-classes" "$t/gen" "$t/test-classes/com/android/tools"
S=(); P=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar); unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/aar-classes"; done
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g;
      s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g' {} +
    S+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && P+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -I $fw \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -J "$t/gen" -F "$t/resources.ap_"
find "$t/gen" -name R.java ! -path '*/com/evvanex/music/R.java' -print0 | xargs -0 javac -nowarn -d "$t/aar-classes"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.evvanex.music\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
touch "$t/aar/done"
