#!/bin/bash
# Stops the replacement server that start.sh started (its pid is in target/server.pid).
cd "$(dirname "$0")/../.." || exit 1
P=target/server.pid
if [ -f $P ]; then
    pid=$(cat $P)
    if grep -qas stubserver.Server /proc/"$pid"/cmdline; then
        kill "$pid"
        while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
    fi
    rm -f $P
fi
