#!/usr/bin/env bash
# Installs what is missing (Debian's packages), starts MariaDB with the schema, RabbitMQ with the user,
# the exchange and the queue, and the stand-ins of this folder. Running it again does no harm.
set -e
cd "$(dirname "$0")/.."

missing=""
for package in mariadb-server rabbitmq-server iso-codes amqp-tools openssl; do
    dpkg -s "$package" >/dev/null 2>&1 || missing="$missing $package"
done
if [ -n "$missing" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi

service mariadb start >/dev/null
mariadb -e "CREATE DATABASE IF NOT EXISTS facturatie;
    CREATE USER IF NOT EXISTS 'facturatie'@'localhost' IDENTIFIED BY 'facturatie';
    GRANT ALL ON facturatie.* TO 'facturatie'@'localhost';"
mariadb facturatie < src/main/resources/schema.sql

service rabbitmq-server start >/dev/null
rabbitmqctl -q await_startup
rabbitmq-plugins -q enable rabbitmq_management >/dev/null  # rabbitmqadmin talks to it
rabbitmqctl -q add_user Facturatie '<RABBITMQ_PASSWORD>' 2>/dev/null || true
rabbitmqctl -q set_permissions -p / Facturatie '.*' '.*' '.*'
until rabbitmqadmin -q list exchanges >/dev/null 2>&1; do sleep 1; done
rabbitmqadmin -q declare exchange name=rabbitexchange type=fanout durable=true
rabbitmqadmin -q declare queue name=facturatie-queue durable=true

out=/var/tmp/facturatie-stubs  # the stand-ins' output and data, wherever they were started from
mkdir -p $out
[ -f $out/cert.pem ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
    -keyout $out/key.pem -out $out/cert.pem 2>/dev/null
listening() { (exec 3<>"/dev/tcp/localhost/$1") 2>/dev/null; }
start() {  # port, stand-in, its arguments
    listening "$1" || (cd stubs && exec nohup python3 -u "$2.py" "${@:3}" > "$out/$2.log" 2>&1 &)
}
start 8443 ninja $out/cert.pem $out/key.pem $out/ninja.json
start 8010 uuidmaster
start 8020 countries
for port in 8443 8010 8020; do
    for try in $(seq 50); do listening $port && break; sleep 0.2; done
    listening $port || { echo "the stand-in on port $port did not start" >&2; exit 1; }
done
echo "MariaDB, RabbitMQ and the stand-ins are running"
