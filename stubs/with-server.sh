#!/bin/bash
# Runs a command while the stand-in for the app's servers (stubs/server/StoreServer.java, playing
# www.store.example, app.push-sync.example and push.backend.example) listens on 127.0.0.1:443.
# Usage, from the repo root and as root (port 443): stubs/with-server.sh <command> [args...]
# Exits with the command's exit code. Keys, pid and log live in stubs/.keys/.
S=$(dirname "$0")
K=$S/.keys
mkdir -p "$K"
if [ ! -f "$K/server.p12" ]; then
    # key pair plus the same certificate as a trusted entry, so the file is also the clients' trustStore
    rm -f "$K/new.p12" "$K/server.crt"
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.store.example \
        -ext SAN=dns:www.store.example,dns:app.push-sync.example,dns:push.backend.example,ip:127.0.0.1 \
        -keystore "$K/new.p12" -storetype PKCS12 -storepass changeit -keypass changeit || exit 1
    keytool -exportcert -rfc -alias server -keystore "$K/new.p12" -storepass changeit -file "$K/server.crt" || exit 1
    keytool -importcert -noprompt -alias store-ca -file "$K/server.crt" -keystore "$K/new.p12" -storepass changeit || exit 1
    mv "$K/new.p12" "$K/server.p12"
fi
# a server left over from an earlier run still holds the port: stop it
if [ -f "$K/server.pid" ] && ps -o args= -p "$(cat "$K/server.pid")" 2>/dev/null | grep -q StoreServer; then
    kill "$(cat "$K/server.pid")"
    for i in $(seq 50); do kill -0 "$(cat "$K/server.pid")" 2>/dev/null || break; sleep 0.1; done
fi
java "$S/server/StoreServer.java" "$S/server/data.json" "$K/server.p12" changeit >"$K/server.log" 2>&1 &
PID=$!
echo $PID >"$K/server.pid"
trap 'kill $PID 2>/dev/null; wait $PID 2>/dev/null; rm -f "$K/server.pid"' EXIT
trap 'exit 130' INT TERM
for i in $(seq 600); do
    grep -q "^StoreServer listening" "$K/server.log" && break
    if ! kill -0 $PID 2>/dev/null || [ "$i" = 600 ]; then
        echo "with-server.sh: the server did not start, see $K/server.log:" >&2
        cat "$K/server.log" >&2
        exit 1
    fi
    sleep 0.1
done
"$@"
