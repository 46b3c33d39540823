#!/usr/bin/env bash
# Opens each class's main (no arguments) on $DISPLAY, six JVMs at a time, each in a fresh home and
# with no network but loopback; prints per class OK (no exception; windows=N shown), FAIL (the
# first exception thrown) or NONE (no answer in 30 s, e.g. the main called System.exit).
# Usage: DISPLAY=:N .ci/demo-sweep.sh [class...]   (default: every main under src/main/java but
# DataController's, which connects to a fixed address named in the code)
# Needs a compiled target/ (mvn test-compile) and root for unshare. Takes about 12 minutes for all.
R=$(cd "$(dirname "$0")/.." && pwd)
if [ -z "$SWEEP_NETNS" ]; then
  exec unshare -n env SWEEP_NETNS=1 bash -c 'ip link set lo up; exec "$0" "$@"' "$0" "$@"
fi
[ $# -gt 0 ] && printf '%s\n' "$@" > /tmp/sweep.$$ || grep -rlE "public static void main ?\\(" "$R/src/main/java" |
  sed "s|$R/src/main/java/||;s|\.java\$||;s|/|.|g" | grep -vE '^com.rentazo.(fa.applet.AllApplet|settingsdata.api.DataController)$' | sort > /tmp/sweep.$$
export CP="$R/target/classes:$R/target/test-classes:$(cat "$R/target/cp.txt")" H=$(mktemp -d)
javac -d "$H" "$R/.ci/DemoMain.java" || exit 1
xargs -P 6 -I{} bash -c 'd=$(mktemp -d); out=$(cd "$d" && timeout -s KILL 30 java -Duser.home="$d" \
  -Dawt.useSystemAAFontSettings=on --add-exports java.desktop/sun.swing=ALL-UNNAMED \
  --add-exports java.desktop/sun.print=ALL-UNNAMED --add-exports java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED \
  -cp "$H:$CP" DemoMain {} 2>"$d/err" </dev/null | grep -E "^(OK|FAIL) " | tail -1); echo "${out:-NONE {}}"; rm -rf "$d"' < /tmp/sweep.$$
rm -f /tmp/sweep.$$
