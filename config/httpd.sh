#!/bin/bash
# Starts the HTTP server in the repository's root with config/httpd.props (arguments given here
# come after, so a second -p names another property file) and starts it again each time it exits
# asking for a restart (status 1111, which the shell sees as 87). The classes come from CLASSPATH,
# else from the Maven build: target/classes and the dependencies listed in cp.txt.
cd "$(dirname "$0")/.."
if [ -z "$CLASSPATH" ]; then
    [ -f cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=cp.txt
    export CLASSPATH="target/classes:$(cat cp.txt)"
fi
while :; do
    java com.syrorio.srv.http.httpd -p config/httpd.props -namespace config/ServerNameSpace.dbl "$@"
    rc=$?
    [ $rc = 87 ] || exit $rc
done
