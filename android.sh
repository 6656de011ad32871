#!/usr/bin/env bash
# Unpacks the AARs that the dependency plugin copied to target/aar (classes into target/classes or
# target/test-classes), then lets Debian's aapt build the resource apk and the libraries' R classes.
set -euo pipefail
T=target; mkdir -p $T/classes $T/test-classes $T/gen $T/res
res=(); pkgs=()
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
  out=$T/classes; [[ $aar == */test/* ]] && out=$T/test-classes
  d=$T/res/$(basename "$aar" .aar); rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
  if [ -d "$d/res" ] && [ $out = $T/classes ]; then
    # aapt 1 reads neither aapt2's bare <id/> nor android:lStar (API 31)
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    res+=(-S "$d/res"); pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
  fi
done
for jar in $T/aar/main/*.jar $T/aar/test/*.jar; do
  out=$T/classes; [[ $jar == */test/* ]] && out=$T/test-classes
  unzip -qo "$jar" -d $out
done
rm -rf $T/gen/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/gen -F $T/resources.ap_
rm $T/gen/net/dramezo/installer/R.java  # the app's own R.java stays in src
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
