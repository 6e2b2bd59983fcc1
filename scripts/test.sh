#!/usr/bin/env bash
# Builds the program and runs all tests: installs what they need (PostgreSQL, Xvfb) where missing,
# starts PostgreSQL on localhost, runs Maven under a virtual display.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v xvfb-run >/dev/null; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q xvfb xauth
fi
bash scripts/postgres.sh
xvfb-run -a mvn -B -q verify
