#!/usr/bin/env bash
# Builds the app and starts one of its activities in Robolectric, then prints what its screen shows.
# usage: ./start.sh [--action ACTION] [--ms MILLIS] [--provider] [ActivityClass] [key=value ...]
# (default: the launcher, com.obmedor.benchmark.full.lite.MainActivity)
set -euo pipefail
cd "$(dirname "$0")"
action="" ms=1500 provider=false
while [ $# -gt 0 ]; do
    case "$1" in
        --action) action=$2; shift 2 ;;
        --ms) ms=$2; shift 2 ;;
        --provider) provider=true; shift ;;
        *) break ;;
    esac
done
activity=${1:-com.obmedor.benchmark.full.lite.MainActivity}
[ $# -gt 0 ] && shift
extras=$(printf '%s\n' "$@")
exec mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.activity="$activity" -Dstart.action="$action" -Dstart.ms="$ms" -Dstart.provider="$provider" -Dstart.extras="$extras"
