#!/usr/bin/env bash
# Installs and starts, on loopback only, the hosts the tests need. Idempotent: run it again at will.
set -e
if ! command -v mvn >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq maven >/dev/null
fi

# --- snmpd ---
# Debian's SNMP agent on 127.0.0.1:1161, read-only community "nmatest" (full MIB view); the snmp
# client package brings snmptrap and snmpget.
if ! command -v snmpd >/dev/null || ! command -v snmptrap >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq snmpd snmp >/dev/null
fi
mkdir -p /tmp/nma-snmpd
# two extend rows whose table index (name length, name) shares its first sub-identifier
printf 'agentAddress udp:127.0.0.1:1161\nrocommunity nmatest 127.0.0.1\nsysName nma-snmpd\nextend nmaone /bin/echo one\nextend nmatwo /bin/echo two\n' >/tmp/nma-snmpd/snmpd.conf
if ! snmpget -v2c -c nmatest -t 1 -r 0 127.0.0.1:1161 1.3.6.1.2.1.1.5.0 >/dev/null 2>&1; then
	snmpd -C -c /tmp/nma-snmpd/snmpd.conf -Lf /tmp/nma-snmpd/snmpd.log -p /tmp/nma-snmpd/snmpd.pid
	for i in 1 2 3 4 5 6 7 8 9 10; do
		snmpget -v2c -c nmatest -t 1 -r 0 127.0.0.1:1161 1.3.6.1.2.1.1.5.0 >/dev/null 2>&1 && break
		sleep 1
	done
fi
