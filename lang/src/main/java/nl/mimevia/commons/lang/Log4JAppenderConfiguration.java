package nl.mimevia.commons.lang;

/**
 * Collects what a log line shows and turns it into a log4j PatternLayout pattern. For example, a
 * date with milliseconds, application name "PF", level and class give
 * "%d{yyyy-MM-dd HH:mm:ss,SSS} PF %-5p [%c] %m%n"; nothing asked for gives "%m%n".
 */
public class Log4JAppenderConfiguration {

	private String applicationName = null;
	private boolean level = false;
	private boolean className = false;
	private boolean dateTimestamp = false;
	private boolean milliseconds = false;

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void showLevel() {
		level = true;
	}

	public void showClass() {
		className = true;
	}

	public void showDateTimestamp() {
		dateTimestamp = true;
	}

	/**
	 * Milliseconds are shown only together with the date.
	 */
	public void showMilliseconds() {
		milliseconds = true;
	}

	public String getPatternLayout() {
		StringBuilder pattern = new StringBuilder();
		if (dateTimestamp) {
			pattern.append(milliseconds ? "%d{yyyy-MM-dd HH:mm:ss,SSS} " : "%d{yyyy-MM-dd HH:mm:ss} ");
		}
		if (applicationName != null) {
			pattern.append(applicationName).append(' ');
		}
		if (level) {
			pattern.append("%-5p ");
		}
		if (className) {
			pattern.append("[%c] ");
		}
		pattern.append("%m%n");
		return pattern.toString();
	}

}
