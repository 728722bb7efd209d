#!/bin/bash
# The project's commands:
#   bash run.sh test    build, start prosody and the HTTP stand-in, run every test, stop the servers
#   bash run.sh start   build, start the servers, launch the app as a phone would (under Robolectric),
#                       print the texts on screen and write target/start/screen.png
set -e
cd "$(dirname "$0")"
need=""
command -v aapt >/dev/null || need="$need aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
command -v prosody >/dev/null || need="$need prosody"
command -v apksigner >/dev/null || need="$need apksigner"
if [ -n "$need" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi
mvn -B -q test-compile
bash stubs/servers.sh start
trap 'bash stubs/servers.sh stop' EXIT
case "${1:-test}" in
  test)  mvn -B test ;;
  start) # a user publishes two posts, so the feed has something to show
         u=$(curl -s 'http://127.0.0.1:9090/plugins/userService/userservice?type=add&password=secret1' | sed 's/.*"username":"\([^"]*\)".*/\1/')
         for text in "第一条晒图" "第二条晒图"; do
           curl -s -o /dev/null -F type=addBask -F username="$u" -F content="$text" -F tag=1 \
             -F img0=@src/main/res/mipmap-xhdpi/bask_logo.png 'http://127.0.0.1:9090/plugins/bask/baskServlet'
         done
         mvn -B -q surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
         cat target/start/screen.txt ;;
  *) echo "usage: bash run.sh test|start"; exit 2 ;;
esac
