#!/bin/bash
# Stand-in TLS material for the backend stand-in server (replaces the real backend's certificate):
# makes OUTDIR/server.p12 (PKCS12 key, alias stub, password changeit, SAN = localhost and the nine
# made-up hosts) and OUTDIR/truststore.p12 (password changeit) holding its certificate.
# Usage: make-certs.sh OUTDIR. Does nothing when OUTDIR/server.p12 already exists.
set -e
out="${1:?usage: make-certs.sh OUTDIR}"
mkdir -p "$out"
if [ -f "$out/server.p12" ]; then
	exit 0
fi
rm -f "$out/truststore.p12" "$out/server.p12.tmp" "$out/stub.crt"
keytool -genkeypair -storetype PKCS12 -keystore "$out/server.p12.tmp" -storepass changeit -keypass changeit \
	-alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
	-ext "SAN=dns:localhost,dns:shop.example,dns:shop-api.example,dns:api.shop.example,dns:ppmall.example,dns:mall-api.example,dns:mall.example,dns:files.example,dns:app-server.example,dns:api.example"
keytool -exportcert -rfc -keystore "$out/server.p12.tmp" -storetype PKCS12 -storepass changeit -alias stub \
	-file "$out/stub.crt"
keytool -importcert -noprompt -storetype PKCS12 -keystore "$out/truststore.p12" -storepass changeit \
	-alias stub -file "$out/stub.crt"
mv "$out/server.p12.tmp" "$out/server.p12"
