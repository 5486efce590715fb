#!/usr/bin/env bash
# Installs, starts and stops the jUDDI 3.1.3 registry on localhost:8080, under .juddi/.
#   ./juddi.sh start | stop | test    (test: builds and runs the tests with jUDDI up, then stops it)
set -euo pipefail
cd "$(dirname "$0")"
home=$PWD/.juddi/juddi-tomcat-3.1.3
url=http://localhost:8080/juddiv3/services

fetch() {
	mvn -q -B -N org.apache.maven.plugins:maven-dependency-plugin:3.6.1:$1 -Dartifact=$2 -DoutputDirectory=$3
}

install() {
	[ -d "$home" ] && return
	fetch unpack org.apache.juddi:juddi-tomcat:3.1.3:zip .juddi
	# APIs the web app needs that Java 17 no longer has
	for jar in javax.xml.bind:jaxb-api:2.1 javax.activation:activation:1.1.1 \
		org.apache.geronimo.specs:geronimo-ws-metadata_2.0_spec:1.1.3 \
		javax.xml.soap:saaj-api:1.3 com.sun.xml.messaging.saaj:saaj-impl:1.3.28; do
		fetch copy $jar "$home/lib"
	done
}

tomcat() {
	cd "$home"
	java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED \
		--add-opens java.base/java.io=ALL-UNNAMED -Dcatalina.home="$home" -Dcatalina.base="$home" \
		-Djava.io.tmpdir="$home/temp" -cp bin/bootstrap.jar org.apache.catalina.startup.Bootstrap "$1"
}

up() {
	curl -sf $url | grep -q security
}

start() {
	up && return
	install
	(tomcat start >"$home/logs/console.log" 2>&1 &)
	for i in $(seq 120); do
		sleep 1
		up && echo "jUDDI is up at $url" && return
	done
	echo "jUDDI did not start; see $home/logs" >&2
	return 1
}

stop() {
	up && (tomcat stop)
	return 0
}

case "${1:-}" in
start) start ;;
stop) stop ;;
test)
	up || { start; trap stop EXIT; }
	mvn -B -ntp install
	;;
*) echo "usage: $0 start|stop|test" >&2; exit 2 ;;
esac
