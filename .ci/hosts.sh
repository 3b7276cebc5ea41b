#!/usr/bin/env bash
# Installs and starts, on loopback only, the hosts the tests need. Idempotent: run it again at will.
set -e
if ! command -v mvn >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq maven >/dev/null
fi
