#!/bin/sh
# Stands in for the shop's web API: builds the shop stand-in (stubs/shop), makes its TLS key store and a trust store
# holding its certificate (target/shop/, password changeit), then runs it in the foreground on 127.0.0.1.
# Usage: stubs/shop/run.sh [httpPort [httpsPort]]   (defaults 80 443; SHOP_NO_RUN=1 only builds)
set -e
cd "$(dirname "$0")/../.."
GSON=${GSON:-/root/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar}
OUT=target/shop
PASS=changeit
mkdir -p "$OUT/classes"
javac -encoding UTF-8 -d "$OUT/classes" -cp "$GSON" stubs/shop/java/com/velritor/shopstub/*.java
if [ ! -f "$OUT/keystore.p12" ]; then
    rm -f "$OUT/truststore.p12"
    keytool -genkeypair -alias shop -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.shop.example" \
        -ext SAN=dns:www.shop.example,dns:shop.example,dns:www.shop-app.example,dns:www.shop-backend.example,dns:www.store.example \
        -storetype PKCS12 -keystore "$OUT/keystore.p12" -storepass "$PASS" -keypass "$PASS"
fi
if [ ! -f "$OUT/truststore.p12" ]; then
    keytool -exportcert -rfc -alias shop -keystore "$OUT/keystore.p12" -storepass "$PASS" -file "$OUT/shop.cer"
    keytool -importcert -noprompt -alias shop -file "$OUT/shop.cer" -storetype PKCS12 \
        -keystore "$OUT/truststore.p12" -storepass "$PASS"
fi
[ -n "$SHOP_NO_RUN" ] && exit 0
exec java -cp "$OUT/classes:$GSON" -Dshop.data=stubs/shop/data -Dshop.smslog="$OUT/sms.log" \
    com.velritor.shopstub.ShopServer "${1:-80}" "${2:-443}" "$OUT/keystore.p12" "$PASS"
