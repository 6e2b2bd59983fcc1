#!/usr/bin/env bash
# Starts the program (the GUI) against PostgreSQL on localhost: starts the server, loads the seed into an empty
# database and runs DatabaseUpdate on it where that hasn't happened yet (DAN_DB names another database).
# DAN_PROGRAM=TulZZ2 starts the program TulZZ2 (DanStartTulZZ2) instead of the base program.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/seed.sh
if [ -z "$(su postgres -c "psql -h /tmp -p ${DAN_PGPORT:-5432} -d ${DAN_DB:-dan} -tAc \"SELECT 1 FROM information_schema.tables WHERE table_name = 'client_budgets'\"")" ]; then
	WARTUNG=$(mktemp)
	bash scripts/run.sh -Ddan.wartungsdatei="$WARTUNG" -Dautomatic.update=true \
		dan.database.metaData.databaseCreation.DatabaseUpdate -nopause
	rm -f "$WARTUNG"
fi
exec bash scripts/run.sh dan.application.DanStart${DAN_PROGRAM:-} "$@"
