#!/bin/bash
# Builds the app and starts the host console (a Robolectric session reading calls from standard input).
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.net=ALL-UNNAMED \
	-cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/cp.txt)" \
	org.junit.runner.JUnitCore host.Console
