#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path and Debian's aapt is
# version 1, so this unpacks each AAR's classes into target/classes, then makes R (for the app and
# every library package) and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar-res" "$target/res-staged" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/aar-res" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-res/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# aapt v1 knows no res/navigation and no forward @id references: stage a copy in which
# navigation/ is xml/ and "@id/" is "@+id/".
cp -r src/main/res "$target/res-staged"
if [ -d "$target/res-staged/navigation" ]; then
    mv "$target/res-staged/navigation" "$target/res-staged/xml"
    find "$target/res-staged/xml" -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
fi
{ grep -rl '@navigation/' "$target/res-staged" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'

rm -rf "$target/classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S "$target/res-staged" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"
