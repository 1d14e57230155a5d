/*
 * Provider subclass of LoggingFilter, marked @Logged, whose application name is PF.
 */
package nl.mimevia.pf.rest;

import javax.ws.rs.ext.Provider;


@Provider
@Logged
public class ApplicationLoggingFilter extends LoggingFilter {

	@Override
	public String getApplicationName() {		
		return "PF";
	}

}
