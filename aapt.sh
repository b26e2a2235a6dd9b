#!/bin/bash
# Called by Maven (generate-sources) with the build folder. Puts each AAR's classes on the class path,
# gathers the assets, and links the app's resources with every library's by Debian's aapt into
# <build>/resources.ap_ and R.java; writes the config that tells Robolectric where they are.
set -e
T=$(realpath -m "${1:-target}")
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets
S=(); P=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] || continue
  # aapt v1 does not know <id name="x"/> in values files
  sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' $d/res/values/values.xml
  S+=(-S $d/res)
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
for a in $T/test-aar/*.aar; do
  [ -f $T/aar/${a##*/} ] && continue
  unzip -p $a classes.jar > $a.jar && unzip -qo $a.jar -d $T/test-classes
done
P+=(com.example.iosprogressbarforandroid)  # BackgroundLayout reads its own package's R
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
# the rate database that DBAdapter copies from the assets: src/main/sql/*.sql in name order
rm -f $T/assets/premium_db; cat src/main/sql/*.sql | sqlite3 -bail $T/assets/premium_db
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  --extra-packages $(IFS=:; echo "${P[*]}") -I /usr/share/android-framework-res/framework-res.apk \
  -A $T/assets -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.velberio.bliss_norvorix
EOP
