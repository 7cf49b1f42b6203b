#!/bin/sh
# Plain-Maven stand-in for the Android Gradle plugin's resource step, run by exec-maven-plugin
# in generate-sources. Usage: android-prep.sh <build dir> [extra R packages, colon-separated]
#  1. unpacks every AAR that maven-dependency-plugin copied to <build dir>/aar/*.aar and extracts
#     its classes into <build dir>/classes (Maven puts no AAR on a class path)
#  2. runs aapt once over src/main/res (first wins), stubs/res and every AAR's res/, making R.java
#     for the app package, the extra packages and each AAR package with resources, and
#     <build dir>/resources.ap_ for Robolectric. The checked-in ar/com/Manifest.java is kept.
set -eu
mkdir -p "$1" && T=$(cd "$1" && pwd)
EXTRA=${2:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
X=$T/aar-unpacked
GEN=$T/generated-sources/r
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$T/classes"
CLASSES=$T/classes

x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

S="" P="$EXTRA"
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  mkdir -p "$d"
  x "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then x "$j" "$CLASSES"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
rm -f "$CLASSES/META-INF/MANIFEST.MF"

# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml \
  -S src/main/res -S stubs/res $S \
  -I "$FRAMEWORK" \
  --extra-packages "${P#:}" \
  -J "$GEN" \
  -F "$T/resources.ap_"
rm -f "$GEN/ar/com/Manifest.java"
