#!/usr/bin/env bash
# Makes the host stand-in's sample certificates (run once; the results are committed):
# server.p12 (localhost), trust.p12 (the server's and the clients' certificates), and for each
# client a .p12 and a .pem (certificate and key, for curl). Password: changeit. Validity: 100 years.
set -euo pipefail
cd "$(dirname "$0")"
rm -f ./*.p12 ./*.pem
key() { keytool -genkeypair -keyalg EC -validity 36500 -storetype PKCS12 -storepass changeit -alias "$1" -keystore "$1.p12" -dname "$2" "${@:3}"; }
key server "CN=localhost, O=snappy" -ext san=dns:localhost,ip:127.0.0.1
for c in "idcard|CN=zhangsan, OU=110105198001010011, O=snappy" "key|CN=admin K93x, O=snappy" \
	"badkey|CN=lisi BADKEY, O=snappy" "plain|CN=wangwu, O=snappy"; do
	key "${c%%|*}" "${c#*|}"
done
for c in server idcard key badkey plain; do
	keytool -exportcert -rfc -alias $c -keystore $c.p12 -storepass changeit > $c.crt
	keytool -importcert -noprompt -alias $c -file $c.crt -keystore trust.p12 -storetype PKCS12 -storepass changeit
	[ $c = server ] || openssl pkcs12 -in $c.p12 -passin pass:changeit -nodes | sed -n '/BEGIN/,/END/p' > $c.pem
done
mv server.crt server.pem && rm -f ./*.crt
