#!/bin/sh
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied the AARs to
# target/aar/<scope>/. Unpacks them, puts their classes on the class paths, runs Debian's aapt over
# the app's and the AARs' resources, writes Robolectric's test_config.properties.
set -eu
T=target; GEN=$T/generated-sources/r
rm -rf "$GEN" $T/aar-x; mkdir -p "$GEN" $T/classes $T/test-classes/com/android/tools
S="-S src/main/res"; PKGS="com.mibelix.xiaomi:com.talvalio.publication"
for aar in $T/aar/*/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar); mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  case "$aar" in */test/*) unzip -qo "$d/classes.jar" -d $T/test-classes; continue ;; esac  # androidx.test:monitor ...
  unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ]; then
    S="$S -S $d/res"
    # aapt v1 knows <item type="id" name="x"/> but not the short <id name="x"/> of newer AARs
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
  fi
  # an AAR whose R.txt is not empty needs an R class in its own package
  if [ -s "$d/R.txt" ]; then PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" --extra-packages "$PKGS" -F $T/resources.ap_
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
