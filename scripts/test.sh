#!/usr/bin/env bash
# Installs what is missing, builds, and runs every test (the tests start the shop stand-in themselves).
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/setup.sh
mvn -B test
