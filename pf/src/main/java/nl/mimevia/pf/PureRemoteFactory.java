/*
 * Builds the HTTPS remote labelled PURE from pure.host and a path made of the optional
 * pure.prepath followed by ws/api/521.
 */
package nl.mimevia.pf;

import org.mokolo.commons.io.rrr.HttpRemote;
import org.mokolo.commons.io.rrr.Remote;
import org.mokolo.commons.io.rrr.Scheme;

public class PureRemoteFactory {

	public static Remote makeRemote() {

		Configuration conf = Configuration.getConfiguration();

		String host = conf.getString("pure.host");
		StringBuffer path = new StringBuffer();
		String prepath = conf.getString("pure.prepath");
		// For example, prepath 'x' gives 'x/ws/api/521', and no prepath gives 'ws/api/521'.
		if (prepath != null) {
			path.append(prepath + "/");
		}
		path.append("ws/api/521");

		return new HttpRemote("PURE",Scheme.HTTPS,host,path.toString());
	}

}
