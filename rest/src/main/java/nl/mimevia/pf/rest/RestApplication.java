/*
 * A JAX-RS application rooted at "/" that, when constructed, sets up the application with normal
 * logging and starts the configured scheduler, then gives the runtime a fixed set of resource and
 * filter classes. A static block turns off redirect following for HttpURLConnection before any
 * instance exists.
 */
package nl.mimevia.pf.rest;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import nl.mimevia.pf.Configuration;
import nl.mimevia.pf.PFApplication;

import nl.mimevia.commons.lang.Log4JConfiguration;

@ApplicationPath("/")
public class RestApplication extends Application
{
	static {
		// This static setting applies JVM-wide to connections created afterwards, so 3xx responses
		// come back to the caller instead of being followed.
		HttpURLConnection.setFollowRedirects(false);
	}

	public RestApplication()
    {
        PFApplication.setup(Log4JConfiguration.Level.NORMAL);
        Configuration.getConfiguration().setupScheduler();
    }

    public Set<Class<?>> getClasses()
    {
        // A new set is built on every call, so callers can change it without affecting later
        // calls.
        Set<Class<?>> classes = new HashSet<Class<?>>();

        classes.add(nl.mimevia.pf.rest.ApplicationLoggingFilter.class);
		classes.add(Admin.class);
		classes.add(Doc.class);
		classes.add(Organisations.class);
		classes.add(Other.class);
		classes.add(Persons.class);
		classes.add(Publishers.class);
		classes.add(Redirects.class);
		classes.add(Series.class);
		classes.add(Tests.class);
		classes.add(Theses.class);

        return classes;
    }
}
