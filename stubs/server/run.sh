#!/bin/sh
# Starts the stub server (the stand-in for the app's servers) on 127.0.0.1.
# Usage: sh stubs/server/run.sh [port]   (default 8080; 0 = any free port)
set -e
root=$(cd "$(dirname "$0")/../.." && pwd)
out="$root/build/stubs-server"
rm -rf "$out"
mkdir -p "$out"
javac -nowarn -d "$out" $(find "$root/stubs/server/java" -name '*.java')
exec java -Djava.awt.headless=true -Dstub.data="$root/stubs/server/data" -cp "$out" stubs.server.StubServer "$@"
