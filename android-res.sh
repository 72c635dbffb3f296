#!/usr/bin/env bash
# Android build step for plain Maven (run by exec-maven-plugin in generate-sources, cwd = project dir).
# in : target/android/aars-{main,all}.txt  (':'-separated .aar paths from dependency:build-classpath, Maven order)
# out: target/classes/**                    classes.jar (+ libs/*.jar) of compile/runtime AARs -> javac/kotlinc/surefire
#      target/test-classes/**               classes.jar of test-only AARs (e.g. androidx.test:monitor for Robolectric)
#      target/generated-sources/r/**        R.java for every package that has none in src/main/java
#      target/android/assets/**             src/main/assets plus the page's bridge script (npm @capacitor/android)
#      target/android/resources.ap_         binary resources + manifest (aapt1) for Robolectric
#      target/test-classes/com/android/tools/test_config.properties   (read by Robolectric)
set -euo pipefail
T=target W=target/android GEN=target/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk   # Debian android-framework-res (API 29)
MANIFEST=src/main/AndroidManifest.xml
BRIDGE_JS=@capacitor/android@6.2.2
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg_of "$MANIFEST")
rm -rf "$W/aars" "$W/r" "$GEN"; mkdir -p "$W/aars" "$W/r" "$GEN" "$T/classes" "$T/test-classes"

# 1. Unpack AARs. Classpath order = resource priority (app first, then nearer deps).
res=(-S src/main/res) pkgs=() i=100
main=":$(cat "$W/aars-main.txt"):"
for aar in $(tr : ' ' < "$W/aars-all.txt"); do
  d=$W/aars/$((i++))-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [[ $main == *":$aar:"* ]] && out=$T/classes || out=$T/test-classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  p=$(pkg_of "$d/AndroidManifest.xml"); [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
  if [ -d "$d/res" ]; then
    # aapt1 rejects <id name="x"/> ("Found tag id where item is expected")
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
done

# 2. Framework attrs newer than API 29 that AAR resources use (core's ColorStateListItem uses android:lStar).
#    Tiny package "android" (-x => package id 0x01) declaring them with their real IDs; passed as a 2nd -I.
mkdir -p "$W/fwstub/res/values"
echo '<manifest package="android"/>' > "$W/fwstub/AndroidManifest.xml"
cat > "$W/fwstub/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/> <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$W/fwstub/AndroidManifest.xml" -S "$W/fwstub/res" -F "$W/fwstub.apk"

# 3. Assets: the app's own, plus the page's half of the bridge protocol, taken from the npm package.
ASSETS=$W/assets
rm -rf "$ASSETS"; mkdir -p "$ASSETS"; cp -r src/main/assets/. "$ASSETS"
if [ ! -f "$W/native-bridge.js" ]; then
  (cd "$W" && npm pack --silent "$BRIDGE_JS" > npm-pack.txt && tar -xzf "$(tail -1 npm-pack.txt)" \
    --strip-components=5 package/capacitor/src/main/assets/native-bridge.js && rm "$(tail -1 npm-pack.txt)")
fi
cp "$W/native-bridge.js" "$ASSETS/"

# 4. Compile resources -> resources.ap_ and R.java for every package; the first commit's R.java files stay.
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${res[@]}" -A "$ASSETS" \
    -I "$FW" -I "$W/fwstub.apk" ${pkgs[0]+--extra-packages "$(IFS=:; echo "${pkgs[*]}")"} \
    -J "$W/r" -F "$W/resources.ap_" \
    2> >(grep -vE 'entry count inconsistent|is beyond type entryCount' >&2)
(cd "$W/r" && find . -name R.java) | while read -r r; do
  [ -f "src/main/java/$r" ] || install -D "$W/r/$r" "$GEN/$r"
done

# 5. Robolectric build-system config (binary resources mode).
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$W/resources.ap_
android_merged_assets=$PWD/$ASSETS
android_custom_package=$APP_PKG
PROPS
