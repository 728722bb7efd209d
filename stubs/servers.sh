#!/bin/bash
# Starts or stops the two servers the app talks to: prosody (XMPP, 127.0.0.1:5222, VirtualHost "lkbj") and the
# HTTP stand-in stubs/server/StubServer.java (127.0.0.1:9090). Pids, logs and data live in target/servers/.
# Usage: stubs/servers.sh start|stop|restart|status
set -e
cd "$(dirname "$0")/.."
DIR="$PWD/target/servers"
export LKBJ_SERVERS_DIR="$DIR"

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
alive() { [ -f "$DIR/$1.pid" ] && kill -0 "$(cat "$DIR/$1.pid")" 2>/dev/null; }
wait_port() { # port name pidname
    i=0
    while ! port_open "$1"; do
        i=$((i + 1))
        if [ $i -gt 300 ] || ! alive "$3"; then echo "$2 did not start; see $DIR/$3.log" >&2; tail -n 20 "$DIR/$3.log" >&2; exit 1; fi
        sleep 0.2
    done
}

start() {
    mkdir -p "$DIR"
    if ! alive prosody; then
        if port_open 5222 && [ -f /run/prosody/prosody.pid ] && kill -0 "$(cat /run/prosody/prosody.pid)" 2>/dev/null; then
            echo "stopping the distribution's prosody service, which holds port 5222"   # started by apt-get install
            service prosody stop >/dev/null 2>&1 || prosodyctl stop >/dev/null 2>&1 || true
            sleep 1
        fi
        if port_open 5222; then echo "port 5222 is taken by another process" >&2; exit 1; fi
        # fresh accounts, in step with the HTTP stand-in's in-memory store (kept when only prosody went down)
        alive stub || rm -rf "$DIR/prosody-data"
        mkdir -p "$DIR/prosody-data"
        nohup prosody --config stubs/prosody/prosody.cfg.lua -F >"$DIR/prosody.out" 2>&1 &
        echo $! >"$DIR/prosody.pid"
        wait_port 5222 prosody prosody
        echo "prosody up on 127.0.0.1:5222"
    else
        echo "prosody already running"
    fi
    if ! alive stub; then
        if port_open 9090; then echo "port 9090 is taken by another process" >&2; exit 1; fi
        if [ ! -s "$DIR/classpath.txt" ] || [ pom.xml -nt "$DIR/classpath.txt" ]; then
            mvn -q dependency:build-classpath -Dmdep.outputFile="$DIR/classpath.full.txt" >"$DIR/mvn.log" 2>&1 \
                || { echo "mvn dependency:build-classpath failed; see $DIR/mvn.log" >&2; exit 1; }
            tr ':' '\n' <"$DIR/classpath.full.txt" | grep -E '/(smack|smackx|gson)-[^/]*\.jar$' | paste -sd: - >"$DIR/classpath.txt"
        fi
        rm -rf "$DIR/files"   # the store is in memory: start with no orphaned uploads
        nohup java -cp "$(cat "$DIR/classpath.txt")" stubs/server/StubServer.java >"$DIR/stub.log" 2>&1 &
        echo $! >"$DIR/stub.pid"
        wait_port 9090 "HTTP stand-in" stub
        echo "HTTP stand-in up on 127.0.0.1:9090"
    else
        echo "HTTP stand-in already running"
    fi
}

stop() {
    for n in stub prosody; do
        if alive $n; then
            pid=$(cat "$DIR/$n.pid"); kill "$pid"
            i=0; while kill -0 "$pid" 2>/dev/null && [ $i -lt 50 ]; do sleep 0.1; i=$((i + 1)); done
            kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
            echo "$n stopped"
        fi
        rm -f "$DIR/$n.pid"
    done
}

case "$1" in
    start) start ;;
    stop) stop ;;
    restart) stop; start ;;
    status) for n in prosody stub; do if alive $n; then echo "$n running (pid $(cat "$DIR/$n.pid"))"; else echo "$n stopped"; fi; done ;;
    *) echo "usage: $0 start|stop|restart|status" >&2; exit 2 ;;
esac
