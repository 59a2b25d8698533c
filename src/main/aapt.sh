#!/usr/bin/env bash
# Packages src/main/res with Debian's aapt2 into target/aapt/app.apk, which Robolectric reads.
# Each resource gets the id that the committed R.java gives it: a first link lists the names the
# res defines, and the second link pins them to R.java's ids as stable ids. (aapt 1 can't: it
# wants attr as the first type, and R.java has array there.)
set -euo pipefail
out=target/aapt
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out" && mkdir -p "$out"
aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link -o "$out/first.apk" -I "$framework" --manifest src/main/AndroidManifest.xml "$out/res.zip"
aapt dump resources "$out/first.apk" \
  | sed -n 's/.*spec resource 0x[0-9a-f]* \([a-z.]*\):\([a-z]*\)\/\([A-Za-z0-9_.]*\):.*/\1 \2 \3/p' > "$out/names"
awk '/static final class/ { type = $5 } /public static final int / { sub(";", "", $7); print type, $5, $7 }' \
  src/main/java/com/renvafen/andropas/R.java > "$out/ids"
awk 'NR == FNR { id[$1 " " $2] = $3; next }
     { key = $3; gsub(/\./, "_", key); key = $2 " " key
       if (!(key in id)) { print "not in R.java: " $2 "/" $3 > "/dev/stderr"; exit 1 }
       printf "%s:%s/%s = 0x%08x\n", $1, $2, $3, id[key] }' "$out/ids" "$out/names" > "$out/stable-ids.txt"
aapt2 link -o "$out/app.apk" -I "$framework" --manifest src/main/AndroidManifest.xml \
  --stable-ids "$out/stable-ids.txt" "$out/res.zip"
