#!/usr/bin/env bash
# Starts the PostgreSQL server on localhost that the program and its tests use (installs it where missing)
# and creates the user and the database named in src/main/resources/dan.properties (DAN_DB names another database).
set -euo pipefail
PGBIN=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1 || true)
if [ -z "$PGBIN" ]; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
	PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
fi
DATA=${DAN_PGDATA:-/var/tmp/dan-pgdata}
PORT=${DAN_PGPORT:-5432}
DB=${DAN_DB:-dan}
if ! "$PGBIN/pg_isready" -q -h localhost -p "$PORT"; then
	mkdir -p "$DATA" && chown postgres "$DATA"
	if [ ! -f "$DATA/PG_VERSION" ]; then
		su postgres -c "$PGBIN/initdb -D $DATA -U postgres --auth-local=trust --auth-host=scram-sha-256 >/dev/null"
	fi
	su postgres -c "$PGBIN/pg_ctl -s -D $DATA -o '-p $PORT -k /tmp -c listen_addresses=localhost' -l $DATA/server.log -w start"
fi
psql_su() { su postgres -c "psql -q -h /tmp -p $PORT -v ON_ERROR_STOP=1 $*"; }
if [ -z "$(psql_su "-tAc \"SELECT 1 FROM pg_roles WHERE rolname='dan'\"")" ]; then
	psql_su "-c \"CREATE ROLE dan LOGIN PASSWORD 'dan'\""
fi
if [ -z "$(psql_su "-tAc \"SELECT 1 FROM pg_database WHERE datname='$DB'\"")" ]; then
	psql_su "-c \"CREATE DATABASE $DB OWNER dan ENCODING 'UTF8' TEMPLATE template0\""
fi
