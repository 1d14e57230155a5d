/*
 * Serves a JAX-RS application rooted at "/"; redirect following is turned off once for every
 * HttpURLConnection when the class loads, setup runs on each construction, and getClasses hands
 * the runtime its filter and resource classes.
 */
package nl.mimevia.pf.rest;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import nl.mimevia.pf.PFApplication;

import org.mokolo.commons.io.log4j.Log4JConfiguration;

@ApplicationPath("/")
public class RestApplication extends Application {

	static {
		// Disable automatic redirect following for all HttpURLConnections
		HttpURLConnection.setFollowRedirects(false);
	}

	public RestApplication() {
		PFApplication.setup(Log4JConfiguration.Level.NORMAL);
	}

	@Override
	public Set<Class<?>> getClasses() {
		// A fresh set is built on each call, so callers cannot alter later results.
		final Set<Class<?>> classes = new HashSet<Class<?>>();

		classes.add(ApplicationLoggingFilter.class);
		classes.add(Doc.class);
		classes.add(Organisations.class);
		classes.add(Other.class);
		classes.add(Persons.class);
		classes.add(Series.class);
		
		return classes;
	}
}
