#!/usr/bin/env bash
# Builds the program and starts a main class with the runtime classpath, in the current directory:
#   bash scripts/run.sh [-Dname=value ...] CLASS [ARGUMENTS ...]
# DAN_DB and DAN_PGPORT (as for scripts/seed.sh) point the program at another database on localhost.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
(cd "$ROOT" && mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt \
	-Dmdep.includeScope=runtime)
URL=()
if [ -n "${DAN_DB:-}${DAN_PGPORT:-}" ]; then
	URL=("-Ddatabase.url=jdbc:postgresql://localhost:${DAN_PGPORT:-5432}/${DAN_DB:-dan}")
fi
exec java -cp "$ROOT/target/classes:$(cat "$ROOT/target/classpath.txt")" "${URL[@]}" "$@"
