#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies onto the class paths,
# makes R.java and the resource apk with aapt, builds the engine stand-in, and writes the
# Robolectric test config. $1 is the build directory (target/).
set -euo pipefail
T=$(cd "$1" && pwd)
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}

mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/native" "$T/aar/unpacked"
res_args=()
packages=()
for aar in "$T"/aar/all/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$T/aar/unpacked/$name"
	if [ -e "$T/aar/main/$name.aar" ]; then dest="$T/classes"; else dest="$T/test-classes"; fi
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -qo "$aar" -d "$dir"
		# Debian's aapt refuses <id name="x"/> in values files.
		find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' {} +
		for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -qqo "$jar" -d "$dest" -x 'META-INF/*'
		done
	fi
	if [ "$dest" = "$T/classes" ]; then
		[ -d "$dir/res" ] && res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res_args[@]}" \
	-A "$ROOT/src/main/assets" -I "$FRAMEWORK_RES" \
	--extra-packages "$extra" --custom-package com.prirorel.android \
	-J "$T/generated-sources/r" -F "$T/resources.ap_"
# The project keeps its own Manifest class (the permission constant aapt also writes).
rm -f "$T/generated-sources/r/com/prirorel/android/Manifest.java"

for lib in the_game openal; do
	gcc -shared -fPIC -O1 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
		-o "$T/native/lib$lib.so" "$ROOT/stubs/engine/$lib.c"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.prirorel.android
PROPS
