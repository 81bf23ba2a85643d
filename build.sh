#!/bin/bash
# ./build.sh test  - builds the app and runs its tests under Robolectric
# ./build.sh start - boots the app from its launcher and writes a PNG of each screen to target/screens/
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -f libs/pom.xml package
case "${1:-test}" in
  test)  mvn -B --no-transfer-progress test ;;
  start) mvn -q -B -Pstart test ;;
  *) echo "usage: $0 test|start" >&2; exit 2 ;;
esac
