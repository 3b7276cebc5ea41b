#!/usr/bin/env bash
# Stand-in for JBoss's bin/run.sh: builds the collector, then runs JBossLauncher in the foreground
# on the config folder given (default deploy/xml). Ctrl-C stops the services in reverse order.
set -e
cd "$(dirname "$0")/../../.."
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Djmx.invoke.getters=true -classpath "target/classes:$(cat target/classpath.txt)" standin.jboss.JBossLauncher "${1:-deploy/xml}"
