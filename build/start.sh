#!/usr/bin/env bash
# Starts the app under Robolectric (cn.pelmeno.start.AppLauncher): screens in target/screens.
# -Dstart.consent=refuse taps "refuse" on the consent sheet instead of "agree".
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false "$@"
