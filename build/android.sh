#!/usr/bin/env bash
# Called by pom.xml (generate-sources) with the compile class path and the antrun plugin's class path:
# unpacks the AARs onto the class path folders, runs Debian's aapt (R classes and the resource table
# Robolectric reads) and kotlinc with the Kotlin Android Extensions plugin.
set -euo pipefail
compile_cp=$1 plugin_cp=$2
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$base/target"

unpack() { # aar folder, class folder
  for a in "$1"/*.aar; do
    d=aar/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  done
}
mkdir -p classes test-classes/com/android/tools generated-sources/r
unpack aars classes
if [ -d test-aars ]; then unpack test-aars test-classes; fi

res=() pkgs=
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.cardview's R is the hand-written src/main/java/androidx/cardview/R.java
  if [ -s "$d/R.txt" ] && [ "$p" != androidx.cardview ]; then pkgs=$pkgs:$p; fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  -J generated-sources/r -F resources.ap_ --extra-packages "${pkgs#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.syrilin.rocket.recharge\n' \
  "$base/src/main/AndroidManifest.xml" "$base/target/resources.ap_" > test-classes/com/android/tools/test_config.properties

extensions=$(tr ':' '\n' <<<"$plugin_cp" | grep '/kotlin-android-extensions-[0-9.]*\.jar$')
rm -rf kotlin-classes
java -cp "$plugin_cp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -d kotlin-classes -classpath "$compile_cp" \
  -jvm-target 1.8 -no-stdlib -no-reflect -Xskip-metadata-version-check \
  -Xnullability-annotations=@android.annotation:warn -Xplugin="$extensions" \
  -P plugin:org.jetbrains.kotlin.android:package=com.syrilin.rocket.recharge \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$base/src/main/res" \
  "$base/src/main/java" "$base/stubs" generated-sources/r
cp -r kotlin-classes/. classes/
