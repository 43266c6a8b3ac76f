#!/bin/sh
# Builds the program and runs all its tests: starts the database, then Maven under a virtual
# display (Xvfb), since the tests open the program's windows.
set -e
cd "$(dirname "$0")/.."
scripts/db.sh
exec xvfb-run -a -s "-screen 0 1600x1000x24" mvn -B verify "$@"
