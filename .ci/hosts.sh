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
# two extend rows whose table index (name length, name) shares its first sub-identifier; a v3 user
# with MD5 authentication
printf 'agentAddress udp:127.0.0.1:1161\nrocommunity nmatest 127.0.0.1\nsysName nma-snmpd\nextend nmaone /bin/echo one\nextend nmatwo /bin/echo two\ncreateUser nmav3 MD5 nmav3-auth-pw\nrouser nmav3 auth\n' >/tmp/nma-snmpd/snmpd.conf
if ! snmpget -v2c -c nmatest -t 1 -r 0 127.0.0.1:1161 1.3.6.1.2.1.1.5.0 >/dev/null 2>&1; then
	snmpd -C -c /tmp/nma-snmpd/snmpd.conf -Lf /tmp/nma-snmpd/snmpd.log -p /tmp/nma-snmpd/snmpd.pid
	for i in 1 2 3 4 5 6 7 8 9 10; do
		snmpget -v2c -c nmatest -t 1 -r 0 127.0.0.1:1161 1.3.6.1.2.1.1.5.0 >/dev/null 2>&1 && break
		sleep 1
	done
fi

# --- sshd and telnetd ---
# Debian's openssh-server on 127.0.0.1:2222 (own config, also the older algorithms ganymed-ssh2 262
# speaks) and inetutils-telnetd through inetutils-inetd on 127.0.0.1:2323, both logging in the
# test user. User, password and ports come from .ci/cli-hosts.properties, which the tests read too.
. "$(dirname "$0")/cli-hosts.properties"
if [ ! -x /usr/sbin/sshd ] || [ ! -x /usr/sbin/telnetd ] || [ ! -x /usr/sbin/inetutils-inetd ] || ! command -v lspci >/dev/null || ! command -v rpmbuild >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server inetutils-telnetd inetutils-inetd pciutils procps net-tools rpm >/dev/null
fi
id "$NMA_CLI_USER" >/dev/null 2>&1 || useradd -m -s /bin/bash "$NMA_CLI_USER"
echo "$NMA_CLI_USER:$NMA_CLI_PASSWORD" | chpasswd
# the installed-software adapters read "rpm -qa --last": one empty package in the test user's RPM database
if ! su "$NMA_CLI_USER" -c "rpm -q nma-test-software" >/dev/null 2>&1; then
	mkdir -p /tmp/nma-rpm/SPECS
	printf 'Name: nma-test-software\nVersion: 1.0\nRelease: 1\nSummary: test row\nLicense: none\nBuildArch: noarch\n%%description\nnone\n%%files\n' >/tmp/nma-rpm/SPECS/t.spec
	rpmbuild -bb --quiet --define "_topdir /tmp/nma-rpm" /tmp/nma-rpm/SPECS/t.spec
	su "$NMA_CLI_USER" -c "rpm -i --nodeps /tmp/nma-rpm/RPMS/noarch/nma-test-software-1.0-1.noarch.rpm" 2>/dev/null
fi
mkdir -p /tmp/nma-sshd /run/sshd
[ -f /tmp/nma-sshd/host_rsa ] || ssh-keygen -q -t rsa -b 2048 -N '' -f /tmp/nma-sshd/host_rsa
cat >/tmp/nma-sshd/sshd_config <<CONF
ListenAddress 127.0.0.1
Port $NMA_SSH_PORT
HostKey /tmp/nma-sshd/host_rsa
PidFile /tmp/nma-sshd/sshd.pid
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM yes
KexAlgorithms +diffie-hellman-group14-sha1,diffie-hellman-group1-sha1
HostKeyAlgorithms +ssh-rsa
PubkeyAcceptedAlgorithms +ssh-rsa
Ciphers +aes128-cbc,3des-cbc
MACs +hmac-sha1
CONF
if ! { [ -f /tmp/nma-sshd/sshd.pid ] && kill -0 "$(cat /tmp/nma-sshd/sshd.pid)" 2>/dev/null; }; then
	/usr/sbin/sshd -f /tmp/nma-sshd/sshd_config -E /tmp/nma-sshd/sshd.log
fi
# its host key in the known_hosts of the user who runs the tests, as the README has a user do
mkdir -p ~/.ssh
ssh-keygen -R "[127.0.0.1]:$NMA_SSH_PORT" >/dev/null 2>&1 || true
ssh-keyscan -p "$NMA_SSH_PORT" 127.0.0.1 2>/dev/null >>~/.ssh/known_hosts
echo "127.0.0.1:$NMA_TELNET_PORT stream tcp nowait root /usr/sbin/telnetd telnetd" >/tmp/nma-sshd/inetd.conf
if ! { [ -f /tmp/nma-sshd/inetd.pid ] && kill -0 "$(cat /tmp/nma-sshd/inetd.pid)" 2>/dev/null; }; then
	/usr/sbin/inetutils-inetd /tmp/nma-sshd/inetd.conf
	sleep 1
	pgrep -n -f "inetutils-inetd /tmp/nma-sshd/inetd.conf" >/tmp/nma-sshd/inetd.pid
fi

# --- ping and PostgreSQL (ping jobs, JDBC jobs) ---
# The system ping for so/NmaCollectorPingSO; PostgreSQL on 127.0.0.1:5432 with the JDBC tests'
# database nmatest (user nma, password nma): a table and a function with an OUT value.
if ! command -v ping >/dev/null || ! command -v pg_ctlcluster >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq iputils-ping postgresql >/dev/null
fi
PGV=$(ls /usr/lib/postgresql | sort -V | tail -1)
pg_lsclusters -h | grep -q "^$PGV main" || pg_createcluster "$PGV" main >/dev/null
PGCONF="/etc/postgresql/$PGV/main/conf.d/nma.conf"
if [ "$(cat "$PGCONF" 2>/dev/null)" != "$(printf "listen_addresses = '127.0.0.1'\nport = 5432")" ]; then
	printf "listen_addresses = '127.0.0.1'\nport = 5432\n" >"$PGCONF"
	pg_lsclusters -h | grep -q "^$PGV main .* online" && pg_ctlcluster "$PGV" main restart
fi
pg_lsclusters -h | grep -q "^$PGV main .* online" || pg_ctlcluster "$PGV" main start
PSQL="runuser -u postgres -- psql -q -v ON_ERROR_STOP=1"
$PSQL -tAc "SELECT 1 FROM pg_roles WHERE rolname='nma'" | grep -q 1 || $PSQL -c "CREATE ROLE nma LOGIN PASSWORD 'nma'"
$PSQL -tAc "SELECT 1 FROM pg_database WHERE datname='nmatest'" | grep -q 1 || $PSQL -c "CREATE DATABASE nmatest OWNER nma"
PGPASSWORD=nma psql -q -h 127.0.0.1 -U nma -d nmatest -v ON_ERROR_STOP=1 <<'SQL'
SET client_min_messages = warning;
CREATE TABLE IF NOT EXISTS nma_item (id integer PRIMARY KEY, name varchar(32));
INSERT INTO nma_item VALUES (1, 'alpha'), (2, 'beta') ON CONFLICT DO NOTHING;
CREATE OR REPLACE FUNCTION nma_item_count(prefix varchar, OUT total integer)
	AS $$ SELECT count(*)::integer FROM nma_item WHERE name LIKE prefix || '%' $$ LANGUAGE sql;
SQL
