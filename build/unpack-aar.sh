#!/usr/bin/env bash
# Opens each AAR in $1 into a folder of its name and unpacks its classes (classes.jar, libs/*.jar) into $2.
set -e
cd "$1" 2>/dev/null || exit 0
for aar in *.aar; do
    [ -f "$aar" ] || continue
    dir="$1/${aar%.aar}"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$1/$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "$jar" && rm -rf META-INF)
    done
done
exit 0
