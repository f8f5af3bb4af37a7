#!/bin/sh
# The start command (README): builds, then runs the app on the stand-in device (stubs/host/stubs/device),
# which reads this script's standard input. The build gets none: its exec steps would read it away.
cd "$(dirname "$0")" && mvn -B -q test-compile </dev/null && exec mvn -B -q exec:java@device
