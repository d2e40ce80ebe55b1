#!/bin/bash
# Android build step for Maven, run by exec-maven-plugin in generate-sources.
#   1. unpacks every AAR that maven-dependency-plugin copied into target/aar-files/<scope>/,
#      and puts each classes.jar (and libs/*.jar) on the class path by unzipping it into
#      target/classes (compile/runtime AARs) or target/test-classes (test-only AARs);
#   2. patches the few aapt2-only constructs in the AAR resources that Debian's aapt 1 rejects;
#   3. runs aapt once: app res + every AAR res dir as auto-added overlays -> R.java for the app
#      package, R.txt, and target/resources.ap_ (resources.arsc + compiled XML + manifest);
#   4. writes one R class per AAR package (its R.txt symbols, with the app's final ids);
#   5. writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
# usage: android-res.sh <basedir> <build dir> <app package> [framework-res.apk] [extra R packages, a:b]
#   extra R packages: more packages that get a full copy of the app's R class (aapt --extra-packages),
#   for code that imports an R from a package of its own
set -euo pipefail
BASEDIR=$1
TARGET=$2
APP_PACKAGE=$3
FRAMEWORK=${4:-/usr/share/android-framework-res/framework-res.apk}
EXTRA_R_PACKAGES=${5:-}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

AAR_FILES=$TARGET/aar-files         # written by maven-dependency-plugin:copy-dependencies
AAR_DIR=$TARGET/aar                 # one unpacked folder per AAR
GEN=$TARGET/generated-sources/aapt  # R.java sources (added as a source root by build-helper)
SYMBOLS=$TARGET/aapt                # R.txt of the app, generated ids.xml
rm -rf "$AAR_DIR" "$GEN" "$SYMBOLS"
mkdir -p "$AAR_DIR" "$GEN" "$SYMBOLS/ids/values" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

# unzip that accepts an empty archive (exit code 1: a warning only)
unzip_into() { local rc=0; unzip -q -o "$1" -d "$2" || rc=$?; if [ $rc -gt 1 ]; then return $rc; fi; }

# 1. unpack AARs, put their jars on the class path
MAIN_AARS=()
for scope in compile runtime provided test; do
  [ -d "$AAR_FILES/$scope" ] || continue
  for aar in "$AAR_FILES/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$AAR_DIR/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    if [ "$scope" = test ]; then dest=$TARGET/test-classes; else dest=$TARGET/classes; MAIN_AARS+=("$dir"); fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip_into "$jar" "$dest"; fi
    done
  done
done
rm -f "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"

# 2. aapt 1 rejects <id name=".."/> (wants <item type="id">), a format on a redeclared android:
#    attribute inside a declare-styleable, and @id/ references to ids a layout defines further down
RES_ARGS=()
for dir in "${MAIN_AARS[@]}"; do
  [ -d "$dir/res" ] || continue
  find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  RES_ARGS+=(-S "$dir/res")
done
APP_RES=()
if [ -d "$BASEDIR/src/main/res" ]; then APP_RES=(-S "$BASEDIR/src/main/res"); fi
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for dir in "$BASEDIR/src/main" "${MAIN_AARS[@]}"; do
    if [ -d "$dir/res" ]; then grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$dir/res" || true; fi
  done \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#' || true
  echo '</resources>'
} > "$SYMBOLS/ids/values/ids.xml"

# 3. one aapt run: app res first (wins), then the libraries, then the ids
ASSETS=()
if [ -d "$BASEDIR/src/main/assets" ]; then ASSETS=(-A "$BASEDIR/src/main/assets"); fi
EXTRA=()
if [ -n "$EXTRA_R_PACKAGES" ]; then EXTRA=(--extra-packages "$EXTRA_R_PACKAGES"); fi
rm -f "$TARGET/resources.ap_"
AAPT=(aapt package -f -m --auto-add-overlay --no-crunch
  -M "$BASEDIR/src/main/AndroidManifest.xml"
  "${APP_RES[@]}" "${RES_ARGS[@]}" -S "$SYMBOLS/ids" "${ASSETS[@]}"
  -I "$FRAMEWORK"
  -J "$GEN" --output-text-symbols "$SYMBOLS" "${EXTRA[@]}"
  -F "$TARGET/resources.ap_")
printf '%q ' "${AAPT[@]}" > "$SYMBOLS/aapt.cmd"   # the exact command, for reference
status=0
"${AAPT[@]}" > "$SYMBOLS/aapt.log" 2>&1 || status=$?
grep -v '^nothing matches overlay file' "$SYMBOLS/aapt.log" >&2 || true   # aapt lists every added overlay file
if [ $status -ne 0 ]; then echo "aapt failed ($status); full log: $SYMBOLS/aapt.log" >&2; exit $status; fi

# 4. an R class for each library package, holding the symbols its R.txt lists, with the final ids
#    (symbols the final table lacks, left over from other dependency versions, are dropped)
declare -A RTXT=()
for dir in "${MAIN_AARS[@]}"; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then RTXT[$pkg]="${RTXT[$pkg]:-} $dir/R.txt"; fi
done
for pkg in "${!RTXT[@]}"; do
  out=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086
  cat ${RTXT[$pkg]} | awk 'NR == FNR { final[$2 " " $3] = $0; next }
       ($2 " " $3) in final { print final[$2 " " $3] }' "$SYMBOLS/R.txt" - | sort -u -k2,3 |
  awk -v pkg="$pkg" '
    { t = $2; if (!(t in body)) order[++n] = t
      if ($1 == "int[]") { v = $0; sub(/^[^{]*\{/, "", v); sub(/\}[^}]*$/, "", v)
                           body[t] = body[t] "    public static final int[] " $3 " = {" v "};\n" }
      else body[t] = body[t] "    public static final int " $3 " = " $4 ";\n" }
    END { print "package " pkg ";\n\npublic final class R {\n  private R() {}"
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", order[i], order[i], body[order[i]]
          print "}" }' > "$out"
done

# 5. Robolectric's build-system properties (binary resources mode)
{
  echo "android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$TARGET/resources.ap_"
  echo "android_custom_package=$APP_PACKAGE"
  if [ -d "$BASEDIR/src/main/assets" ]; then echo "android_merged_assets=$BASEDIR/src/main/assets"; fi
} > "$TARGET/test-classes/com/android/tools/test_config.properties"
