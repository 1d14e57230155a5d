/*
 * Builds the remote labelled PGPRD from the pgprd.host and pgprd.path keys; the scheme is always
 * HTTPS, not configured.
 */
package nl.mimevia.pf;

import org.mokolo.commons.io.rrr.HttpRemote;
import org.mokolo.commons.io.rrr.Remote;
import org.mokolo.commons.io.rrr.Scheme;

public class PGPRDRemoteFactory {
	public static Remote makeRemote() {
		Configuration conf = Configuration.getConfiguration();
		String host = conf.getString("pgprd.host");
		String path = conf.getString("pgprd.path");
		return new HttpRemote("PGPRD",Scheme.HTTPS,host,path);
	}	
}
