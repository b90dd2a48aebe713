#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AndroidX/Material AARs' classes onto the class path, links all resources with
# Debian's aapt2 into target/resources.ap_, writes R.java for the app and each AAR package,
# and tells Robolectric where the manifest and the resource APK are.
# Usage: android-resources.sh <project dir> <build dir> <app package> <android-all jar> [extra packages]
# (extra packages: comma-separated packages whose code also imports the app's R, as <pkg>.R)
set -euo pipefail
P=$1 T=$2 PKG=$3 ANDROID_ALL=$4 EXTRA=${5:-}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
A=$T/android
rm -rf "$A" && mkdir -p "$A/aar" "$A/compiled" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

# 1. AAR classes: main AARs into target/classes, test-only AARs into target/test-classes.
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in "$T"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$A/aar/$(basename "$aar" .aar); mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out"; done
    [ $scope = test ] && rm -rf "$d"
  done
done

# 2. Framework attributes and colours that the AARs use and this framework-res.apk (API 29 on
#    Debian 12) lacks: a small extension APK defines them at their public ids from android-all.
INCLUDES=(-I "$FRAMEWORK")
X=$A/fwext; mkdir -p "$X/res/values"
aapt2 dump resources "$FRAMEWORK" | awk '$1 == "resource" { print $3 }' | sort -u > "$X/present.txt"
javap -constants -cp "$ANDROID_ALL" 'android.R$attr' 'android.R$color' | awk -v present="$X/present.txt" '
  BEGIN { while ((getline l < present) > 0) have[l] = 1; print "<resources>" }
  /^public final class android.R\$/ { split($4, c, "$"); type = c[2] }
  / static final int / && $6 == "=" { name = $5; id = $7; sub(/;/, "", id)
    if (have[type "/" name]) next
    if (type == "attr") print "<attr name=\"" name "\" format=\"reference|color|dimension|float|integer|boolean|string\"/>"
    else print "<color name=\"" name "\">#FF000000</color>"
    printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id }
  END { print "</resources>" }' > "$X/res/values/ext.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$X/AndroidManifest.xml"
aapt2 compile --dir "$X/res" -o "$X/res.zip"
aapt2 link -x -o "$X/framework-ext.apk" --manifest "$X/AndroidManifest.xml" "$X/res.zip"
INCLUDES+=(-I "$X/framework-ext.apk")

# 3. Compile and link the resources (app last: it overrides the libraries). This aapt2 predates
#    <macro> resources (Material): each @macro/x is replaced by its value and the macros dropped.
OVERLAYS=()
for d in "$A"/aar/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    if grep -rlq '<macro ' "$d/res"; then
      find "$d/res" -name '*.xml' -print0 | xargs -0 perl -0777 -i -pe '
        BEGIN { for my $v (grep { /values/ } @ARGV) { open my $f, "<", $v; local $/; my $x = <$f>; $m{$1} = $2 while $x =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g } }
        s/[ \t]*<macro name="[^"]+">[^<]*<\/macro>\n?//g; 1 while s/\@macro\/([\w.]+)/$m{$1}/g'
    fi
    aapt2 compile --dir "$d/res" -o "$A/compiled/$n.zip"
    OVERLAYS+=(-R "$A/compiled/$n.zip")
  fi
done
aapt2 compile --dir "$P/src/main/res" -o "$A/compiled/app.zip"
OVERLAYS+=(-R "$A/compiled/app.zip")
ASSETS=(); [ -d "$P/src/main/assets" ] && ASSETS=(-A "$P/src/main/assets")
aapt2 link -o "$T/resources.ap_" --manifest "$P/src/main/AndroidManifest.xml" "${INCLUDES[@]}" \
  "${OVERLAYS[@]}" "${ASSETS[@]}" --auto-add-overlay --output-text-symbols "$A/R.txt"

# 4. R.java: the app package gets every symbol, each AAR package the symbols of its own R.txt.
write_r() { # <package> <symbol list or ""> 
  local pkg=$1 list=$2 dir=$T/generated-sources/r/${1//.//}
  mkdir -p "$dir"
  awk -v pkg="$pkg" -v list="$list" '
    BEGIN { if (list != "") while ((getline l < list) > 0) { split(l, f, " "); want[f[2] " " f[3]] = 1 } }
    FNR == NR { if (list == "" || want[$2 " " $3]) { t = $2; v = $4; for (i = 5; i <= NF; i++) v = v " " $i
                  gsub(/[{}]/, "", v); if ($1 == "int[]") v = "{" v "}"
                  body[t] = body[t] "    public static " $1 " " $3 " = " v ";\n"; types[t] = 1 } }
    END { print "package " pkg ";\npublic final class R {"
          for (t in types) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }' "$A/R.txt" > "$dir/R.java"
}
for p in $PKG ${EXTRA//,/ }; do write_r "$p" ""; done
for d in "$A"/aar/*/; do
  [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] || continue
  lp=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$lp" ] && [ "$lp" != "$PKG" ] && write_r "$lp" "$d/R.txt"
done

# 5. Robolectric reads the manifest and the resource APK from this file on the test class path.
C=$T/generated-test-resources/robolectric/com/android/tools; mkdir -p "$C"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$P/src/main/AndroidManifest.xml" "$T/resources.ap_" "$PKG" > "$C/test_config.properties"
