#!/usr/bin/env bash
# Starts the app under Robolectric, its host here, against the stand-in server (see README).
# Actions are read from standard input; with none, it shows the first screens and stops.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" io.mytag.mytagio.Start
