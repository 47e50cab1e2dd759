# Unpacks the AARs (classes into target/classes) and links all resources with aapt, R.java into target/gen.
set -e
rm -rf target/aar-x target/gen
mkdir -p target/gen target/classes
res= packages=com.quarolio.changednspro
for aar in target/aar/*.aar; do
  dir=target/aar-x/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d target/classes
  if [ -d "$dir/res" ]; then
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  --extra-packages "${packages#*:}" -J target/gen -F target/resources.ap_
