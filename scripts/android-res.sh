#!/usr/bin/env bash
# Unpacks the AndroidX/Material AARs that Maven copied into target/aar, puts their classes
# on the class path (target/classes, or target/test-classes for test-only AARs), and links
# src/main/res with the libraries' resources through Debian's aapt into R classes and a
# resource apk for Robolectric. Run by maven-antrun-plugin in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/android"

unpack() { # aar, class output dir
  local aar=$1 out=$2 dir
  dir="$T/aar/x/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ] # 11: no META-INF to leave out
  done
}
for aar in "$T"/aar/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aar/all/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

# aapt1 rejects a few aapt2-isms in the libraries' resources: patch the unpacked copies
for dir in "$T"/aar/x/*/res; do
  find "$dir" -path '*/values*' -name '*.xml' -exec perl -pi -e \
    's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
     s{<attr\b([^>]*)>}{my $a = $1; $a =~ s/\s*format="[^"]*"// if $a =~ /name="android:/; "<attr$a>"}ge' {} +
  find "$dir" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
done

# resource dirs: the app's first, then the libraries, dependents before what they depend on
res=(-S src/main/res)
packages=()
order() {
  case "$1" in
    *material*) echo 1;; *preference*) echo 2;; *appcompat-resources*) echo 4;; *appcompat*) echo 3;; *) echo 5;;
  esac
}
for dir in $(for d in "$T"/aar/x/*; do echo "$(order "$d") $d"; done | sort | cut -d' ' -f2); do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  case "$dir" in *androidx.test*|*org.robolectric*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_" 2>&1

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.zaltevik.runmylife
PROPS
