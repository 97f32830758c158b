#!/bin/bash
# Starts a throwaway PostgreSQL server on localhost:5432 (database nepenthes, user postgres, trust login),
# runs the command given, then stops the server and passes on the command's exit code.
set -e
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
bin=$(dirname "$(ls /usr/lib/postgresql/*/bin/postgres | sort -V | tail -1)")
data=$(mktemp -d)
as_postgres() { if [ "$(id -u)" = 0 ]; then su postgres -c "$*"; else bash -c "$*"; fi; }
stop() { as_postgres "$bin/pg_ctl -D $data/db -m fast -w stop" >/dev/null; rm -rf "$data"; }
[ "$(id -u)" = 0 ] && chown postgres "$data"
as_postgres "$bin/initdb -D $data/db -U postgres -A trust" >/dev/null
trap stop EXIT
as_postgres "$bin/pg_ctl -D $data/db -l $data/log -o '-p 5432 -k $data -c listen_addresses=localhost' -w start" >/dev/null
"$bin/createdb" -h localhost -U postgres nepenthes
"$@"
