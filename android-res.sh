#!/bin/sh
# Unpacks the AARs listed by dependency:build-classpath, puts their classes.jar (+ libs/*.jar)
# where javac/kotlinc (target/classes) and surefire (target/test-classes) see them, then runs
# aapt (v1) over app res + every AAR res to make the resources .ap_ and the R.java files.
# usage: android-res.sh <app package> <framework-res.apk> <jar tool>
set -eu
PKG=$1; FRAMEWORK=$2; JAR=$3
T=$PWD/target
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # <aar> <classes dir>; prints the unpacked folder
  d="$T/aars/$(basename "$1" .aar)"
  mkdir -p "$d" && (cd "$d" && "$JAR" xf "$1")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && "$JAR" xf "$j")
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  echo "$d"
}

RES="-S src/main/res"; EXTRA=""
for aar in $(tr ':' ' ' < "$T/aar-main.cp"); do
  d=$(unpack "$aar" "$T/classes")
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n '/<manifest/,/>/s/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  case ":$EXTRA:" in *":$p:"*) ;; *) [ "$p" != "$PKG" ] && EXTRA="$EXTRA${EXTRA:+:}$p" ;; esac
done
for aar in $(tr ':' ' ' < "$T/aar-test.cp"); do        # test-only AARs (androidx.test:monitor ...)
  grep -q "$aar" "$T/aar-main.cp" || unpack "$aar" "$T/test-classes" > /dev/null
done

ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  $RES $ASSETS -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"} -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
