#!/bin/bash
# Starts the Eclipse 4.38 IDE workbench with the plug-in: ./start-workbench.sh [WORKSPACE]
# Needs Java 17 (JDK), Maven and GTK 3; the platform comes from Maven Central into workbench/target.
set -e
ROOT=$(cd "$(dirname "$0")" && pwd)
DIR=$ROOT/workbench/target
WORKSPACE=$(realpath -m "${1:-workspace}")

# the project's bundles, then the platform into $DIR/plugins
(cd "$ROOT" && mvn -q -DskipTests install) || echo "start-workbench: project build failed" >&2
mvn -q -f "$ROOT/workbench/pom.xml" package
cd "$DIR"

# Batik and friends come as plain jars: merge them into the bundle org.apache.batik.css
if [ ! -f batik/org.apache.batik.css.jar ]; then
	rm -rf batik && mkdir -p batik/classes
	for j in plugins/batik-*.jar plugins/xmlgraphics-commons-*.jar plugins/xml-apis-ext-*.jar; do
		unzip -qo "$j" -d batik/classes
	done
	rm -rf batik/classes/META-INF
	{
		echo "Manifest-Version: 1.0"
		echo "Bundle-ManifestVersion: 2"
		echo "Bundle-SymbolicName: org.apache.batik.css"
		echo "Bundle-Version: 1.19.0"
		echo "DynamicImport-Package: *"
		echo "Export-Package: "
		(cd batik/classes && find . -name '*.class' -printf '%h\n' | sort -u | cut -c3- | tr / .) |
			sed -E '/^org\.w3c\.css\./s/$/;version=1.3.0/; /^org\.w3c\./!s/$/;version=1.19.0/; /version/!s/$/;version=1.1.0/' |
			sed -e 's/^/ /' -e '$!s/$/,/'
	} > batik/MANIFEST.MF
	jar cfm batik/org.apache.batik.css.jar batik/MANIFEST.MF -C batik/classes .
fi

# config.ini: every bundle by reference, the framework and the launcher aside
BUNDLES=
add() { BUNDLES="$BUNDLES${BUNDLES:+,}reference:file:$1$2"; }
for j in "$DIR"/plugins/*.jar; do
	unzip -p "$j" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName' || continue
	case $(basename "$j") in
	org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) ;;
	org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) add "$j" @2:start ;;
	org.eclipse.core.runtime-*) add "$j" @start ;;
	*) add "$j" ;;
	esac
done
add "$DIR/batik/org.apache.batik.css.jar"
for j in target/com.zalnono.shared.synchronization-1.0.0-SNAPSHOT.jar \
	stubs/shared/target/com.zalnono.shared-1.0.0-SNAPSHOT.jar \
	stubs/xmlsource/target/com.zalnono.shared.synchronization.xml-1.0.0-SNAPSHOT.jar; do
	if [ -f "$ROOT/$j" ]; then add "$ROOT/$j"; else echo "start-workbench: $j missing, left out" >&2; fi
done
mkdir -p configuration
cat > configuration/config.ini <<EOF
osgi.bundles=$BUNDLES
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$(ls "$DIR"/plugins/org.eclipse.osgi-*.jar)
eclipse.application=org.eclipse.ui.ide.workbench
osgi.checkConfiguration=true
EOF

exec java -jar plugins/org.eclipse.equinox.launcher-1.7.100.jar -install "$DIR" \
	-configuration "$DIR/configuration" -data "$WORKSPACE" -consoleLog
