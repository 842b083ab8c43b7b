#!/bin/sh
set -e
cd "$(dirname "$0")"
T=$PWD/target G=$PWD/target/generated-sources/r
s=$( (ls -l --time-style=+ $T/aar $T/aar-test; find src/main/res src/main/AndroidManifest.xml build-aars.sh -printf '%p %T@\n') 2>&1 | md5sum)
[ -d $G ] && [ "$(cat $T/aar.stamp 2>/dev/null)" = "$s" ] && exit 0
rm -rf $T/aarx $G; mkdir -p $G $T/test-classes/com/android/tools
S= P=
for d in aar:classes aar-test:test-classes; do
  for a in $T/${d%:*}/*.aar; do
    x=$T/aarx/$(basename $a .aar); mkdir -p $x; unzip -qo $a -d $x
    for j in $x/classes.jar $x/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/${d#*:}; done
    [ -n "$(ls -A $x/res 2>/dev/null)" ] && S="$S -S $x/res"
    [ -s $x/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml)"
  done
done
find $T/aarx -path '*/res/values*/*.xml' | xargs sed -i -e 's/<id name=/<item type="id" name=/' -e '/<attr name="android:lStar"\/>/d'
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $G --extra-packages ${P#:} -F $T/resources.ap_
rm $G/com/minevo/controller/R.java
sed -i 's/\( *public static int ColorStateListItem_\)lStar\( *=.*\)/&\n\1android_lStar\2/' $G/androidx/core/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.minevo.controller\n' \
  $PWD/src/main/AndroidManifest.xml $T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
echo "$s" > $T/aar.stamp
