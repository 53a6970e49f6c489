#!/bin/bash
# Android steps that Maven has no plugin for (no Android SDK from Google needed):
#  1. unzip every AAR that maven-dependency-plugin copied to target/aar-files/{main,test};
#  2. put each AAR's classes.jar (and libs/*.jar) classes into target/classes (main AARs) or
#     target/test-classes (test-only AARs): the output folders are on every Maven classpath;
#  3. compile the app's resources together with every main AAR's res/ with Debian's aapt (aapt1):
#       target/generated-sources/r/**/R.java  (app R + one R per library package)
#       target/app-resources.ap_              (resources.arsc + binary manifest + assets, for Robolectric)
#     The app's code was once several modules: R is also made for their packages (APP_PACKAGES).
# Usage: build/aapt.sh <project basedir> <build directory>
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }
APP_PACKAGES=(com.meltanix.pbase com.dorlavex.yaokansdk mirivia.cn.smartbedsdk)
# the source copy (pom.xml, build-src) is made afresh after this step, so a file taken off the list goes
rm -rf "$OUT/build-src"

unpack() { # $1 = main|test, $2 = classes destination
  mkdir -p "$OUT/aars/$1" "$2"
  for f in "$OUT/aar-files/$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$OUT/aars/$1/$(basename "$f" .aar)"
    rm -rf "$d"
    unzip -qq -o "$f" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qq -o "$jar" -d "$2"   # keeps META-INF/*.kotlin_module and META-INF/services
    done
  done
}
unpack main "$OUT/classes"
# aapt1 (unlike aapt2) rejects a format on a framework attribute inside declare-styleable
# (constraintlayout 2.x: <attr format="float" name="android:alpha"/> -> 'already been defined')
# and (lifecycle 2.3+, savedstate 1.1+) the short <id name="x"/> form: 'Found tag id where item is expected'
sed -i -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
       -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
       "$OUT"/aars/main/*/res/values*/*.xml 2>/dev/null || true
# aapt1 also rejects a forward @id/x reference in a layout before its @+id/x (material 1.4+):
# 'No resource found that matches the given name'. @+id/x is equivalent and declares it.
sed -i 's#"@id/#"@+id/#g' "$OUT"/aars/main/*/res/layout*/*.xml 2>/dev/null || true
unpack test "$OUT/test-classes"

res_args=()
packages=("${APP_PACKAGES[@]}")
for aar in "$OUT"/aars/main/*/; do
  manifest="$aar/AndroidManifest.xml"
  [ -f "$manifest" ] || continue
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    pkg=$(tr '\n' ' ' < "$manifest" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

mkdir -p "$OUT/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  $([ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets") \
  -I "$FRAMEWORK" \
  -J "$OUT/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$OUT/app-resources.ap_"
echo "aapt: R for com.meltanix.bedding and ${#packages[@]} library packages: $extra"
