#!/usr/bin/env bash
# Starts a local PostgreSQL on 127.0.0.1:5432 when none answers there (installing the Debian
# package when it is missing), then makes sure the role and database of
# settings/programSettings.xml exist and hold the tables of sql/schema.sql. Run as root.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! pg_isready -q -h 127.0.0.1 -p 5432 2>/dev/null; then
    if ! ls /usr/lib/postgresql/*/bin/pg_ctl >/dev/null 2>&1; then
        apt-get update && apt-get install -y postgresql
    fi
    version=$(ls /usr/lib/postgresql | sort -V | tail -n 1)
    if ! pg_lsclusters -h | grep -q "^$version main"; then
        pg_createcluster "$version" main
    fi
    pg_ctlcluster "$version" main start || true
    for _ in $(seq 30); do
        pg_isready -q -h 127.0.0.1 -p 5432 && break
        sleep 1
    done
    pg_isready -h 127.0.0.1 -p 5432
fi

as_postgres() { runuser -u postgres -- psql -qtA -p 5432 "$@"; }
if [ "$(as_postgres -c "SELECT 1 FROM pg_roles WHERE rolname = 'pregrouper'")" != 1 ]; then
    as_postgres -c "CREATE ROLE pregrouper LOGIN PASSWORD 'pregrouper'"
fi
if [ "$(as_postgres -c "SELECT 1 FROM pg_database WHERE datname = 'pregrouper'")" != 1 ]; then
    as_postgres -c "CREATE DATABASE pregrouper OWNER pregrouper"
fi
PGOPTIONS=--client-min-messages=warning PGPASSWORD=pregrouper psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -p 5432 -U pregrouper -d pregrouper -f sql/schema.sql
