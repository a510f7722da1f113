#!/usr/bin/env bash
# Ivy (the jar $1) retrieves the androidx libraries of ivy.xml, their classes go to target/classes,
# and each AAR's R.txt becomes an R class, one non-zero id a name.
set -eu
lib=target/androidx out=target/classes
java -jar "$1" -ivy ivy.xml -retrieve "$lib/[artifact]-[revision](-[classifier]).[ext]" >/dev/null
for f in $lib/*.aar; do
  unzip -p $f classes.jar > $lib/classes.jar 2>/dev/null && unzip -qo $lib/classes.jar -d $out
  p=$lib/r/$(unzip -p $f AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  mkdir -p $p && unzip -p $f R.txt > $p/R.txt 2>/dev/null || true
done
for f in $lib/*[0-9].jar; do unzip -qo $f -d $out; done
awk 'FNR == 1 { if (o) print "}}" > o; o = FILENAME; sub(/R\.txt$/, "R.java", o); p = o; t = ""
    sub(/\/R\.java$/, "", p); sub(/.*\//, "", p); print "package " p "; public final class R {" > o }
  $2 != t { if (t) print "}" > o; t = $2; print "public static final class " t " {" > o }
  { v = $4; if ($1 == "int[]") { v = $0; sub(/[^{]*/, "", v) }
    else if (t != "styleable") { if (!(t $3 in id)) id[t $3] = 2130706432 + ++n; v = id[t $3] }
    print "public static final " $1 " " $3 " = " v ";" > o }
  END { print "}}" > o }' $lib/r/*/R.txt
javac -d $out $lib/r/*/R.java
