#!/usr/bin/env bash
# Starts the stand-ins for the office server on 127.0.0.1: the database (PostgreSQL from Debian, a
# cluster of its own on port 5433, loaded anew from stubs/office.sql) and the FTP server
# (stubs/FtpStub.java on port 21, home target/ftp). Run as root; PostgreSQL runs as postgres.
set -e
cd "$(dirname "$0")/.."
data=/tmp/complaint-db
bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
if ! su postgres -c "$bin/pg_ctl -D $data status" >/dev/null 2>&1; then
  rm -rf $data && mkdir -p $data && chown postgres $data
  su postgres -c "$bin/initdb -D $data -A trust -E UTF8" >/dev/null
  su postgres -c "$bin/pg_ctl -D $data -o '-h 127.0.0.1 -p 5433 -k /tmp' -l $data/log -w start" >/dev/null
fi
PGOPTIONS="-c client_min_messages=warning" psql -h 127.0.0.1 -p 5433 -U postgres -q -c 'drop database if exists complaint' -c 'create database complaint'
psql -h 127.0.0.1 -p 5433 -U postgres -q -v ON_ERROR_STOP=1 -d complaint -f stubs/office.sql

if ! (exec 3<>/dev/tcp/127.0.0.1/21) 2>/dev/null; then
  mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/ftp.classpath >/dev/null 2>&1
  nohup java -cp "$(cat target/ftp.classpath)" stubs/FtpStub.java target/ftp >target/ftp.log 2>&1 &
  for i in $(seq 60); do (exec 3<>/dev/tcp/127.0.0.1/21) 2>/dev/null && break; sleep 1; done
fi
(exec 3<>/dev/tcp/127.0.0.1/21) 2>/dev/null || { cat target/ftp.log; exit 1; }
