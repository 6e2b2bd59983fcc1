#!/usr/bin/env bash
# Loads the seed (src/main/resources/dan/database/seed.sql: two Mandanten, the administrator ADMIN, the version rows
# and the few tables DatabaseUpdate reads before it runs) into the database dan (DAN_DB names another) when that
# holds no table yet. Starts PostgreSQL first (scripts/postgres.sh). The tables belong to the user dan.
# Then run DatabaseUpdate.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/postgres.sh
PORT=${DAN_PGPORT:-5432}
DB=${DAN_DB:-dan}
psql_dan() { su postgres -c "psql -q -h /tmp -p $PORT -v ON_ERROR_STOP=1 -d $DB $*"; }
if [ -z "$(psql_dan "-tAc \"SELECT 1 FROM information_schema.tables WHERE table_schema = 'public' LIMIT 1\"")" ]; then
	{ echo "SET ROLE dan;"; cat src/main/resources/dan/database/seed.sql; } | psql_dan "-1"
	echo "Seed loaded into database $DB."
fi
