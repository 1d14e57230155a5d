/*
 * Checks Log4JConfiguration.Level parsing and the console layout pattern that a level and a flag
 * set produce. The pattern helper registers a logger and a console appender, then reads the
 * conversion pattern back from log4j itself, so the test covers what log4j actually received.
 */
package nl.mimevia.commons.lang;

import static org.junit.Assert.assertEquals;

import nl.mimevia.commons.lang.Log4JConfiguration.Level;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.Test;

public class Log4JConfigurationTest {

	private static String pattern(String applicationName, Level level, int extras) {
		Log4JConfiguration log4j = new Log4JConfiguration(applicationName);
		// The name joins level, flags and application name, so each call gets its own logger.
		// QUIET with NONE and "PF" gives test.QUIET0PF, which is checked at the end.
		String logger = "test." + level + extras + applicationName;
		log4j.addLoggers(level, new String[] { logger });
		String appender = log4j.addConsoleAppender(level, extras);
		PatternLayout layout = (PatternLayout) Logger.getLogger(logger).getAppender(appender).getLayout();
		return layout.getConversionPattern();
	}

	@Test
	public void theLevelIsParsedExactlyWithNormalAsFallback() {
		assertEquals(Level.VERBOSE, Level.parse("VERBOSE"));
		// Parsing is case-sensitive: lower case and null both fall back to NORMAL.
		assertEquals(Level.NORMAL, Level.parse("verbose"));
		assertEquals(Level.NORMAL, Level.parse(null));
	}

	@Test
	public void thePatternShowsWhatTheLevelAndExtrasAskFor() {
		// QUIET shows neither date nor level, NORMAL adds the level, and VERBOSE also adds the
		// class.
		assertEquals("PF %m%n", pattern("PF", Level.QUIET, Log4JConfiguration.NONE));
		assertEquals("%d{yyyy-MM-dd HH:mm:ss} %-5p %m%n", pattern(null, Level.NORMAL, Log4JConfiguration.WITH_DATETIMESTAMP));
		assertEquals("%d{yyyy-MM-dd HH:mm:ss,SSS} PF %-5p [%c] %m%n",
				pattern("PF", Level.VERBOSE, Log4JConfiguration.WITH_DATETIMESTAMP | Log4JConfiguration.WITH_MILLISECONDS));
		assertEquals(org.apache.log4j.Level.WARN, Logger.getLogger("test.QUIET0PF").getLevel());
	}
}
