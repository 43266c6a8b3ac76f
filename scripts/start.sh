#!/bin/sh
# Starts the program: the database, then the program itself, built if needed, from the project root.
set -e
cd "$(dirname "$0")/.."
scripts/db.sh
exec mvn -B -q compile exec:java
