#!/bin/bash
# The README's start command: builds if needed, starts the stand-in servers (stubs/server) and
# runs the app from its launcher under Robolectric (AppHost). Type commands at the prompt; the
# servers' console (verification codes among it) shows on stderr and in target/*-server.log.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8089}
# the stand-in Bluetooth devices in the phone's reach (stubs/devices), by advertised name
DEVICES=${DEVICES:-QRRM-Chair-01,MPE_HJ008-02}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test.cp -Dmdep.includeScope=test >&2 </dev/null
java stubs/server/ApiServer.java "$PORT" </dev/null 2>&1 | tee target/api-server.log >&2 &
# the YK hub's broker and the hubs (YkHub.java) on the next port, with their own classpath
mvn -q -B -f stubs/server/hub-pom.xml dependency:build-classpath -Dmdep.outputFile="$PWD/target/hub.cp" >&2 </dev/null
java -cp "$(cat target/hub.cp)" stubs/server/YkHub.java "$((PORT + 1))" </dev/null 2>&1 | tee target/hub-server.log >&2 &
trap 'kill $(jobs -p) 2>/dev/null; pkill -f "stubs/server/ApiServer.java $PORT" 2>/dev/null; pkill -f "stubs/server/YkHub.java $((PORT + 1))" 2>/dev/null || true' EXIT
until grep -q listening target/api-server.log 2>/dev/null && grep -q broker target/hub-server.log 2>/dev/null; do sleep 0.2; done
java --add-opens=java.base/java.io=ALL-UNNAMED -Dbedding.server="http://127.0.0.1:$PORT" -Dbedding.devices="$DEVICES" \
  -Dbedding.port.mattress=$((PORT + 5)) \
  -Drobolectric.usePreinstrumentedJars=false \
  -Drobolectric.bindRealServices=true -Drobolectric.logging=stderr \
  -cp "target/test-classes:target/classes:$(cat target/test.cp)" org.junit.runner.JUnitCore com.meltanix.bedding.AppHost
