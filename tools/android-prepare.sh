#!/usr/bin/env bash
# Build step run by Maven (pom.xml, phase generate-sources) in the project folder: unpacks the
# classes of the support libraries' AARs into target/classes (test AARs into target/test-classes)
# and has Debian's aapt make R for the app and the main AARs, and target/app.ap_ for Robolectric.
set -euo pipefail
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/test-classes target/generated-sources/r
res=() pkgs=() n=0
unpack() { # $1: the .aar, $2: where its classes go
  n=$((n + 1)); d=target/aar/$n
  unzip -qo "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  if [ "$2" = target/classes ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
}
for aar in $(tr ':' ' ' < target/aar-main.txt); do unpack "$aar" target/classes; done
for aar in $(tr ':' ' ' < target/aar-test.txt); do
  grep -qF "$aar" target/aar-main.txt || unpack "$aar" target/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/app.ap_
