/*
 * Configures logging and registers the JAX-RS resource and provider classes for an application
 * served from the root path. Setup runs once, in the static initializer, before any instance
 * exists: log4j is first set up at the default VERBOSE level so that configuration loading can
 * log, then the "pf" configuration supplies the real level and log4j is reset to it. Finally the
 * scheduler jobs known to the application configuration are logged.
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
import org.mokolo.commons.io.Configuration;
import org.mokolo.commons.io.ConfigurationLoader;
import org.mokolo.commons.io.Log4JConfiguration;

@ApplicationPath("/")
public class RestApplication extends Application {
    private static final Logger log = Logger.getLogger(RestApplication.class);
    
    @Resource(lookup="java:app/AppName")
    private String applicationName = "PF";
    
    /**
     * Set up before the configuration is read; replaced by the "pf.log-level" property, which
     * defaults to NORMAL.
     */
    private static Log4JConfiguration.Level logLevel = Log4JConfiguration.Level.VERBOSE;
    
    // Static Initializer
    static {
        setupLog4J(logLevel);
        setupConfiguration();
        setupLog4J(logLevel);
        logSchedulerJobs();
    }
    
    private static void setupLog4J(Log4JConfiguration.Level level) {
        //This removes all the log4j loggers:
        LogManager.resetConfiguration();
        
        // And this sets up the console appender and logger levels:
        Log4JConfiguration log4j = new Log4JConfiguration();
        log4j.addConsoleAppender(level, 1);
        log4j.addLogger("freemarker", Log4JConfiguration.Level.QUIET);
        log4j.addLogger("nl.mimevia.pf", level);
        log4j.addLogger("org.mokolo.commons", level);
        log4j.addLogger("org.eclipse.jetty", Log4JConfiguration.Level.QUIET);
        log4j.addLogger("org.quartz", Log4JConfiguration.Level.QUIET);
    }

    private static void setupConfiguration() {
        try {
            Configuration configuration = ConfigurationLoader.getConfiguration("pf");            
            logLevel = Log4JConfiguration.Level.parse(configuration.getProperty("pf.log-level","NORMAL"));
        } catch (RuntimeException e) {
            // Unchecked exceptions are rethrown unchanged and abort class initialisation. Checked
            // ones go to Utils.handleException, and logLevel then keeps its previous value.
            throw e;
        } catch (Exception e) {
            Utils.handleException(e);
        }
    }
    
    private static void logSchedulerJobs() {
        // Gives timestamps with a numeric time-zone offset such as +0100.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        for (SchedulerJob job : nl.mimevia.pf.Configuration.getConfiguration().getSchedulerJobs().values())
            log.info("Scheduled job: "
                    + "Class=" + job.className + ", "
                    + "running=" + job.currentlyRunning + ", "
                    + ((job.fireTime != null) ? "running since=" + fmt.format(job.fireTime) + ", " : "")
                    + "next run=" + ((job.nextFireTime != null) ? fmt.format(job.nextFireTime) : "none"));
    }
    
    public RestApplication() {
        log.info("Initializing "+applicationName);
    }
    
    @Override
    public Set<Class<?>> getClasses() {
        // A fresh set is built on every call, and HashSet gives no registration order.
        Set<Class<?>> classes = new HashSet<>();
        classes.add(BadRequestExceptionMapper.class);
        classes.add(Doc.class);
        classes.add(ApplicationLoggingFilter.class);
        classes.add(NotFoundExceptionMapper.class);
        classes.add(Organisations.class);
        classes.add(Other.class);
        classes.add(Persons.class);
        classes.add(Series.class);        
        return classes;
    }
}
