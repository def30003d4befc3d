#!/bin/bash
# Starts the app as its host would: the stand-in REST server, then the app under Robolectric.
# Usage: ./start.sh [drawer item id, e.g. nav_phase_calendar]   (PORT=8089 by default)
# Writes screen.png and prints the texts on the screen.
set -e
cd "$(dirname "$0")"
port=${PORT:-8089}
log=$(mktemp)
python3 stubs/server/server.py "$port" > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for i in $(seq 50); do grep -q listening "$log" && break; sleep 0.1; done
# Robolectric's native graphics, which draw the PNG, have no Linux Arm build.
graphics=LEGACY; [ "$(uname -m)" = x86_64 ] && graphics=NATIVE
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$graphics \
    -Dmoon.server="http://127.0.0.1:$port" -Dmoon.nav="$1" -Dmoon.png="$PWD/screen.png"
echo "wrote $PWD/screen.png"
