/*
 * Configures logging and registers the REST classes for a JAX-RS application served at the root
 * path. On class load it sets up console logging at the default level, reads the "purefacade"
 * configuration to choose a level, then rebuilds logging with that level.
 */
package nl.mimevia.pf.rest;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import nl.mimevia.commons.lang.ConfigurationLoader;
import nl.mimevia.commons.lang.Log4JConfiguration;
import nl.mimevia.commons.lang.Log4JConfiguration.Level;
import nl.mimevia.pf.Utils;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

@ApplicationPath("/")
public class RestApplication extends Application {
	private static final Logger log = Logger.getLogger(RestApplication.class);

	private static final String APPLICATION_NAME = "PF";
	/**
	 * Starts verbose so configuration loading is logged; replaced by the purefacade.log-level
	 * property, which defaults to NORMAL.
	 */
	private static Level logLevel = Level.VERBOSE;

	// Set up logging with the default level, load the configuration, then reapply the configured level.
	static {
		setupLog4J(logLevel);
		setupConfiguration();
		setupLog4J(logLevel);
	}
	
	private static void setupLog4J(Level level) {
		// Resetting first lets the second call replace the earlier appender instead of adding
		// another.
		LogManager.resetConfiguration();
		Log4JConfiguration log4j = new Log4JConfiguration();
		log4j.addConsoleAppender(level, Log4JConfiguration.WITH_DATETIMESTAMP);
		log4j.addLogger("nl.mimevia.commons", level);
		log4j.addLogger("nl.mimevia.pf", level);

		// Jetty is kept quiet at every configured level.
		log4j.addLogger("org.eclipse.jetty", Level.QUIET);	}
	
	private static void setupConfiguration() {
		try {
			Properties properties = new Properties();
			ConfigurationLoader.loadConfiguration(properties, "purefacade", ConfigurationLoader.USE_ALL);
			logLevel = Level.parse(properties.getProperty("purefacade.log-level", "NORMAL"));
		} catch (RuntimeException e) {
			// Unchecked exceptions propagate unchanged, while checked ones go to
			// Utils.handleException and leave logLevel unchanged.
			throw e;
		} catch (Exception e) {
			Utils.handleException(e);
		}
	}

	public RestApplication() {
		log.info("Initializing " + APPLICATION_NAME);
	}

	@Override
	public Set<Class<?>> getClasses() {
		Set<Class<?>> classes = new HashSet<Class<?>>();
		classes.add(BadRequestExceptionMapper.class);
		classes.add(Doc.class);
		classes.add(LoggingFilter.class);
		classes.add(NotFoundExceptionMapper.class);
		classes.add(Other.class);
		classes.add(Persons.class);
		classes.add(Series.class);
		return classes;
	}
}
