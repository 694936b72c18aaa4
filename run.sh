#!/bin/sh
# Installs what the build needs beyond Maven (Debian's aapt and android-framework-res), then
#   ./run.sh test    builds the app and runs its tests
#   ./run.sh start [-Dport=8080]   starts the server replacement and opens the app at its login screen
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  apt-get install -y aapt android-framework-res
fi
case "$1" in
  start) shift; mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false "$@" ;;
  *) mvn -B test ;;
esac
