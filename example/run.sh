#!/usr/bin/env bash
# Builds the mod, starts the stand-in worker on 127.0.0.1 and the example host pointed at it.
# Needs a display (a desktop, or Xvfb). The worker stops when the window is closed.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT="${PORT:-8787}"
mvn -q -B package -DskipTests
java -cp target/classes standin.StandInWorker "$PORT" &
worker=$!
trap 'kill $worker' EXIT
base="http://127.0.0.1:$PORT"
java -cp "target/classes:$(cat target/classpath.txt)" \
    -Dlog4j2.loggerContextFactory=org.apache.logging.log4j.simple.SimpleLoggerContextFactory \
    -Dbrarotro.authUrl="$base/auth" -Dbrarotro.usageUrl="$base/" \
    -Dbrarotro.chatUrl="$base/chat" -Dbrarotro.tipsUrl="$base/tips" \
    ExampleHost
