#!/usr/bin/env bash
# Runs Debian's aapt (v1) once: writes R.java for the app package and for every AAR package
# that has resources (their classes.jar code reads its own R class), and the binary
# resource apk that Robolectric loads (test_config.properties: android_resource_apk).
# usage: aapt.sh MANIFEST APP_RES_DIR AAR_DIR GEN_DIR APK
#   AAR_DIR holds one unpacked AAR per folder (res/, AndroidManifest.xml, R.txt, assets/).
#   Assets: APP_RES_DIR/../assets and each AAR's assets/ go into the apk with -A.
#   AAPT_VERBOSE=1 prints the aapt command line.
# needs: apt-get install -y aapt android-framework-res
set -euo pipefail
manifest=$1 appres=$2 aars=$3 gen=$4 apk=$5
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

# library order: design, then appcompat, then the rest (on a clash the earlier -S wins)
ordered=()
for d in "$aars"/*.design "$aars"/*.appcompat-v7; do
  if [ -d "$d" ]; then ordered+=("$d"); fi
done
for d in "$aars"/*; do
  case "$(basename "$d")" in
    *.design|*.appcompat-v7) ;;
    *) if [ -d "$d" ]; then ordered+=("$d"); fi ;;
  esac
done

res_args=(-S "$appres")
asset_args=()
pkgs=()
appassets=$(dirname "$appres")/assets
if [ -n "$(ls -A "$appassets" 2>/dev/null)" ]; then asset_args+=(-A "$appassets"); fi
for d in "${ordered[@]}"; do
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res_args+=(-S "$d/res"); fi
  if [ -n "$(ls -A "$d/assets" 2>/dev/null)" ]; then asset_args+=(-A "$d/assets"); fi
  # a library with resources (non-empty R.txt) has code that reads <its package>.R
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)

mkdir -p "$gen" "$(dirname "$apk")"
if [ -n "${AAPT_VERBOSE:-}" ]; then set -x; fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$framework" \
  "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
  --extra-packages "$extra" \
  --min-sdk-version 19 --target-sdk-version 34 \
  -J "$gen" -F "$apk"
