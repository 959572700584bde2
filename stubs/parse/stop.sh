#!/bin/bash
# Ends the parse-server that start.sh started (its pid is in parse.pid); PostgreSQL stays (pg_ctlcluster 15 main stop).
cd "$(dirname "$0")"
[ -f parse.pid ] && kill "$(cat parse.pid)" 2>/dev/null; rm -f parse.pid
