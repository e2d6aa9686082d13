#!/bin/bash
# Run by mvn (generate-sources) after the AARs are copied to target/aars: puts their classes into
# target/classes, links all resources with Debian's aapt2 into R.java and the resource APK, and
# tells Robolectric where they are.
set -euo pipefail
framework=/usr/share/android-framework-res/framework-res.apk
gen=target/generated-sources/aapt
apk=target/aapt/resources.ap_
config=target/test-classes/com/android/tools/test_config.properties
rm -rf "$gen" target/aapt target/classes
mkdir -p "$gen" target/aapt/flat target/classes "$(dirname "$config")"

flats=()
packages=()
for aar in target/aars/*.aar; do
  dir=${aar%.aar}
  name=$(basename "$dir")
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
  done
  if [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o "target/aapt/flat/$name.zip"
    flats+=("target/aapt/flat/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt2 compile --dir src/main/res -o target/aapt/flat/app.zip

# The app's resources come last, as an overlay.
aapt2 link -o "$apk" -I "$framework" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${flats[@]}" -R target/aapt/flat/app.zip --java "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$config" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$apk
android_custom_package=com.myapp.rebarweightcalculator
END
rm -f target/aars/*.aar
