/*
 * Configures log4j in two passes. First it installs a quiet console setup, so logging works before
 * any configuration is read. It then replaces that setup with the final level. When the caller
 * passes NORMAL, the final level comes from the 'log-level' key of the 'pf' configuration, and
 * that key itself defaults to NORMAL.
 */
package nl.mimevia.pf;

import nl.mimevia.commons.lang.ConfigurationLoader;
import nl.mimevia.commons.lang.Log4JConfiguration;
import nl.mimevia.commons.lang.Log4JConfiguration.Level;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class PFApplication {

	private final static Logger log = Logger.getLogger(PFApplication.class);
	
	private static final String applicationName = "PF";
	
	public static void setup(Level level) {	
		setupQuietLog4J();
		log.info("Initializing "+applicationName); 
		setupLog4J( level );
	}

	/**
	 * 
	 * The default loglevel should NOT invoke an inspection of the configuration as it might not yet exist.
	 */
	private static void setupQuietLog4J() {
		LogManager.resetConfiguration();
		Log4JConfiguration log4j = new Log4JConfiguration();
		int log4jOptions = Log4JConfiguration.WITH_DATETIMESTAMP;
		log4j.addConsoleAppender(Level.QUIET, log4jOptions);
		log4j.addLoggers(Level.QUIET, new String[]{"nl.mimevia.pf","nl.mimevia.commons","org.mokolo.commons"});
	}
	
	private static void setupLog4J(Level level) {
		
		Level logLevel = level;
		// Only NORMAL consults the configuration; QUIET, VERBOSE or any other explicit level is
		// used as given.
		if (level == Level.NORMAL) {
			try {
				log.info("Load configuration to find log-level setting");
				nl.mimevia.commons.lang.Configuration configuration = ConfigurationLoader.getConfiguration("pf");
				logLevel = Level.parse( configuration.getString("log-level", "NORMAL") );
			}
			catch(RuntimeException e) {throw e;}
			catch (Exception e) { Utils.handleException(e); }
		}

		// Resetting drops the quiet appender installed earlier, so the console output is not
		// duplicated.
		LogManager.resetConfiguration();
		Log4JConfiguration log4j = new Log4JConfiguration();
		int log4jOptions = Log4JConfiguration.WITH_DATETIMESTAMP;
		// Only VERBOSE adds milliseconds to the timestamps.
		if (logLevel == Level.VERBOSE) {
			log4jOptions += Log4JConfiguration.WITH_MILLISECONDS;
		}
		log4j.addConsoleAppender(logLevel, log4jOptions);
		// The framework loggers stay quiet whatever level is chosen for the application's own
		// packages.
		log4j.addLoggers(Level.QUIET, new String[]{"freemarker","org.eclipse.jetty","org.quartz"});
		log4j.addLoggers(logLevel, new String[]{"nl.mimevia.pf","nl.mimevia.commons","org.mokolo.commons"});
	}
}
