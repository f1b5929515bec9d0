#!/bin/bash
# Starts the app: the stubs/ API server, then HomeActivity under Robolectric against it
# (src/test/java/com/peldano/StickerIslami/ui/follow/AppLauncher.java).
# Usage: bash start.sh [account id to log in with on the Following page]
set -e
cd "$(dirname "$0")"
python3 stubs/api_server.py 8080 &
trap 'kill $!' EXIT
mvn -B -q test -Dtest=AppLauncher -Dlogin.id="${1:-}"
