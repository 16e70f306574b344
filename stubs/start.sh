#!/usr/bin/env bash
# Builds the stand-ins in stubs/ and installs them in the local Maven repository, where the
# library's build finds the EagleEye stand-in.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q install
