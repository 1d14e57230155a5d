/*
 * Starts the stand-ins for the Pure web service and the PGPRD staff register, which can't be had
 * here, on the hosts and paths that a PF configuration file names.
 */
package nl.mimevia.pf.standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Usage: StandIns &lt;pf.conf&gt;. The ports come from pure.host and pgprd.host (e.g.
 * "localhost:8443"), the base paths from pure.prepath and pgprd.path, the API key from
 * pure.api-key.
 */
public class StandIns {

	public static void main(String[] args) throws IOException {
		Properties conf = new Properties();
		InputStream is = new FileInputStream(args[0]);
		try {
			conf.load(is);
		} finally {
			is.close();
		}

		String prepath = conf.getProperty("pure.prepath");
		String purePath = (prepath != null ? prepath + "/" : "") + "ws/api/521";
		PureStandIn pure = new PureStandIn(load("/pure-data.xml"), conf.getProperty("pure.api-key"));
		int purePort = pure.start(port(conf.getProperty("pure.host")), purePath);
		System.out.println("Pure stand-in on https://localhost:" + purePort + "/" + purePath + "/");

		PGPRDStandIn pgprd = new PGPRDStandIn(load("/pgprd-data.xml"));
		int pgprdPort = pgprd.start(port(conf.getProperty("pgprd.host")), conf.getProperty("pgprd.path"));
		System.out.println("PGPRD stand-in on https://localhost:" + pgprdPort + "/" + conf.getProperty("pgprd.path"));
	}

	public static org.w3c.dom.Document load(String resource) throws IOException {
		InputStream is = StandIns.class.getResourceAsStream(resource);
		try {
			return StandInServer.parse(is);
		} finally {
			is.close();
		}
	}

	private static int port(String host) {
		int colon = host.lastIndexOf(':');
		return (colon < 0) ? 443 : Integer.parseInt(host.substring(colon + 1));
	}
}
