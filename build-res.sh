#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources): unpacks each AAR, puts its classes on the class path,
# makes R and the resource package (res and assets) with Debian's aapt, and tells Robolectric where
# the manifest and that package are. $1 is the framework-res.apk that aapt compiles against.
set -eu
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/test-classes/com/android/tools
for kind in main test; do
  out=$t/classes
  [ $kind = test ] && out=$t/test-classes
  for a in $(find $t/aars/$kind -name '*.aar' | sort); do
    d=$t/aar/$kind-$(basename $a .aar)
    unzip -qo $a -d $d
    for j in $d/classes.jar $(ls $d/libs/*.jar 2>/dev/null); do
      unzip -qo $j -d $out
    done
  done
done
res=() pkgs=()
for d in $t/aar/main-*; do
  [ -d $d/res ] && res+=(-S $d/res)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.telsano\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
