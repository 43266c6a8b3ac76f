#!/bin/sh
# Starts the program's private PostgreSQL cluster on 127.0.0.1 (port, database and user from
# config/CGHAnalytics.properties), creates the database, loads the schema and registers the OS
# user who runs this as a user with every privilege. The program connects over TCP with the
# configured password; this script uses the cluster's own socket. The server runs as the postgres system user
# when this runs as root. Set CYTO_PGDATA to keep the cluster elsewhere.
set -e
cd "$(dirname "$0")/.."
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
URL=$(sed -n 's/^DATABASE_URL=//p' config/CGHAnalytics.properties)
PORT=$(echo "$URL" | sed 's|.*:\([0-9]*\)/.*|\1|')
DB=$(echo "$URL" | sed 's|.*/||')
DBUSER=$(sed -n 's/^DATABASE_USER=//p' config/CGHAnalytics.properties)
DBPASS=$(sed -n 's/^DATABASE_PASSWORD=//p' config/CGHAnalytics.properties)
DATA=${CYTO_PGDATA:-/var/tmp/cyto-pgdata}
APPUSER=$(id -un)

as_server() {
    if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}
sql() {
    PGOPTIONS="-c client_min_messages=warning" psql -X -q -v ON_ERROR_STOP=1 -h "$DATA" -p "$PORT" "$@"
}

if [ ! -f "$DATA/PG_VERSION" ]; then
    mkdir -p "$DATA"
    [ "$(id -u)" = 0 ] && chown postgres "$DATA"
    as_server "$PGBIN/initdb" -D "$DATA" -U postgres --auth-local=trust --auth-host=scram-sha-256 >/dev/null
fi
if ! as_server "$PGBIN/pg_ctl" -D "$DATA" status >/dev/null 2>&1; then
    as_server "$PGBIN/pg_ctl" -D "$DATA" -l "$DATA/server.log" -w \
        -o "-p $PORT -k $DATA -c listen_addresses=127.0.0.1" start >/dev/null
fi

sql -U postgres -d postgres -v u="$DBUSER" -v p="$DBPASS" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'u', :'p')
    WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'u') \gexec
SQL
sql -U postgres -d postgres -v d="$DB" -v u="$DBUSER" <<'SQL'
SELECT format('CREATE DATABASE %I OWNER %I', :'d', :'u')
    WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'d') \gexec
SQL
sql -U "$DBUSER" -d "$DB" -f 001_telvizo/src/main/resources/schema.sql
sql -U "$DBUSER" -d "$DB" -v u="$APPUSER" <<'SQL'
INSERT INTO cyto_users (username, is_only_technician) VALUES (:'u', false) ON CONFLICT DO NOTHING;
INSERT INTO cyto_user_privileges (username, privilege)
    SELECT :'u', p FROM unnest(ARRAY['Abort/Delete Workflows', 'Change Admin Settings', 'Checkin/Checkout Records',
        'Configure Settings', 'Opening of Triage', 'Send to Partners', 'Sign Off/Unlock/Undo Checkout Records',
        'Workflow Submission']) AS p
    ON CONFLICT DO NOTHING;
SQL
echo "database $DB on 127.0.0.1:$PORT ready"
