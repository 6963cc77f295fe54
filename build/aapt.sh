#!/usr/bin/env bash
# Called by Maven at generate-sources: unpacks the AARs that copy-dependencies put in target/aar,
# merges their classes into target/aar/classes.jar, links the resources with Debian's aapt into R
# classes and target/resources.ap_, and points Robolectric at them.
set -euo pipefail
aar=target/aar
rm -rf "$aar/classes" && mkdir -p "$aar/classes" target/generated-sources/r target/test-classes/com/android/tools
res=(-S src/main/res) packages=()
for file in "$aar"/*.aar; do
    dir="${file%.aar}"
    rm -rf "$dir" && unzip -q -o "$file" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$aar/classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
rm -rf "$aar/classes/META-INF" "$aar/classes.jar" && jar cf "$aar/classes.jar" -C "$aar/classes" .
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.es.app.recovery
PROPS
