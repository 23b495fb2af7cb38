#!/usr/bin/env bash
# Unpacks the AARs (their classes into target/classes, their res for aapt), then runs Debian's aapt:
# R.java for the app's package and each package that reads its own R, and the resources APK
# that Robolectric reads (named in com/android/tools/test_config.properties on the test classpath).
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=business.surdoc:com.solroza.business.page
for a in "$t"/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
        done
    fi
    # ActionBarSherlock declares some attributes that AppCompat/design declare in another format: aapt gets a copy
    # of its res without those declarations, so its styleables name the same-named AppCompat attributes (README)
    case $d in *actionbarsherlock*)
        rm -rf "$t/abs-res" && cp -r "$d/res" "$t/abs-res"
        perl -0pi -e 'my $n = qr/background|navigationMode|displayOptions|itemBackground|actionBarSize|windowMinWidthMajor|windowMinWidthMinor/;
            s{(<declare-styleable\b.*?</declare-styleable>)|<attr name="(?:$n)"[^>]*/>}{defined $1
                ? $1 =~ s{<attr name="($n)"(?: format="[^"]*")?\s*(?:/>|>.*?</attr>)}{<attr name="$1" />}gsr : ""}gse' \
            "$t/abs-res/values/values.xml"
        res+=(-S "$t/abs-res"); pkgs+=:com.actionbarsherlock; continue;;
    esac
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
# the AARs that only the tests use (Robolectric's androidx.test): their classes go to target/test-classes
for a in "$t"/test-aars/*.aar; do
    if [ ! -f "$t/aars/$(basename "$a")" ]; then
        unzip -p "$a" classes.jar > "$t/test.jar" && unzip -qo "$t/test.jar" -d "$t/test-classes" -x 'META-INF/*' 2>/dev/null || true
    fi
done
rm -f "$t/test.jar"
# the skin packages 002-005 ship in the app's assets, where the skin manager's assets loader reads them
mkdir -p "$t/assets/skins"
cp ../00[2-5]_*/target/*.skin "$t/assets/skins/" 2>/dev/null || true
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A "$t/assets" -I "$1" \
    --extra-packages "$pkgs" -J "$t/generated-sources/r" -F "$t/app.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=business.solroza
PROPS
