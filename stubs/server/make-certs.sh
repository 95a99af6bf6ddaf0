#!/bin/bash
# Replacement operator server (stand-in for the operator's API host): makes the test CA, the
# server certificate for *.acme.example, helpdesk.example and localhost, the server's PKCS12 key
# store, a PKCS12 trust store with the CA for JVM clients that use the platform trust (OkHttp:
# -Djavax.net.ssl.trustStore=stubs/server/truststore.p12, password operatorserver), and copies
# the CA certificate into the four res/raw names that HttpsSocketFactory trusts. Run from the
# project root only to reissue them; the generated files are committed.
set -e
dir=stubs/server
raw=src/main/res/raw
cd "$(dirname "$0")/../.."
[ -f $dir/ca.key ] || openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 10950 \
    -keyout $dir/ca.key -out $dir/ca.crt -subj "/O=Acme Test/CN=Acme Test Operator CA" \
    -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign"
openssl req -newkey rsa:2048 -nodes -sha256 -keyout /tmp/server.key -out /tmp/server.csr \
    -subj "/O=Acme Test/CN=*.acme.example"
printf 'subjectAltName=DNS:*.acme.example,DNS:helpdesk.example,DNS:localhost,IP:127.0.0.1\nbasicConstraints=CA:FALSE\nextendedKeyUsage=serverAuth\n' > /tmp/server.ext
openssl x509 -req -in /tmp/server.csr -CA $dir/ca.crt -CAkey $dir/ca.key -CAcreateserial -sha256 \
    -days 9125 -extfile /tmp/server.ext -out /tmp/server.crt
rm -f $dir/ca.srl
openssl pkcs12 -export -inkey /tmp/server.key -in /tmp/server.crt -certfile $dir/ca.crt \
    -name operator-server -passout pass:operatorserver -out $dir/server.p12
rm -f /tmp/server.key /tmp/server.csr /tmp/server.ext /tmp/server.crt
rm -f $dir/truststore.p12
keytool -importcert -noprompt -alias operator-test-ca -file $dir/ca.crt -storetype PKCS12 \
    -keystore $dir/truststore.p12 -storepass operatorserver
mkdir -p $raw
for name in circles_life_chained_ca circles_life_ca alphassl_2nd_level_ca globalsign_1st_level_ca; do
    cp $dir/ca.crt $raw/$name.crt
done
