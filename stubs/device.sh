#!/usr/bin/env bash
# Starts the device stand-in (DeviceStandIn.java, not the real transmitter) behind a virtual serial
# port made by socat, so the terminal can open it. Build the project first (mvn package); run as
# root. Usage: stubs/device.sh [port link, default /dev/ttyUSB9]
set -e
link=${1:-/dev/ttyUSB9}
here=$(cd "$(dirname "$0")" && pwd)
classes="$here/../target/classes"
out=$(mktemp -d)
javac -encoding UTF-8 -nowarn -cp "$classes" -d "$out" "$here/DeviceStandIn.java"
# The class path goes in CLASSPATH, since socat reads a colon as the end of the command.
export CLASSPATH="$out:$classes"
exec socat pty,raw,echo=0,ignoreeof,link="$link" \
	EXEC:"java -Djava.awt.headless=true ctrl.DeviceStandIn $here/device-values.txt"
