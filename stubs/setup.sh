# Makes the files the stub music server needs: a JVM hosts file and a self-signed key/trust store.
# Usage: bash stubs/setup.sh <dir>   ->  <dir>/hosts, <dir>/keystore.p12, <dir>/truststore.p12
set -euo pipefail
dir=${1:?usage: setup.sh <dir>}
mkdir -p "$dir"
names="music-api.gdstudio.xyz music-api.gdstudio.top music.gdstudio.xyz music.163.com p1.music.126.net localhost"
host=$(hostname)
echo "127.0.0.1 $names $host" > "$dir/hosts"
if [ ! -f "$dir/keystore.p12" ] || [ ! -f "$dir/truststore.p12" ]; then
  rm -f "$dir/keystore.p12" "$dir/truststore.p12"
  san=$(for n in $names $host; do printf 'dns:%s,' "$n"; done)ip:127.0.0.1
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 36500 -dname CN=localhost \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$dir/keystore.p12" -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias stubs -keystore "$dir/keystore.p12" -storepass changeit -file "$dir/stubs.pem"
  keytool -importcert -noprompt -alias stubs -file "$dir/stubs.pem" \
    -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass changeit
fi
