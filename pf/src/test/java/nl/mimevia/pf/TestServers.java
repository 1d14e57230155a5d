/*
 * Shared by test classes that need the remote services. start is synchronized and guarded by
 * started: the first caller launches both servers and writes their addresses into the
 * Configuration singleton, and later callers do nothing. The other helpers build a PureWSDAO for a
 * port, a PathSegment with matrix parameters, and the text a StreamingOutput writes.
 */
package nl.mimevia.pf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.StreamingOutput;

import nl.mimevia.pf.standin.PGPRDStandIn;
import nl.mimevia.pf.standin.PureStandIn;
import nl.mimevia.pf.standin.StandIns;

/**
 * Starts the Pure and PGPRD stand-ins once, on free ports, and points the configuration at them.
 */
public class TestServers {

	/**
	 * The same key goes to PureStandIn and to the configuration, so requests built from the
	 * configuration carry the key that server expects. It must parse as a UUID.
	 */
	public static final String API_KEY = "0d6c2a51-3b1e-4c8f-9e7a-5f4d3c2b1a00";

	private static boolean started = false;

	public static synchronized void start() throws IOException {
		if (!started) {
			// Port 0 is passed, and the port returned is the one written into the host properties
			// below.
			int purePort = new PureStandIn(StandIns.load("/pure-data.xml"), API_KEY).start(0, "ws/api/521");
			int pgprdPort = new PGPRDStandIn(StandIns.load("/pgprd-data.xml")).start(0, "pgprd");
			Configuration conf = Configuration.getConfiguration();
			// Pure's host and key are set under both the pure.* and pf.pure.* names;
			// buildPureWSDAO reads the pf.pure ones.
			conf.setProperty("pure.host", "localhost:" + purePort);
			conf.setProperty("pure.api-key", API_KEY);
			conf.setProperty("pf.pure.host", "localhost:" + purePort);
			conf.setProperty("pf.pure.path", "ws/api/521");
			conf.setProperty("pf.pure.api-key", API_KEY);
			conf.setProperty("pgprd.host", "localhost:" + pgprdPort);
			conf.setProperty("pgprd.path", "pgprd");
			// Set only after both servers have started and the configuration has been written, so
			// a start that throws is tried again on the next call.
			started = true;
		}
	}

	public static PureWSDAO pureWSDAO(int port) {
		return new PureWSDAO("localhost:" + port, "ws/api/521", UUID.fromString(API_KEY), null, null);
	}

	/**
	 * A path segment with matrix parameters, given as name, value, name, value, ...
	 */
	public static PathSegment segment(final String path, String... matrix) {
		final MultivaluedMap<String, String> parameters = new MultivaluedHashMap<String, String>();
		// Values are taken in pairs. An odd count makes matrix[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < matrix.length; i += 2) {
			parameters.add(matrix[i], matrix[i + 1]);
		}
		return new PathSegment() {
			public String getPath() {
				return path;
			}

			public MultivaluedMap<String, String> getMatrixParameters() {
				return parameters;
			}
		};
	}

	public static String write(StreamingOutput output) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		output.write(os);
		// The written bytes are decoded as UTF-8.
		return new String(os.toByteArray(), "UTF-8");
	}
}
