/*
 * Builds a log4j setup in code, keeping loggers and appenders by name in two maps. Each new
 * appender is attached to every logger added so far, and each new logger gets every appender
 * already stored, so the two can be added in any order. A four-step Level maps onto log4j OFF,
 * WARN, INFO and DEBUG, both for logger levels and for appender thresholds. Appender layouts come
 * from a Log4JAppenderConfiguration, whose pattern depends on the level, the extras bit flags and
 * the optional application name.
 */
package nl.mimevia.commons.lang;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.net.SyslogAppender;

public class Log4JConfiguration {

	public enum Level {
		NONE,
		QUIET,
		NORMAL,
		VERBOSE;

		/**
		 * Accepts exact, case-sensitive constant names only; anything else, null included, yields
		 * NORMAL, so "verbose" gives NORMAL.
		 */
		public static Level parse(String s) {
			for(Level l: values()) {
				if (l.name().equals(s)) {
					return l;
				}
			}
			return NORMAL;
		}
	}

	/**
	 * Bit flags for the extras argument, combined with bitwise or; WITH_DATETIMESTAMP |
	 * WITH_MILLISECONDS is 3, and NONE means no extras.
	 */
	public static final int NONE = 0;
	public static final int WITH_DATETIMESTAMP = 1;
	public static final int WITH_MILLISECONDS = 2;

	private String applicationName = null;

	private Map<String,Logger> loggers = new HashMap<String,Logger>();
	private Map<String,AppenderSkeleton> appenders =
		new HashMap<String,AppenderSkeleton>();

	/**
	 * Per-type counters that number appender names, so the second console appender is named
	 * Stdout2. They never decrease, so a deleted appender's name is not reused.
	 */
	private int consoleAppenderCount = 0;
	private int fileAppenderCount = 0;
	private int syslogAppenderCount = 0;

	public Log4JConfiguration() {
	}

	public Log4JConfiguration(String applicationName) {
		this();
		this.applicationName = applicationName;
	}

	public void addLogger(String name, Level level) {
		Logger logger = Logger.getLogger(name);
		if (level==Level.NONE) {
			logger.setLevel(org.apache.log4j.Level.OFF);
		} else if (level==Level.QUIET) {
			logger.setLevel(org.apache.log4j.Level.WARN);
		} else if (level==Level.NORMAL) {
			logger.setLevel(org.apache.log4j.Level.INFO);
		} else {
			logger.setLevel(org.apache.log4j.Level.DEBUG);
		}
		// Attaching the stored appenders here is what lets a logger added after an appender still
		// receive that appender's output.
		for(Appender appender: appenders.values()) {
			logger.addAppender(appender);
		}
		loggers.put(name, logger);
	}

	public void addLoggers(Level level, String[] names) {
		for(String name: names) {
			addLogger(name, level);
		}
	}

	//
	//Appender handling
	//
	
	public String addConsoleAppender(Level level, int extras) {
		ConsoleAppender appender = new ConsoleAppender();
		consoleAppenderCount++;

		String name = "Stdout"+consoleAppenderCount;
		appender.setName(name);
		appender.setTarget(ConsoleAppender.SYSTEM_OUT);

		// The console appender is activated before setupAndStore sets its threshold and layout,
		// whereas file and syslog appenders are activated after it.
		appender.activateOptions();

		setupAndStore(name,appender,level,extras);
		return name;
	}

	public String addFileAppender(Level level, int extras, String fileName) {
		FileAppender appender = new FileAppender();
		fileAppenderCount++;

		String name = "File"+fileAppenderCount;
		appender.setName(name);
		appender.setFile(fileName);

		setupAndStore(name,appender,level,extras);
		// activateOptions runs after setupAndStore, so the file is opened with the threshold and
		// layout already in place.
		appender.activateOptions();
		return name;
	}

	public String addSyslogAppender(Level level, int extras,
			String syslogHost) {
		SyslogAppender appender=new SyslogAppender();
		syslogAppenderCount++;

		String name = "Syslog"+syslogAppenderCount;
		appender.setName(name);
		appender.setSyslogHost(syslogHost);
		appender.setFacility("DAEMON");

		setupAndStore(name,appender,level,extras);
		appender.activateOptions();
		return name;
	}
	
	/**
	 * An unknown name is ignored; the appender is detached from every logger added through
	 * addLogger, and closed.
	 */
	public void deleteAppender(String appenderName) {
		AppenderSkeleton appender = appenders.get(appenderName);
		if (appender != null) {
			for(Logger logger: loggers.values()) {
				logger.removeAppender(appender);
			}
			// The appender is removed from the map before it is closed, so loggers added later no
			// longer get it attached.
			appenders.remove(appenderName);
			appender.close();
		}
	}

	private void setupAndStore(String appenderName,
			AppenderSkeleton appender,
			Level level, int extras) {
		// The appender must be stored first, because updateAppenderLevelAndLayout looks it up by
		// name in this map.
		appenders.put(appenderName, appender);
		updateAppenderLevelAndLayout(appenderName,level,extras);
		for(Map.Entry<String,Logger> entry: loggers.entrySet()) {
			entry.getValue().addAppender(appender);
		}
	}

	public void updateAppenderLevelAndLayout(String name,
			Level level, int extras) {
		// An unknown name is silently ignored. The method can also be called later to change an
		// existing appender's threshold and layout.
		AppenderSkeleton appender = appenders.get(name);
		if (appender != null) {
			setAppenderLevel(appender,level);
			setAppenderLayout(appender, applicationName, level, extras);
		}
	}

	/**
	 * Uses the same Level mapping as addLogger, but sets the appender threshold instead of a
	 * logger level.
	 */
	private static void setAppenderLevel(AppenderSkeleton appender, Level level) {
		if (level==Level.NONE) {
			appender.setThreshold(org.apache.log4j.Level.OFF);
		} else if (level==Level.QUIET) {
			appender.setThreshold(org.apache.log4j.Level.WARN);
		} else if (level==Level.NORMAL) {
			appender.setThreshold(org.apache.log4j.Level.INFO);
		} else {
			appender.setThreshold(org.apache.log4j.Level.DEBUG);
		}
	}
	
	//
	//Layout handling
	//

	private static void setAppenderLayout(AppenderSkeleton appender, String applicationName,
			Level level, int extras) {
		// Only NORMAL and VERBOSE add fields: NORMAL shows the level, and VERBOSE shows the level
		// and the class. NONE and QUIET get neither.
		Log4JAppenderConfiguration configuration = new Log4JAppenderConfiguration();
		if (applicationName!=null) {
			configuration.setApplicationName(applicationName);
		}
		if (level==Level.NORMAL) {

			configuration.showLevel();

		} else if (level==Level.VERBOSE) {

			configuration.showLevel();
			configuration.showClass();

		}

		// Add some overall options.
		if ((extras & WITH_DATETIMESTAMP) != 0) {
			// Reached when bit 1 of extras is set; extras 3 sets both this and the milliseconds
			// bit.
			configuration.showDateTimestamp();
		}
		if ((extras & WITH_MILLISECONDS) != 0) {
			configuration.showMilliseconds();
		}

		// Create pattern layout and add it.
		String patternLayout = configuration.getPatternLayout();
		appender.setLayout(new PatternLayout(patternLayout));
	}

}
