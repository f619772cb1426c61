#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, res/ for aapt), then makes
# R.java (app and libraries) and target/resources.ap_ with Debian's aapt.
set -e
aar=target/aar
out=${R_OUT:-target/generated-sources/r}
res=(-S src/main/res)
pkgs=()
mkdir -p target/classes "$out"
for f in "$aar"/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || python3 -m zipfile -e "$f" "$d"
  stamp=target/classes/.aar.$(basename "$d")
  if [ -f "$d/classes.jar" ] && [ ! -f "$stamp" ]; then
    python3 -m zipfile -e "$d/classes.jar" target/classes && touch "$stamp"
  fi
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -J "$out" -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "${AP_OUT:-target/resources.ap_}"
