#!/usr/bin/env bash
# Maven's generate-sources step (see pom.xml): unpacks the AndroidX AARs, links the app's and their
# resources with Debian's aapt into target/app.ap_ and R.java, and copies the sources that
# build-sources.txt names into target/src, the only source root the compilers are given.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar" "$T/src"
mkdir -p "$T/aar" "$T/src" "$T/classes" "$T/test-classes"

extra=()
res=()
for a in "$T"/aars/*.aar; do
    n=$(basename "$a" .aar)
    d="$T/aar/$n"
    unzip -q -o "$a" -d "$d"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # androidx.test's classes are for the tests alone
    case "$n" in monitor-*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # Debian's aapt (v1) reads neither <id name=".."/> nor the API 31 attribute android:lStar
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e '/<attr name="android:lStar"\s*\/>/d' {} +
        res+=(-S "$d/res")
        extra+=("$pkg")
    fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -m -J "$T/src" -F "$T/app.ap_" \
    --extra-packages "$(IFS=:; echo "${extra[*]}")"
# give the dropped android:lStar the index of the library's own lStar
for r in $(grep -rl 'ColorStateListItem_android_lStar' "$T/src" || true); do
    v=$(sed -n 's/.*int ColorStateListItem_lStar=\([0-9]*\);.*/\1/p' "$r")
    sed -i "s/ColorStateListItem_android_lStar=[0-9]*;/ColorStateListItem_android_lStar=$v;/" "$r"
done

(cd src/main/java && grep -v '^\s*\(#\|$\)' ../../../build-sources.txt | while read -r pattern; do
    for f in $pattern; do
        mkdir -p "../../../$T/src/$(dirname "$f")"
        cp "$f" "../../../$T/src/$f"
    done
done)
# stand-ins for what no registry serves (see stubs/ and the README)
cp -r stubs/. "$T/src/"
