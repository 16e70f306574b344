#!/usr/bin/env bash
# Builds the stand-ins in stubs/, installs them in the local Maven repository (where the library's
# build finds the EagleEye stand-in), then starts the servers in the background and waits until
# each listens:
#   FTP   (FtpStandIn)  127.0.0.1:2121, user ftpuser / ftppass
#   OSS   (OssStandIn)  http://localhost:9797
#   ONS   (OnsStandIn)  name server 127.0.0.1:9876, broker 127.0.0.1:10911
# Their folders and logs are under stubs/target/; stubs/target/stubs.pids lists their processes,
# which a new run stops first.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q install
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
if [ -f target/stubs.pids ]; then kill $(cat target/stubs.pids) 2>/dev/null || true; sleep 1; fi
rm -rf target/run && mkdir -p target/run
CP="target/classes:$(cat target/classpath.txt)"
start() {
  nohup java -Dorg.slf4j.simpleLogger.defaultLogLevel=warn -cp "$CP" "com.prirotor.stubs.$1" "${@:2}" > "target/run/$1.log" 2>&1 &
  echo $! >> target/run/pids
}
start FtpStandIn 2121 target/run/ftp-home ftpuser ftppass
start OssStandIn 9797 target/run/oss-data
start OnsStandIn 9876 10911 target/run/ons-store
mv target/run/pids target/stubs.pids
for port in 2121 9797 9876 10911; do
  for i in $(seq 1 120); do
    (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && continue 2
    sleep 0.5
  done
  echo "stand-in on port $port did not start; see stubs/target/run/*.log" >&2
  exit 1
done
