#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# the AARs to target/aar-files/{main,test}. Needs the Debian packages aapt, android-framework-res, unzip.
#  1. unpacks each AAR into target/aar/<group.artifact-version>/ (test-only AARs: target/aar-test/)
#  2. unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs:
#     target/test-classes): both directories are on javac's and Surefire's class paths
#  3. fetches the npm package fusioncharts ($4: its version; needs npm) into target/fusioncharts and puts
#     into target/assets the browser script under the name the chart pages load (FusionCharts.js) and,
#     beside it, the module that script loads for the pie3d and column3d charts (fusioncharts.charts.js)
#  4. compiles src/main/res over every AAR's res/ with aapt (v1): R.java for the app package and for
#     every library package that has an R (non-empty R.txt), and target/resources.ap_ for Robolectric
set -euo pipefail
target=$1 classes=$2 test_classes=$3 fusioncharts_version=$4
android_jar=${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}

unpack() { # $1: folder of .aar files, $2: where to unpack them, $3: where their classes go
  rm -rf "$2"; mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$2/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$3"; fi
    done
  done
  rm -f "$3/META-INF/MANIFEST.MF"
}
unpack "$target/aar-files/main" "$target/aar" "$classes"
unpack "$target/aar-files/test" "$target/aar-test" "$test_classes"

# aapt2-only syntax in the AARs' resources, rewritten for aapt v1:
#   <id name="x"/>                          -> <item type="id" name="x"/>   (lifecycle, savedstate)
#   <attr format="f" name="android:x"/>     -> <attr name="android:x"/>     (constraintlayout 2.0.1)
#   forward reference "@id/x" in a layout   -> "@+id/x"                     (material 1.4.0)
find "$target/aar" -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<id name=#<item type="id" name=#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find "$target/aar" -path '*/res/*.xml' ! -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

overlays=() packages=()
for d in "$target"/aar/*/; do
  # the old support AARs (materialdatetimepicker 2.5.0 needs their classes) define the same attrs as
  # androidx.core in another format: their R comes from the others' resources, theirs are left out
  case $d in */com.android.support.*) ;; *) if [ -d "$d/res" ]; then overlays+=(-S "$d/res"); fi ;; esac
  if [ -d "$d/assets" ]; then overlays+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
fc=$target/fusioncharts tgz=fusioncharts-$fusioncharts_version.tgz
if [ ! -f "$fc/$tgz" ]; then
  rm -rf "$fc"; mkdir -p "$fc"
  npm pack --silent --pack-destination "$fc" "fusioncharts@$fusioncharts_version" >/dev/null
fi
rm -rf "$fc/package" "$target/assets"; tar -xzf "$fc/$tgz" -C "$fc"; mkdir -p "$target/assets"
cp "$fc/package/fusioncharts.js" "$target/assets/FusionCharts.js"
cp "$fc/package/fusioncharts.charts.js" "$target/assets/"
assets=(-A "$target/assets"); if [ -d src/main/assets ]; then assets+=(-A src/main/assets); fi
# resources of the library stand-ins (their attributes)
if [ -d stubs/res ]; then overlays=(-S stubs/res "${overlays[@]}"); fi

mkdir -p "$target/generated-sources/r"
cmd=(aapt package -f -m --auto-add-overlay
  -M src/main/AndroidManifest.xml
  -S src/main/res "${assets[@]}" "${overlays[@]}"
  -I "$android_jar"
  -J "$target/generated-sources/r"
  -F "$target/resources.ap_"
  --extra-packages "$(IFS=:; echo "${packages[*]}")")
"${cmd[@]}" || { echo "aapt failed: ${cmd[*]}" >&2; exit 1; }
