package nl.mimevia.commons.lang;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ConfigurationLoader {

	private static final Logger log = Logger.getLogger(ConfigurationLoader.class);

	
	/**
	 * These are bit flags; combine them with | to choose the places loadConfiguration reads.
	 */
	public static final int USE_ETC = 1;
	public static final int USE_USER_HOME = 2;
	public static final int USE_SYSTEM_PROPERTY = 4;
	public static final int USE_CURRENT_DIR = 8;
	public static final int USE_ALL =
		USE_ETC +
		USE_USER_HOME +
		USE_SYSTEM_PROPERTY +
		USE_CURRENT_DIR;


	/**
	 * Load properties, possibly from multiple and possibly multiply defined
	 * locations.
	 * @param appName	Name of application; also used as the name of the property-
	 * 					file.

	 * @return
	 * 		Properties file loaded.
	 * @throws FileNotFoundException if there is a problem in locating
	 *                               (the existing) property files
	 * @throws IOException if there is a problem in reading the property
	 *                     files
	 */
	public static Configuration getConfiguration(String appName)
		throws FileNotFoundException, IOException {
		Configuration properties = new Configuration();
		loadConfiguration(properties, appName, USE_ALL);
		return properties;
	}
	
	/**
	 * Sources load into one Properties in the fixed order below, so a key in a later file
	 * overrides the same key from an earlier one: /etc, then home, then the system property, then
	 * the current directory.
	 */
	public static void loadConfiguration(Properties properties, String appName, int places)
				throws FileNotFoundException, IOException {
		
		if ((places & USE_ETC) !=0 ) {
			parseConfigurationFileFromEtc(properties, appName);
		}
		if ((places & USE_USER_HOME) != 0) {
			parseConfigurationFileFromUserHome(properties, appName);
		}
		if ((places & USE_SYSTEM_PROPERTY) != 0) {
			parseConfigurationFileFromSystemProperty(properties, appName);
		}
		if ((places & USE_CURRENT_DIR) != 0) {
			parseConfigurationFileFromCurrentWorkingDirectory(properties, appName);
		}
	}

	/**
	 * Method that parses the property files from /etc.
	 *
	 * @throws FileNotFoundException if the property file can not be loaded
	 * @throws IOException if there is a problem in reading the property file
	 */
	private static void parseConfigurationFileFromEtc(Properties properties, String appName) throws FileNotFoundException, IOException {
		// A missing file is skipped. For example, appName "foo" reads /etc/foo.conf.
		File file = new File("/etc/" + appName + ".conf");

		if (file.exists()) {
			loadFile(properties, file);
		}
	}

	/**
	 * Method that tries to parse the property file from the user's home
	 * directory (i.e. ${HOME}/.appName/appName.conf).
	 *
	 * @throws FileNotFoundException if the property file can not be loaded
	 * @throws IOException if there is a problem in reading the property file
	 */
	private static void parseConfigurationFileFromUserHome(Properties properties, String appName) throws FileNotFoundException, IOException {
		// For example, appName "foo" with user.home "/home/u" gives /home/u/.foo/foo.conf; a
		// missing file is skipped.
		File file = new File(System.getProperty("user.home") + File.separator + "." + appName + File.separator + appName + ".conf");
		if (file.exists()) {
			loadFile(properties, file);
		}
	}

	/**
	 * Method that tries to parse the property file from the location
	 * referenced by a System Property.
	 *
	 * @throws FileNotFoundException if the property file can not be loaded
	 * @throws IOException if there is a problem in reading the property file
	 */
	private static void parseConfigurationFileFromSystemProperty(Properties properties, String appName)
		throws FileNotFoundException, IOException {
		String propertyFileName = System.getProperty(appName + ".conf");
		// An empty property counts as unset. Unlike the other sources, a set property naming a
		// missing file is an error, not a skip.
		if (propertyFileName != null && propertyFileName.length() > 0) {
			File file = new File(propertyFileName);
			if (file.exists()) {
				loadFile(properties, file);
			}
			else {
				throw new FileNotFoundException("Property " + appName + ".conf does not point to an existing file '" + file.getAbsolutePath() + "'.");
			}
		}
	}

	/**
	 * Method that tries to parse the property file from the current working
	 * directory.
	 *
	 * @throws FileNotFoundException if the property file can not be loaded
	 * @throws IOException if there is a problem in reading the property file
	 */
	private static void parseConfigurationFileFromCurrentWorkingDirectory(Properties properties, String appName) throws FileNotFoundException, IOException {
		// This is a relative path, so it resolves against the JVM's working directory.
		File file = new File(appName + ".conf");
		if (file.exists()) {
			loadFile(properties, file);
		}
	}

	/**
	 *  Load the properties from file and log the loaded file at debug level.
	 */
	private static void loadFile(Properties properties, File file) throws IOException {
		// The stream is closed even when load throws.
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			properties.load(is);
			log.debug("Properties file '" + file.getAbsolutePath() + "' loaded");
		} finally {
			if (is!=null) {is.close();}
		}
	}

}
