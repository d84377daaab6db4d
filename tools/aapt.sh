#!/usr/bin/env bash
# Compile app res + every unpacked AAR's res with Debian aapt (1:10.0.0+r36) into
#  - R.java for the app package, extra app packages and every AAR package
#  - resources.ap_ (binary resources for Robolectric)
#  - com/android/tools/test_config.properties (tells Robolectric where they are)
set -euo pipefail
: "${AAR_DIR:?}" "${R_DIR:?}" "${OUT_DIR:?}" "${APP_PACKAGE:?}" "${BASEDIR:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# extra R packages the app code uses, all generated from the same res folder
EXTRA_APP_PACKAGES=${EXTRA_APP_PACKAGES:-com.renlalio.baselibrary:com.valrobex.adlibrary}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APK="$OUT_DIR/resources.ap_"

# unpack each AAR into its own folder (aar.dir/<groupId>.<artifactId>-<version>/)
if [ -n "${AAR_FILES:-}" ] && [ -d "$AAR_FILES" ]; then
  for f in "$AAR_FILES"/*.aar; do
    [ -e "$f" ] || continue
    d="$AAR_DIR/$(basename "$f" .aar)"
    if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
      # aapt1 vs AAPT2-written values: <id name=".."/> is unknown to aapt1, and a
      # format= on an android: attr inside declare-styleable is a "redefinition" for aapt1
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec sed -i \
          -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
          -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
      fi
      touch "$d/.unpacked"
    fi
  done
fi

res_args=(-S "$BASEDIR/src/main/res")      # first -S wins on conflicts
pkgs=()
shopt -s nullglob
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/.*package="\([^"]*\)"/\1/')
    if [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(printf '%s\n' ${EXTRA_APP_PACKAGES//:/ } "${pkgs[@]}" | sort -u | paste -sd: -)

asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args=(-A "$BASEDIR/src/main/assets")

rm -rf "$R_DIR"; mkdir -p "$R_DIR"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$R_DIR" --custom-package "$APP_PACKAGE" --extra-packages "$extra" \
  -F "$APK"
set +x
cfg="$OUT_DIR/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_merged_resources=$BASEDIR/src/main/res
android_merged_assets=$BASEDIR/src/main/assets
android_custom_package=$APP_PACKAGE
PROPS
