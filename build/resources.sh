#!/usr/bin/env bash
# Build step run by Maven (generate-sources): takes the unpacked AARs under target/aars, puts their classes on the
# class path, and runs Debian's aapt over the app's and the libraries' resources to make R (final ids) and the
# resource package Robolectric loads.
set -euo pipefail
T=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
ROOT=$(pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
TESTCP=$T/aar-test-classes
mkdir -p "$T/classes" "$GEN" "$TESTCP/com/android/tools"
res_args=()
packages=()
for file in "$T"/aars/*.aar; do
  aar=${file%.aar}
  if [ ! -f "$aar/.prepared" ]; then
    unzip -qo "$file" -d "$aar"
    dest="$T/classes"
    case "$(basename "$aar")" in androidx.test*) dest=$TESTCP ;; esac
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
    done
    # aapt 1 rejects <id name="x"/> in values files; the same id as an item is accepted
    find "$aar/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    touch "$aar/.prepared"
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    case "$(basename "$aar")" in androidx.test*) continue ;; esac
    res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$GEN" -F "$T/app.ap_" --extra-packages "$extra"
cat > "$TESTCP/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.miritra.callerid.name.sms.announcer.free
PROPS
