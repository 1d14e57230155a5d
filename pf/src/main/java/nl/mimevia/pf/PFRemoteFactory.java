package nl.mimevia.pf;

import org.mokolo.commons.io.rrr.HttpRemote;
import org.mokolo.commons.io.rrr.Scheme;

public class PFRemoteFactory {
	public static HttpRemote makeRemote() {
		Configuration conf = Configuration.getConfiguration();
		// Upper-casing lets "https" in the configuration match the HTTPS constant.
		Scheme scheme = Scheme.valueOf(conf.getString("scheme").toUpperCase());
		String host = conf.getString("host");
		String portS = conf.getString("port");
		Integer port = null;
		// An absent port is passed on as null. A non-numeric port throws NumberFormatException.
		if (portS != null) {
			port = Integer.valueOf(portS);
		}
		String basePath = conf.getString("base-path");
		HttpRemote remote = new HttpRemote("PF", scheme, host, port, basePath);
		return remote;
	}
	
}
