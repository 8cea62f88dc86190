#!/usr/bin/env bash
# Run by Maven (generate-sources): puts each AAR's classes on the class path (target/classes), compiles
# the project's resources with every AAR's into target/resources.ap_ with Debian's aapt, writes the R
# classes into target/generated-sources/r and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
        done
        # this aapt refuses <id name="x"/> in values files
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec \
                sed -i -E -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
                    -e 's#"@style/Theme\.AppCompat\.NoActionBar"#"@android:style/Theme.NoTitleBar"#' \
                    -e 's#"@style/Theme\.AppCompat\.Dialog"#"@android:style/Theme.Dialog"#' {} +
            # layouts of the device-login dialogs need CardView/AppCompat attributes (not declared)
            grep -rlE 'cardBackgroundColor|srcCompat' "$dir/res" --include='*.xml' | xargs -r rm -f || true
        fi
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=print.io
for p in "${packages[@]}"; do extra="$extra:$p"; done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    $( [ -d src/main/assets ] && echo -A src/main/assets ) \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=de.vellalia.deeparteffects.app
EOF
