#!/usr/bin/env bash
# Android resources for compiling and for Robolectric; run by Maven
# (exec-maven-plugin, phase generate-sources) from the project folder:
#
#   android-res.sh <target dir> <compile AARs file> <all AARs file> <extra R packages, ':'-separated>
#
# The two AAR files are written by dependency:build-classpath (includeTypes=aar,
# includeScope compile / test), ':'-separated, in Maven's dependency order.
#
# 1. unzips each AAR to <target>/aars/<name>/; its classes.jar and libs/*.jar go
#    into <target>/classes (compile AARs) or <target>/test-classes (test-only AARs
#    such as androidx.test:monitor), which kotlinc, javac and surefire all see;
# 2. rewrites the two aapt2-only forms in the AARs' values XML that aapt 1 rejects;
# 3. runs aapt over src/main/res (first: it wins) plus every AAR's res/, writing
#    R.java for the manifest's package, each AAR's package and the extra packages,
#    and the resources apk Robolectric loads;
# 4. writes com/android/tools/test_config.properties for Robolectric.
#
# Environment (all optional):
#   ANDROID_FRAMEWORK_RES  framework apk for aapt -I (default: Debian's API 29 one)
#   ANDROID_ALL_JAR        Robolectric android-all 14 jar: link against its API 34 resources
#   AAR_CLASSES_COPY       also unzip the compile AARs' classes here (Kotlin 1.7 profile)
set -euo pipefail

target=$1
compile_list=$2
all_list=$3
extra_app_packages=${4:-}
basedir=$(pwd)
manifest=$basedir/src/main/AndroidManifest.xml
app_res=$basedir/src/main/res
app_assets=$basedir/src/main/assets
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aapt=${AAPT:-aapt}
# optional: link against API 34 taken from Robolectric's android-all 14 jar
if [ -n "${ANDROID_ALL_JAR:-}" ]; then
  fw_dir=$target/framework-res-34
  if [ ! -f "$fw_dir/framework-res.apk" ]; then
    rm -rf "$fw_dir"; mkdir -p "$fw_dir/x"
    unzip -q "$ANDROID_ALL_JAR" resources.arsc AndroidManifest.xml 'res/*' -d "$fw_dir/x"
    (cd "$fw_dir/x" && jar c0Mf ../framework-res.apk .)
    rm -rf "$fw_dir/x"
  fi
  framework=$fw_dir/framework-res.apk
fi

command -v "$aapt" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }

aars=$target/aars
gen=$target/generated-sources/r
cfg_dir=$target/generated-test-resources/robolectric/com/android/tools
apk=$target/android/resources.ap_
rm -rf "$aars" "$gen" "$target/android" ${AAR_CLASSES_COPY:+"$AAR_CLASSES_COPY"}
mkdir -p "$aars" "$gen" "$cfg_dir" "$target/android" "$target/classes" "$target/test-classes"

read_list() { tr -d '\n' < "$1" | tr ':' '\n' | grep -v '^$' || true; }
compile_aars=$(read_list "$compile_list")

res_args=(-S "$app_res")
packages=()
count=0
while IFS= read -r aar; do
  count=$((count + 1))
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if grep -qxF "$aar" <<< "$compile_aars"; then out=$target/classes; else out=$target/test-classes; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then
      unzip -q -o "$jar" -d "$out"
      # optional second copy outside the output folder (Kotlin 1.7, see the pom)
      if [ -n "${AAR_CLASSES_COPY:-}" ] && [ "$out" = "$target/classes" ]; then
        unzip -q -o "$jar" -d "$AAR_CLASSES_COPY"
      fi
    fi
  done
  rm -rf "$out/META-INF/MANIFEST.MF" "$out/module-info.class" "$out/META-INF/versions"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # AARs are built with aapt2; aapt 1 rejects two of its forms:
    #   <id name="x"/>  -> <item type="id" name="x"/>
    #   <attr name="android:x" format="..."/> inside <declare-styleable> -> drop the format
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
      s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
      s{(<attr\b[^>]*\bname="android:[^"]+"[^>]*>)}{my $t = $1; $t =~ s/\s+format="[^"]*"//; $t}ge;
    ' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done < <(read_list "$all_list")

IFS=':' read -r -a app_pkgs <<< "$extra_app_packages"
packages+=("${app_pkgs[@]}")
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd: -)

asset_args=()
if [ -d "$app_assets" ]; then asset_args=(-A "$app_assets"); fi

"$aapt" package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" \
  -J "$gen" --extra-packages "$extra" \
  -F "$apk"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
cat > "$cfg_dir/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_merged_resources=$app_res
android_merged_assets=$app_assets
android_resource_apk=$apk
android_custom_package=$app_pkg
EOF
echo "android-res: $count AARs, $(find "$gen" -name R.java | wc -l) R classes, $apk"
