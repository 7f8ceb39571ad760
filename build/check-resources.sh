#!/usr/bin/env bash
# Fails the build when compiled code uses an R member that res/ does not define: the sources that
# maven-compiler-plugin compiled are compiled again against the R that aapt made from res/.
# Usage: build/check-resources.sh CLASSPATH
set -euo pipefail
list=target/maven-status/maven-compiler-plugin/compile/default-compile/inputFiles.lst
rm -rf target/r-check && mkdir -p target/r-check
grep -v '/paid/com/didueattherat/R\.java$' "$list" > target/r-check.lst
echo target/aapt-r/paid/com/didueattherat/R.java >> target/r-check.lst
if ! javac -nowarn -encoding UTF-8 -proc:none -implicit:none -Xmaxerrs 1000 -d target/r-check -cp "$1" \
		@target/r-check.lst > target/r-check.log 2>&1; then
	grep -A1 'error:' target/r-check.log >&2 || cat target/r-check.log >&2
	echo "compiled code uses resources that res/ does not define (see above)" >&2
	exit 1
fi
