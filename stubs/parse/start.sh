#!/bin/bash
# The location SDK's Parse backend on loopback: parse-server (npm, pinned in package.json) on PostgreSQL 15 from
# Debian, seeded by index.js from seed.json. Installs what is missing, starts what is not running; a second call
# returns at once. Both servers listen on 127.0.0.1 only and may be left running (stop.sh ends them).
# The app reaches parse-server through the backend stand-in (IndoorCloud passes /parse/ on), so it needs no address.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PARSE_PORT:-18766}
PG=15
up() { curl -sf "http://127.0.0.1:$PORT/parse/health" >/dev/null 2>&1; }
up && exit 0
if [ ! -x /usr/lib/postgresql/$PG/bin/postgres ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql-$PG
fi
pg_lsclusters -h | grep -q "^$PG main" || pg_createcluster $PG main
pg_lsclusters -h | grep -q "^$PG main .* online" || pg_ctlcluster $PG main start
sql() { su postgres -c "psql -p \$(pg_conftool -s $PG main show port) -tAc \"$1\""; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname='parse'")" = 1 ] || sql "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname='parse'")" = 1 ] || sql "CREATE DATABASE parse OWNER parse"
export DATABASE_URI="postgres://parse:parse@127.0.0.1:$(pg_conftool -s $PG main show port)/parse"
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund -q
PARSE_PORT=$PORT nohup node index.js >parse.log 2>&1 &
for _ in $(seq 120); do up && grep -q "^seeded" parse.log && exit 0; sleep 0.5; done
cat parse.log >&2
exit 1
