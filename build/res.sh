#!/bin/bash
# Maven puts no AAR on a class path: it copies them to target/aar, and this unpacks each one, puts
# its classes into target/classes (on every class path) and links its resources with src/main/res
# by Debian's aapt. R.java for the app and every AAR package goes to target/generated-sources/r,
# and the resource apk (with the assets) that Robolectric loads goes to target/app.ap_.
set -e
cd "$(dirname "$0")/.."
res=() packages=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || { unzip -qo "$aar" -d "$dir" && unzip -qo "$dir/classes.jar" -d target/classes -x META-INF/MANIFEST.MF; }
  [ -d "$dir/res" ] || continue
  # aapt 10 reads none of these newer forms, so the unpacked copies are rewritten (idempotent).
  find "$dir/res" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
  find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/r -F target/app.ap_
