#!/usr/bin/env bash
# Starts stubs/backend.py, then opens the app in its host, Robolectric (StartApp), and stops the backend.
# Usage: bash start.sh [Home|Wallet|"Team Status"|"Earn More"|Support|FAQ|About]
set -eu
cd "$(dirname "$0")"
python3 stubs/backend.py &
backend=$!
trap 'kill $backend' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dscreen="${1:-Home}"
