#!/usr/bin/env bash
# Build glue called from the pom: unpacks the AARs, makes R and the resource package with
# Debian's aapt, builds the native stand-ins in stubs/ with gcc, and writes Robolectric's
# test_config.properties. Argument: the JDK home (for the JNI headers).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
JH=${1:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/stubs" "$T/aar"

res=(); pkgs=()
for a in "$T"/aars/*.aar; do
  [ -e "$a" ] || continue
  d="$T/aar/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    # androidx.test (Robolectric's helpers) goes on the test class path only
    case "$(basename "$a")" in androidx.test*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  fi
  case "$(basename "$a")" in androidx.test*) continue ;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# assets go in with jar: aapt refuses the PDF's Chinese file name, and Robolectric reads assets from the package
[ -d src/main/assets ] && "$JH/bin/jar" uf "$T/resources.ap_" -C src/main assets

for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/stubs/lib$(basename "$c" .c).so" "$c"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.quabetia.vpad
PROPS
