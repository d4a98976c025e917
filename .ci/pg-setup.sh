#!/bin/bash
# Run as root on a Debian machine: installs PostgreSQL from Debian's packages if it is missing,
# starts a cluster of its own on 127.0.0.1 (port PGPORT, default 55432, data under PGDIR), creates
# the server's role silver (password silver) and a fresh database silvermaster, loads the server's
# schema into it and prints the environment lines for the tests:
#     eval "$(bash .ci/pg-setup.sh)"
# Everything else it prints goes to standard error.
set -e
cd "$(dirname "$0")/.."
PGPORT=${PGPORT:-55432}
PGDIR=${PGDIR:-/tmp/syrorio-pg}
if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
    apt-get update -q >&2
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql >&2
fi
BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
mkdir -p "$PGDIR"
chown postgres "$PGDIR"
if [ ! -f "$PGDIR/data/PG_VERSION" ]; then
    su postgres -c "$BIN/initdb -D $PGDIR/data -U postgres --auth-local=trust --auth-host=scram-sha-256" >&2
fi
if ! "$BIN/pg_isready" -q -h "$PGDIR" -p "$PGPORT"; then
    su postgres -c "$BIN/pg_ctl -D $PGDIR/data -l $PGDIR/log -w start \
        -o '-p $PGPORT -k $PGDIR -c listen_addresses=127.0.0.1'" >&2
fi
psql() { "$BIN/psql" -X -q -v ON_ERROR_STOP=1 -h "$PGDIR" -p "$PGPORT" "$@" >&2; }
psql -U postgres -d postgres -c "DROP DATABASE IF EXISTS silvermaster WITH (FORCE)"
psql -U postgres -d postgres -c "DROP ROLE IF EXISTS silver"
psql -U postgres -d postgres -c "CREATE ROLE silver LOGIN PASSWORD 'silver'"
psql -U postgres -d postgres -c "CREATE DATABASE silvermaster OWNER silver"
psql -U silver -d silvermaster -f src/main/resources/com/syrorio/srv/ambry/schema.sql
echo "export SYRORIO_TEST_DB='jdbc:postgresql://127.0.0.1:$PGPORT/silvermaster?user=silver&password=silver'"
echo "export SYRORIO_TEST_DB_USER=silver"
echo "export SYRORIO_TEST_DB_PASSWORD=silver"
