#!/bin/bash
# The Android part of the build, which Gradle's Android plugin would do and Maven has no plugin for:
# unpacks the AARs that Maven copied to target/aar (their classes into target/classes), compiles the app's
# and the libraries' resources with Debian's aapt v1 into target/resources.ap_, writes the app's R and an R
# for each library package, and tells Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target GEN=$PWD/target/generated-sources/r
rm -rf "$T/aar-x" "$GEN"
mkdir -p "$T/aar-x" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
res=() packages="com.tortatia.whatsnew com.tortatia.paptoslic androidx.media"
for aar in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
  done
  packages+=" $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  if [ -d "$d/res" ]; then
    # aapt2-era spellings that aapt v1 rejects, rewritten with the same meaning
    find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="\(android:[^"]*\)" */>|<attr name="\1"/>|g' -e '/<attr name="android:lStar"\/>/d' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets -J "$GEN" -F "$T/resources.ap_"
R=$GEN/com/zalritra/delivery/R.java
# library R classes inherit the app's ids; androidx.core reads android:lStar (API 31) by the name of its own lStar
sed -i -e 's/public static final class/public static class/' \
  -e 's/^\( *\)public static final int ColorStateListItem_lStar = \(.*\)$/&\n\1public static final int ColorStateListItem_android_lStar = \2/' "$R"
kinds=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' "$R")
for p in $(echo $packages | tr ' ' '\n' | sort -u | grep -vx com.zalritra.delivery); do
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for k in $kinds; do echo "  public static class $k extends com.zalritra.delivery.R.$k {}"; done
    echo "}"; } > "$GEN/${p//.//}/R.java"
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zalritra.delivery\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
