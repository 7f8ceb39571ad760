#!/usr/bin/env bash
# Packages src/main/AndroidManifest.xml and src/main/res with Debian's aapt into the resource apk that
# Robolectric loads. Every resource res/ defines is pinned to the id that R.java gives it, through a
# values/public.xml generated here from R.java; a resource that R.java does not know stops the build.
# Usage: build/aapt.sh FRAMEWORK_RES_APK OUTPUT_APK
set -euo pipefail
fw=$1; out=$2
rjava=src/main/java/paid/com/didueattherat/R.java
work=${AAPT_WORK:-target}
gen=$work/generated-res
rm -rf "$gen" "$work/aapt-r0" "$work/aapt-r"
mkdir -p "$gen/values" "$work/aapt-r0" "$work/aapt-r"

# "type name 0xid" for each int constant of an R.java
entries() {
	awk '/static final class/ { t = $5 }
		/static final int [A-Za-z0-9_]+ *= *0x/ { s = $0; sub(/.*int /, "", s); sub(/;.*/, "", s); gsub(/ /, "", s)
			split(s, a, "="); print t, a[1], a[2] }' "$1" | sort
}

# pass 1: what res/ defines
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -I "$fw" -m -J "$work/aapt-r0"
defined=$(entries "$work"/aapt-r0/paid/com/didueattherat/R.java)
known=$(entries "$rjava")
unknown=$(join -v1 <(echo "$defined" | awk '{print $1"/"$2}' | sort) <(echo "$known" | awk '{print $1"/"$2}' | sort) || true)
if [ -n "$unknown" ]; then
	echo "res/ defines resources that R.java does not have:" $unknown >&2
	exit 1
fi

# pin each defined resource to R.java's id; ids get a values declaration, which aapt needs for that
{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	join <(echo "$defined" | awk '{print $1"/"$2}' | sort) <(echo "$known" | awk '{print $1"/"$2, $3}' | sort) |
		awk '{ split($1, a, "/"); printf "\t<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", a[1], a[2], $2 }'
	echo '</resources>'
} > "$gen/values/public.xml"
{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	echo "$defined" | awk '$1 == "id" { printf "\t<item type=\"id\" name=\"%s\"/>\n", $2 }'
	echo '</resources>'
} > "$gen/values/ids.xml"

# pass 2: the apk, and the R that it really defines
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$gen" -I "$fw" \
	-m -J "$work/aapt-r" -F "$out"
moved=$(comm -23 <(entries "$work"/aapt-r/paid/com/didueattherat/R.java) <(echo "$known") || true)
if [ -n "$moved" ]; then
	echo "aapt gave ids other than R.java's:" $moved >&2
	exit 1
fi
