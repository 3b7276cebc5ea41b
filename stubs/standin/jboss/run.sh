#!/usr/bin/env bash
# Stand-in for JBoss's bin/run.sh: builds the collector, then runs JBossLauncher in the foreground
# on the config folder given (default deploy/xml); JAVA_OPTS, as in JBoss, adds JVM options (-D...).
# Ctrl-C stops the services in reverse order.
set -e
cd "$(dirname "$0")/../../.."
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Djmx.invoke.getters=true --add-opens java.base/java.io=ALL-UNNAMED $JAVA_OPTS -classpath "target/classes:$(cat target/classpath.txt)" standin.jboss.JBossLauncher "${1:-deploy/xml}"
