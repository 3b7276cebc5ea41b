#!/usr/bin/env bash
# Installs and starts, on loopback only, the hosts the tests need. Idempotent: run it again at will.
set -e
if ! command -v mvn >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq maven >/dev/null
fi

# --- ping and PostgreSQL (ping jobs, JDBC jobs) ---
# The system ping for so/NmaCollectorPingSO; PostgreSQL on 127.0.0.1:5432 with the JDBC tests'
# database nmatest (user nma, password nma): a table and a function with an OUT value.
if ! command -v ping >/dev/null || ! command -v pg_ctlcluster >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq iputils-ping postgresql >/dev/null
fi
PGV=$(ls /usr/lib/postgresql | sort -V | tail -1)
pg_lsclusters -h | grep -q "^$PGV main" || pg_createcluster "$PGV" main >/dev/null
printf "listen_addresses = '127.0.0.1'\nport = 5432\n" >"/etc/postgresql/$PGV/main/conf.d/nma.conf"
pg_lsclusters -h | grep -q "^$PGV main .* online" || pg_ctlcluster "$PGV" main start
PSQL="runuser -u postgres -- psql -q -v ON_ERROR_STOP=1"
$PSQL -tAc "SELECT 1 FROM pg_roles WHERE rolname='nma'" | grep -q 1 || $PSQL -c "CREATE ROLE nma LOGIN PASSWORD 'nma'"
$PSQL -tAc "SELECT 1 FROM pg_database WHERE datname='nmatest'" | grep -q 1 || $PSQL -c "CREATE DATABASE nmatest OWNER nma"
PGPASSWORD=nma psql -q -h 127.0.0.1 -U nma -d nmatest -v ON_ERROR_STOP=1 <<'SQL'
SET client_min_messages = warning;
CREATE TABLE IF NOT EXISTS nma_item (id integer PRIMARY KEY, name varchar(32));
INSERT INTO nma_item VALUES (1, 'alpha'), (2, 'beta') ON CONFLICT DO NOTHING;
CREATE OR REPLACE FUNCTION nma_item_count(prefix varchar, OUT total integer)
	AS $$ SELECT count(*)::integer FROM nma_item WHERE name LIKE prefix || '%' $$ LANGUAGE sql;
SQL
