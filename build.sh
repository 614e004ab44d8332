#!/usr/bin/env bash
# build.sh: run by Maven before it compiles (see pom.xml). Maven puts no AAR on a class path, so
# this unpacks each AAR that pom.xml copied into target/aar, puts its classes in target/classes
# (androidx.test's monitor, which Robolectric needs, in target/test-classes), compiles the app's and
# the AARs' resources with Debian's aapt into R classes and the resource apk that Robolectric
# reads, and writes Robolectric's test_config.properties. Its argument is Maven's build folder.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res) pkgs=()
for a in $T/aar/*.aar; do
  d=${a%.aar}
  rm -rf $d && unzip -qo $a -d $d
  if [[ $d == */test-* ]]; then unzip -qo $d/classes.jar -d $T/test-classes; continue; fi
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
    res+=(-S $d/res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $T)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.welvario.android.swyftapi
PROPS
