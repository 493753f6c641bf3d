#!/usr/bin/env bash
# Unpacks the libraries that copy-dependencies put in $1/libs: every jar, and each AAR's classes.jar and libs/*.jar,
# into $1/classes; each AAR's res/ into $1/res/<library>, patched for Debian's aapt (v1); each AAR's package
# name into $1/packages.txt (aapt's --extra-packages).
set -euo pipefail
out=$1
stamp=$out/unpacked.stamp
[ -f "$stamp" ] && [ -z "$(find "$out/libs" -newer "$stamp" -print -quit)" ] && exit 0
rm -rf "$out/classes" "$out/res" "$out/aar" && mkdir -p "$out/classes" "$out/res" "$out/aar"
: > "$out/packages.txt"
unjar() { unzip -qo "$1" -x "META-INF/*" "module-info.class" -d "$out/classes" || [ $? -eq 11 ]; }
for f in "$out"/libs/*; do
  case "$f" in
    *.jar) unjar "$f" ;;
    *.aar)
      name=$(basename "$f" .aar); dir=$out/aar/$name
      unzip -qo "$f" -d "$dir"
      [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar"
      for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unjar "$j"; done
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        cp -r "$dir/res" "$out/res/$name"
        sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$out/packages.txt"
      fi ;;
  esac
done
# aapt v1 knows neither the resource folders of API 31 and up nor some aapt2-era forms.
find "$out/res" -regextype posix-extended -type d -regex '.*-v(3[1-9]|[4-9][0-9])' -prune -exec rm -rf {} +
find "$out/res" -path '*/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
find "$out/res" -path '*/values*/*.xml' -exec perl -0pi -e \
  's#(<declare-styleable\b.*?</declare-styleable>)#my $s=$1; $s=~s/(<attr\s+)format="[^"]*"\s+(name="android:[^"]*")/$1$2/g; $s=~s/(<attr\s+name="android:[^"]*")\s+format="[^"]*"/$1/g; $s#gse' {} +
find "$out/res" -type f -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
touch "$stamp"
