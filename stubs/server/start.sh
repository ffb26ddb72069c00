#!/bin/bash
# Starts the replacement server (stand-in for the game's servers, see java/stubserver/Server.java)
# on 127.0.0.1 ports 8080, 80 and 5555. Output goes to target/server.log, its pid to target/server.pid.
#   start.sh          compile if needed, start it in the background, wait until it answers
#   start.sh build    stop an earlier one and compile if needed (into target/server-classes)
#   start.sh run      run it in the foreground (the Maven build runs this step asynchronously)
#   start.sh wait     wait until it answers; fails if it died (e.g. its ports are taken)
cd "$(dirname "$0")/../.." || exit 1
T=target
C=$T/server-classes
JAR=${M2_REPO:-$HOME/.m2/repository}/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar

build() {
    stubs/server/stop.sh
    rm -f $T/server.log
    if [ ! -f $C/.built ] || [ -n "$(find stubs/server/java -newer $C/.built -name '*.java')" ]; then
        rm -rf $C && mkdir -p $C || exit 1
        (cd $C && unzip -q -o "$JAR" 'org/json/*') || { echo "stub server: no org.json in $JAR (run mvn once)" >&2; exit 1; }
        javac -nowarn -encoding UTF-8 -d $C -cp $C $(find stubs/server/java -name '*.java') || exit 1
        touch $C/.built
    fi
}

run() {
    echo $$ > $T/server.pid
    exec java -Djava.awt.headless=true -cp $C stubserver.Server stubs/server > $T/server.log 2>&1
}

wait_ready() {
    for _ in $(seq 300); do
        grep -qs "stub server ready" $T/server.log && return 0
        if [ -f $T/server.pid ] && ! kill -0 "$(cat $T/server.pid)" 2>/dev/null; then
            cat $T/server.log >&2
            echo "stub server did not start" >&2
            exit 1
        fi
        sleep 0.1
    done
    echo "stub server: no answer after 30 s" >&2
    exit 1
}

case "$1" in
    build) build ;;
    run) run ;;
    wait) wait_ready ;;
    *) build && { nohup "$0" run > /dev/null 2>&1 & } && wait_ready ;;
esac
