#!/bin/sh
# Starts the database the programs talk to: Debian's MariaDB server (MySQL-compatible) on
# localhost:3306, root's password "root" beside socket login, and the schema of db/schema.sql.
# Running it again does no harm.
set -e
cd "$(dirname "$0")"
if ! command -v mysqld_safe >/dev/null; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld
	mysqld_safe >/dev/null 2>&1 &
	for i in $(seq 60); do
		mariadb-admin ping >/dev/null 2>&1 && break
		sleep 1
	done
fi
mariadb -e "ALTER USER 'root'@'localhost' IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('root')"
mariadb < schema.sql
echo "MariaDB is up on localhost:3306"
