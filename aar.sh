#!/bin/sh
# Unpacks the AAR dependencies copied to target/aar: classes into target/classes, resources, assets and packages for aapt, then links R.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r
res="-S src/main/res"; as="-A src/main/assets"; pk=":net.dravavan.android.imsmediaplayer.common:lanlarel.net.conax"
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d
  (cd $d && unzip -qo ../$(basename $a) classes.jar 'res/*' 'assets/*' AndroidManifest.xml 2>/dev/null || true)
  [ -f $d/classes.jar ] && (cd $t/classes && unzip -qo ../aar/$(basename $d)/classes.jar -x 'META-INF/*')
  # support-compat 28 is there for its classes (Glide 3 loads the support FragmentActivity); its attrs clash with androidx.core's.
  [ -d $d/res ] && [ "${d##*/}" != support-compat-28.0.0 ] && res="$res -S $d/res" && find $d/res -name "*.xml" -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
  [ -d $d/assets ] && as="$as -A $d/assets"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && [ "$p" != androidx.core ] && pk="$pk:$p"
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml $res \
  $as -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ ${pk:+--extra-packages ${pk#:}}
