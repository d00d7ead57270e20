#!/usr/bin/env bash
# Unpacks the AARs that Maven lists in target/aars.txt: their classes go to target/classes
# (androidx.test's to target/test-aars, for the tests), their resources to aapt, which makes R for
# the app and each AAR package, and the resources apk that Robolectric reads (target/resources.ap_).
set -e
cd "$(dirname "$0")/.."
mkdir -p target/aars target/classes target/test-aars target/generated-sources/r
res=() pkgs=()
for aar in $(tr ':' ' ' < target/aars.txt); do
  d=target/aars/$(basename "$aar" .aar)
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  case $aar in */androidx/test/*) dest=target/test-aars ;; *) dest=target/classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest"
  case $aar in */androidx/*) continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
