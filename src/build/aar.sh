#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res/ for aapt) and runs Debian's aapt
# to make R.java and the resource apk that Robolectric loads (see test_config.properties).
set -e
cd "$(dirname "$0")/../.."
T=target
res=() packages=()
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
    d=${aar%.aar}
    unzip -qo "$aar" -d "$d"
    case $aar in
        */test/*) out=$T/aar/test-classes ;;
        *) out=$T/classes ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    if [ -d "$d/res" ] && [ "$out" = $T/classes ]; then
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/unistay.ap_
