#!/usr/bin/env bash
# Starts the app: the shop stand-in, then the launcher activity in Robolectric; prints what the home screen shows
# and saves its picture as target/screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/setup.sh
mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false | sed -n '/^== /,/^== picture/p'
