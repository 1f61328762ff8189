#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes into
# target/classes, and links the app's resources with theirs in one aapt run that writes every R.
set -e
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r
res=() packages=()
for f in aars/*.aar; do
    d="aar/$(basename "$f" .aar)"
    mkdir -p "$d"
    (cd "$d" && jar xf "../../$f")
    if [ -f "$d/classes.jar" ]; then (cd classes && jar xf "../$d/classes.jar"); fi
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
rm -rf classes/META-INF
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F app.ap_
