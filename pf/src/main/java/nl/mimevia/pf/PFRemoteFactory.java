/*
 * Builds the HTTP remote labelled PF from the scheme, host, optional port and base-path
 * configuration keys.
 */
package nl.mimevia.pf;

import org.mokolo.commons.io.rrr.HttpRemote;
import org.mokolo.commons.io.rrr.Scheme;

public class PFRemoteFactory {
	public static HttpRemote makeRemote() {
		Configuration conf = Configuration.getConfiguration();
		Scheme scheme = Scheme.valueOf(conf.getString("scheme").toUpperCase());
		String host = conf.getString("host");
		String portString = conf.getString("port");
		// A missing port key leaves port null, while a non-numeric value throws
		// NumberFormatException.
		Integer port = null;
		if (portString != null) {
			port = Integer.valueOf(portString);
		}
		String basePath = conf.getString("base-path");
		return new HttpRemote("PF", scheme, host, port, basePath);
	}
	
}
