/*
 * Bootstraps the JAX-RS application. A static initializer runs once when the class loads: it sets
 * up log4j console logging, reads the log level from the "pf" configuration, applies logging again
 * at that level, then logs the state of each scheduler job. getClasses hands the runtime the
 * resource classes, a logging filter and two status mappers.
 */
package nl.mimevia.pf.rest;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Resource;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import nl.mimevia.pf.Utils;
import nl.mimevia.pf.jaxb.pf.SchedulerJob;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.mokolo.commons.io.log4j.Log4JConfiguration;
import org.mokolo.commons.jaxrs.Status400BadRequestMapper;
import org.mokolo.commons.jaxrs.Status404NotFoundMapper;

/** Loads all other rest components */
@ApplicationPath("/")
public class RestApplication extends Application {
	private static final Logger log = Logger.getLogger(RestApplication.class);

    @Resource(lookup = "java:app/AppName")
	private String applicationName = "PF";

    /**
     * Starts at VERBOSE so that everything is logged while the configuration is still loading.
     */
    private static Log4JConfiguration.Level logLevel = Log4JConfiguration.Level.VERBOSE;

	static {
		// The first call gives working logging during configuration loading, and the second
		// applies the level that setupConfiguration read.
		setupLog4J(logLevel); 
		setupConfiguration();
		setupLog4J(logLevel); 
		
		logSchedulerJobs();		
	}

	// Resets log4j and sets up console logging at the given level
	@SuppressWarnings("deprecation")
    private static void setupLog4J(Log4JConfiguration.Level level) {
		// Resetting first removes the appenders from the earlier call, so the second setup does
		// not print every message twice.
		LogManager.resetConfiguration();
		Log4JConfiguration log4j = new Log4JConfiguration();
		log4j.addConsoleAppender(level, 1);
		log4j.addLogger("freemarker", Log4JConfiguration.Level.QUIET);
		log4j.addLogger("nl.mimevia.pf", level);
		log4j.addLogger("org.mokolo.commons", level);
		log4j.addLogger("org.eclipse.jetty", Log4JConfiguration.Level.QUIET);
		log4j.addLogger("org.quartz", Log4JConfiguration.Level.QUIET);
	}

	// Read the log level from the pf configuration
	private static void setupConfiguration() {
		try {
		    org.mokolo.commons.io.conf.Configuration c = org.mokolo.commons.io.conf.ConfigurationLoader.getConfiguration("pf");
			// A missing "log-level" key falls back to NORMAL.
			logLevel = Log4JConfiguration.Level.parse(c.getProperty("log-level", "NORMAL"));
		} catch (RuntimeException e) {
			// Runtime exceptions propagate out of the static initializer, so class loading fails,
			// while checked exceptions go to Utils.handleException.
			throw e;
		} catch (Exception t) {
			Utils.handleException(t);
		}
	}
	
	// Log scheduler jobs to give info
	@SuppressWarnings("deprecation")
    private static void logSchedulerJobs() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		for (SchedulerJob job : nl.mimevia.pf.Configuration.getConfiguration().getSchedulerJobs().values()) {
			log.info("Scheduled job: Class=" + job.className + ", running=" + job.currentlyRunning
					+ ", " + (job.fireTime!=null ? "running since=" + fmt.format(job.fireTime) + ", " : "")
					+ "next run=" + (job.nextFireTime!=null ? fmt.format(job.nextFireTime) : "none"));
		}		
	}

	public RestApplication() {
		log.info("Initializing " + applicationName);
	}

    @Override
    public Set<Class<?>> getClasses() {
    	Set<Class<?>> classes = new HashSet<>();
        classes.add(Doc.class);
        classes.add(ApplicationLoggingFilter.class);
        classes.add(Organisations.class);
        classes.add(Other.class);
        classes.add(Persons.class);
        classes.add(Series.class);        
        classes.add(Status400BadRequestMapper.class);
        classes.add(Status404NotFoundMapper.class);
        return classes;
    }
}
