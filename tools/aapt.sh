#!/usr/bin/env bash
# Packages app + library resources with aapt (v1) into target/resources.ap_, writes R.java for the app
# package and for every library package that has resources, and the Robolectric test_config.properties.
set -euo pipefail
T="$1"                                   # target dir
M=src/main                               # the app's manifest, res/ and assets/
AARS="$T/aars"
# unpack each AAR once into its own folder, and its classes (and libs/*.jar) into target/classes
mkdir -p "$AARS" "$T/classes"
for f in "$T"/aar-files/*.aar; do
  d="$AARS/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; unzip -q -o "$f" -d "$d"
    # aapt v1 does not know aapt2's <id name="x"/> shorthand
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id /<item type="id" /g' -e 's#</id>#</item>#g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qq -o "$j" -x 'META-INF/*' -d "$T/classes" 2>/dev/null || [ $? -eq 11 ]
      # kotlinc needs META-INF/*.kotlin_module to see top-level functions (setContent, createFlow, ...)
      unzip -qq -o "$j" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || [ $? -eq 11 ]
    done
  fi
done
res=(-S $M/res)
pkgs=()
for d in "$AARS"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay --no-version-vectors \
  -M $M/AndroidManifest.xml "${res[@]}" -A $M/assets \
  -I "$T/aapt-android.jar" \
  --extra-packages "$extra" \
  -m -J "$T/generated-sources/r" -F "$T/resources.ap_"
# If the app keeps a fixed, checked-in R.java, check every id in it against aapt's table, then drop aapt's copy.
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $M/AndroidManifest.xml | head -1)
FIXED=$(find $M -path "*/${APP_PKG//.//}/R.java" 2>/dev/null | head -1)
if [ -n "$FIXED" ]; then
  GEN="$T/generated-sources/r/${APP_PKG//.//}/R.java"
  ids() { awk 'match($0,/class [A-Za-z_]+/){c=substr($0,RSTART+6,RLENGTH-6)}
               match($0,/int [A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/){split(substr($0,RSTART+4,RLENGTH-4),a,/ *= */); print c"."a[1]"="tolower(a[2])}' "$1" | sort; }
  bad=$(comm -23 <(ids "$FIXED") <(ids "$GEN"))
  if [ -n "$bad" ]; then echo "R.java ids not reproduced by aapt (pin them in res/values/public.xml):"; echo "$bad"; exit 1; fi
  rm -f "$GEN"
fi
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$M/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
