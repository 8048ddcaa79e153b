#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs that the build copied to target/aar,
# puts their classes where javac and surefire see them, and runs Debian's aapt over the app's
# and the AARs' resources. That writes R for j.radha2 and for each AAR package with resources,
# and packs target/resources.ap_ (resources, manifest and assets) for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir"
  unzip -q "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d target/classes
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -0 mp3 \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
