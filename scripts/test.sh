#!/usr/bin/env bash
# Builds the program and runs all tests: installs what they need (PostgreSQL, Xvfb) where missing,
# starts PostgreSQL on localhost, prepares the test database dan_test as the README does for dan (seed, then
# DatabaseUpdate in maintenance mode), runs Maven under a virtual display (the tests use dan_test, pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v xvfb-run >/dev/null; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q xvfb xauth
fi
bash scripts/postgres.sh
PORT=${DAN_PGPORT:-5432}
su postgres -c "psql -q -h /tmp -p $PORT -c 'DROP DATABASE IF EXISTS dan_test'"
DAN_DB=dan_test bash scripts/seed.sh
WARTUNG=$(mktemp)
DAN_DB=dan_test bash scripts/run.sh -Ddan.wartungsdatei="$WARTUNG" -Dautomatic.update=true \
	dan.database.metaData.databaseCreation.DatabaseUpdate -nopause
rm -f "$WARTUNG"
xvfb-run -a mvn -B verify -Ddatabase.url="jdbc:postgresql://localhost:$PORT/dan_test"
