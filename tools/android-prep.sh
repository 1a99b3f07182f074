#!/usr/bin/env bash
# Unzips the AARs in <build>/aars/{main,test}, then runs Debian's aapt over the app's and the AARs' res:
# R.java for com.wj.fmod and each library into <build>/generated-sources/r, resources for Robolectric
# into <build>/resources.ap_.  Usage: android-prep.sh <basedir> <build dir>
set -euo pipefail
base=$1; build=$2
for aar in "$build"/aars/*/*.aar; do
  [ -e "$aar" ] || continue
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
done
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$fw" ] ||
  { echo "need Debian's aapt + framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1; }

res_args=(-S "$base/src/main/res")      # first -S wins on clashes: app before libraries
pkgs=()
for aar in "$build"/aars/main/*/; do
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_args+=(-S "$aar/res"); fi
  # a library needs its own R class when its R.txt lists any symbol
  if [ -s "$aar/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$build/generated-sources/r"; mkdir -p "$build/generated-sources/r"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$build/generated-sources/r" -F "$build/resources.ap_"
echo "aapt: $((${#res_args[@]} / 2)) res dirs; R for the manifest package + ${#pkgs[@]} library packages"
