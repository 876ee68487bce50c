#!/usr/bin/env bash
# Android build step that Maven runs in generate-sources (there is no Android SDK or Gradle here):
# unpacks the AARs that maven-dependency-plugin copied to target/aar, compiles the app's and every
# library's resources with Debian's aapt into target/resources.ap_ plus an R class per library,
# checks the app's pinned ids against the hand-written R.java, and points Robolectric at the result.
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_R=com/example/habitcheckapp/R.java

rm -rf "$T/aar-res" "$T/aapt-gen" "$T/generated-sources/aapt"
mkdir -p "$T/aar-res" "$T/aapt-gen" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes" "$T/assets"

unpack_classes() { # aar, destination: the AAR's classes.jar and libs/*.jar
    local tmp; tmp=$(mktemp -d)
    unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    rm -rf "$tmp"
}

res_args=() packages=()
for aar in "$T"/aar/main/*.aar; do
    name=$(basename "$aar" .aar)
    unpack_classes "$aar" "$T/classes"
    dir="$T/aar-res/$name"
    unzip -q -o "$aar" 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    [ -d "$dir/res" ] || continue
    # What aapt v1 (Android 10) can't read: folders for API 30 and above, formats on android: attrs,
    # percentage dimens, <id> tags, and @id/ references before the @+id/ that declares them.
    find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    find "$dir/res" -path '*/values*/*.xml' -exec perl -0777 -pi -e \
        's{<attr\b[^>]*>}{my $t=$&; $t=~s/\s+format="[^"]*"// if $t=~/name="android:/; $t}ge;
         while (s{<dimen name="([^"]+)">([0-9.]+%)</dimen>}{<item name="$1" type="fraction">$2</item>}) { my $n = $1; s{\@dimen/$n\b}{\@fraction/$n}g }
         s{<id name=}{<item type="id" name=}g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res_args+=(-S "$dir/res")
done

# Test-only AARs (androidx.test:monitor, connect-testing, work-testing): classes for the tests alone.
for aar in "$T"/aar/all/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack_classes "$aar" "$T/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.example.habitcheckapp' | paste -sd: -)
aapt package -f --auto-add-overlay --no-version-vectors -m --non-constant-id \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -A "$T/assets" \
    -S src/main/res "${res_args[@]}" \
    -F "$T/resources.ap_" -J "$T/aapt-gen" --extra-packages "$extra"

# The hand-written R.java stays: every id aapt gave the app must be the one R.java gives.
ids() { awk '/class [a-z_]+ *\{/ { match($0, /class [a-z_]+/); c = substr($0, RSTART + 6, RLENGTH - 6) }
             /static (final )?int [A-Za-z0-9_]+ *= *0x/ { gsub(/[;=]/, " "); print c "." $(NF-1), $NF }' "$1" | sort; }
mismatch=$(join <(ids "$T/aapt-gen/$APP_R") <(ids "src/main/java/$APP_R") | awk '$2 != $3')
if [ -n "$mismatch" ]; then
    echo "Resource ids differ from R.java (resource, aapt, R.java):"; echo "$mismatch"; exit 1
fi
rm "$T/aapt-gen/$APP_R"
cp -r "$T/aapt-gen/." "$T/generated-sources/aapt/"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.example.habitcheckapp
PROPS
# copy-dependencies never removes a stale AAR: start from an empty folder next time.
rm -rf "$T/aar"
