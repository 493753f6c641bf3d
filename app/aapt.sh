#!/usr/bin/env bash
# One aapt call: the app's manifest and res/ (first, so it wins) over every library's res/, against Debian's
# framework-res.apk; writes R.java for the app, for the library packages this code uses, and for each AAR
# package, and the resource package that Robolectric loads.
set -euo pipefail
main=$1 libs=$2 gen=$3 apk=$4 framework=$5
rm -rf "$gen" && mkdir -p "$gen"
args=()
for d in "$libs"/res/*/; do args+=(-S "$d"); done
pkgs=$(sort -u "$libs/packages.txt" | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
  -A "$main/assets" -I "$framework" -J "$gen" --extra-packages "kr.ixtevio.lib.zoneplayer:upns.client.push.library:$pkgs" -F "$apk"
