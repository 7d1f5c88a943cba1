#!/usr/bin/env bash
# Unpacks the AARs onto the class path (jetifying the two built on the support library), then runs
# Debian's aapt over the app's and the AARs' resources: R sources and target/resources.ap_.
# Called by the pom (generate-sources) with the jetifier class path and framework-res.apk.
set -euo pipefail
jetifier_cp="$1"; framework="$2"
target=target; aars="$target/aar"
mkdir -p "$aars" "$target/classes" "$target/generated-sources/r"
if [ ! -f "$aars/.done" ] || [ "$target/aars.txt" -nt "$aars/.done" ]; then
    rm -rf "$aars"; mkdir -p "$aars/jetified"
    tr ':' '\n' < "$target/aars.txt" | while read -r aar; do
        [ -n "$aar" ] || continue
        name="$(basename "$(dirname "$(dirname "$aar")")")-$(basename "$aar" .aar)"
        case "$aar" in
            *material-dialogs*|*materialprogressbar*)
                java -cp "$jetifier_cp" build/Jetify.java "$aar" "$aars/jetified/$name.aar"
                aar="$aars/jetified/$name.aar";;
        esac
        unzip -q -o "$aar" -d "$aars/$name"
        for jar in "$aars/$name"/classes.jar "$aars/$name"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
        done
        if [ -d "$aars/$name/res" ] && [ -n "$(ls -A "$aars/$name/res")" ]; then
            # What aapt 1 cannot read: <id name=".."/>, formats on android: attrs in styleables, forward @id/ references.
            find "$aars/$name/res" -path '*values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
                -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
            find "$aars/$name/res" -path '*layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
            echo "$name" >> "$aars/with-res.txt"
        fi
    done
    touch "$aars/.done"
fi
args=(); packages=()
while read -r name; do
    args+=(-S "$aars/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars/$name/AndroidManifest.xml" | head -1)")
done < "$aars/with-res.txt"
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
