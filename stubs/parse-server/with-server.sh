#!/bin/sh
# Runs "$@" against a local Parse Server (index.js) on a throw-away PostgreSQL cluster; exits with its code.
# Usage (from anywhere): stubs/parse-server/with-server.sh COMMAND [ARGS...]
ORIG=$(pwd)
HERE=$(cd "$(dirname "$0")" && pwd)
DATA=$HERE/../../target/parse-server
PGDIR=${PGDIR:-/tmp/backend-parse-pg}
PGPORT=55432
PGBIN=${PGBIN:-$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)}
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
pg_stop() { [ -f "$PGDIR/postmaster.pid" ] && as_pg "$PGBIN/pg_ctl" -D "$PGDIR" -m fast -w stop >/dev/null; }
srv_stop() {
	[ -f "$DATA/server.pid" ] || return 0
	pid=$(cat "$DATA/server.pid")
	grep -q index.js "/proc/$pid/cmdline" 2>/dev/null && kill "$pid" && while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
	rm -f "$DATA/server.pid"
}
cleanup() { srv_stop; pg_stop; }

# leftovers of an earlier run
cleanup; rm -rf "$PGDIR" "$DATA"
mkdir -p "$PGDIR" "$DATA" || exit 1
[ "$(id -u)" = 0 ] && chown postgres: "$PGDIR"
cd /tmp
as_pg "$PGBIN/initdb" -D "$PGDIR" -U postgres -A trust -E UTF8 --no-sync >"$DATA/initdb.log" 2>&1 || { cat "$DATA/initdb.log"; exit 1; }
trap cleanup EXIT
as_pg "$PGBIN/pg_ctl" -D "$PGDIR" -l "$PGDIR/log" -w -o "-p $PGPORT -c listen_addresses=127.0.0.1 -c unix_socket_directories=$PGDIR" start >/dev/null || { cat "$PGDIR/log"; exit 1; }
"$PGBIN/createdb" -h 127.0.0.1 -p $PGPORT -U postgres parse || exit 1

[ -d "$HERE/node_modules" ] || (cd "$HERE" && npm ci --no-audit --no-fund) || exit 1
(cd "$DATA" && PARSE_DATABASE_URI=postgres://postgres@127.0.0.1:$PGPORT/parse exec node "$HERE/index.js" >server.log 2>&1) &
echo $! >"$DATA/server.pid"
i=0
until node -e 'fetch("http://127.0.0.1:1337/parse/health").then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))'; do
	i=$((i + 1))
	if [ $i -ge 120 ] || ! kill -0 "$(cat "$DATA/server.pid")" 2>/dev/null; then echo "Parse Server did not start:"; cat "$DATA/server.log"; exit 1; fi
	sleep 0.5
done
cd "$ORIG" && "$@"
