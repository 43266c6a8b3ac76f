#!/bin/sh
# Runs ant/tasks.xml (the Ant tasks of 002_cyto on sample inputs) with Ant's own main class and the
# project's classpath, as `ant -logger com.telvizo.cyto.AntLogger -f ant/tasks.xml` would: starts
# the database, builds the program, then runs Ant. Arguments go to Maven (e.g. -o).
set -e
cd "$(dirname "$0")/.."
scripts/db.sh >/dev/null
exec mvn -B -q "$@" compile exec:exec -Dexec.executable=java \
    -Dexec.args="-Dlog4j.configuration=file:ant/log4j.properties -cp %classpath org.apache.tools.ant.Main -logger com.telvizo.cyto.AntLogger -f ant/tasks.xml"
