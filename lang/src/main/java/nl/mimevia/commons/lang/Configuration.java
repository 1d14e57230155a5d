package nl.mimevia.commons.lang;

/**
 * Properties loaded by ConfigurationLoader, read as strings.
 */
public class Configuration extends java.util.Properties {

	private static final long serialVersionUID = 5212406213546213393L;

	/**
	 * Returns null for a missing key.
	 */
	public String getString(String key) {
		return getProperty(key);
	}

	public String getString(String key, String defaultValue) {
		return getProperty(key, defaultValue);
	}

}
