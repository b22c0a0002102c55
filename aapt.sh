#!/bin/sh
# Android resources for the Maven build (run by exec-maven-plugin in generate-sources).
# Input: target/aar/*.aar (copied by maven-dependency-plugin). Output: library classes in
# target/classes, R classes compiled into target/classes, target/app.ap_ (resource apk),
# and Robolectric's target/test-classes/com/android/tools/test_config.properties.
set -eu
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar-x" "$T/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/r/src" "$T/r/ids/values" "$T/test-classes/com/android/tools"
S=; P=; A=
for aar in "$T"/aar/*.aar; do
  case "$aar" in */support-compat-*) continue;; esac
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
  if [ -d "$d/assets" ]; then A="$A -A $d/assets"; fi
done
# arouter-api calls android.support.v4.app.ActivityCompat: support-compat's classes only, never over androidx's
for aar in "$T"/aar/support-compat-*.aar; do
  unzip -q -o "$aar" classes.jar -d "$T/aar-x/support-compat"
  unzip -q -n "$T/aar-x/support-compat/classes.jar" 'android/support/*' -d "$T/classes"
done
# aapt v1 (Debian, Android 10) cannot read some aapt2-era library values:
#  <id name=".."/> tags, a format= on redeclared android: attrs, and @id/x used before @+id/x.
sed -i -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' \
  "$T"/aar-x/*/res/values/values.xml
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$T"/aar-x/*/res src/main/res | sort -u | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$T/r/ids/values/ids.xml"
if [ -d src/main/assets ]; then A="-A src/main/assets $A"; fi
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
aapt package -f -m --auto-add-overlay --version-code 1 --version-name 1.0 \
  -M src/main/AndroidManifest.xml -S src/main/res $S -S "$T/r/ids" $A \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/r/src" -F "$T/app.ap_"
# Library R classes (what --extra-packages would write, 3 MB each) as subclasses of the app's R classes:
# the JVM resolves getstatic androidx/appcompat/R$attr.x through the superclass.
R=$T/r/src/$(echo "$PKG" | tr . /)/R.java
sed -i 's/public static final class/public static class/' "$R"
NESTED=$(sed -n 's/^ *public static class \([a-z]*\) .*/\1/p' "$R")
for p in $(echo "${P#:}" | tr : ' '); do
  mkdir -p "$T/r/src/$(echo "$p" | tr . /)"
  { echo "package $p; public final class R {"
    for c in $NESTED; do echo "  public static final class $c extends $PKG.R.$c {}"; done
    echo "}"; } > "$T/r/src/$(echo "$p" | tr . /)/R.java"
done
javac -nowarn -encoding UTF-8 --release 17 -d "$T/classes" $(find "$T/r/src" -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/app.ap_" "$PKG" > "$T/test-classes/com/android/tools/test_config.properties"
