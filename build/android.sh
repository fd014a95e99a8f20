#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (classes onto the class path, res for aapt)
# and runs aapt to make R for the app, its common library and the support libraries.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aar="$target/aar"
mkdir -p "$target/classes" "$target/test-libs" "$target/generated-sources/r"
res_args=()
for f in "$aar"/*.aar; do
  name="$(basename "$f" .aar)"
  dir="$aar/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$f" -d "$dir"
  # androidx.test's monitor is only for Robolectric's tests.
  out="$target/classes"; [ "$name" = monitor ] && out="$target/test-libs"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true; done
  if [ "$name" != monitor ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  --extra-packages com.quavitia.common:android.support.v7.appcompat:android.support.v7.recyclerview \
  -F "$target/resources.ap_"
