#!/bin/bash
# Starts the app on the phone stand-in (stubs/phone/Phone.java), with the replacement server.
# Usage: stubs/run-app.sh [commands-file]   (no file: commands from stdin)
set -euo pipefail
cd "$(dirname "$0")/.."
commands=()
[ $# -gt 0 ] && commands=("$(realpath "$1")")
if [ ! -f target/test-classes/Phone.class ] || [ -n "$(find src stubs pom.xml -newer target/test-classes/Phone.class -print -quit)" ] \
	|| [ ! -f target/test.classpath ]; then
	mvn -q -B -o test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath </dev/null \
		|| mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath </dev/null
fi
stubs/server/start.sh
trap 'stubs/server/stop.sh 2>/dev/null || true' EXIT
java --add-opens java.base/java.io=ALL-UNNAMED -Djava.security.manager=allow -Djdk.net.hosts.file=stubs/hosts -Djava.security.properties=stubs/phone/phone.security -Drobolectric.usePreinstrumentedJars=false -Dphone.gallery="${PHONE_GALLERY:-}" \
	-cp "target/test-classes:target/classes:$(cat target/test.classpath)" Phone "${commands[@]}"
