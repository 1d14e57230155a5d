package nl.mimevia.pf;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import nl.mimevia.commons.lang.ConfigurationLoader;

/**
 * Process-wide configuration held as a lazily loaded singleton of properties.
 */
public class Configuration extends Properties {

	private static final long serialVersionUID = 3098000068482571886L;

	private static Configuration configuration = null;

	private Configuration() {
	}

	/**
	 * The next getConfiguration call builds and loads a new instance.
	 */
	public static void resetConfiguration() {
		synchronized (Configuration.class) {
			configuration = null;
		}
	}

	/**
	 * The instance is assigned before loading, so a failed load still returns it, possibly empty
	 * or partly filled.
	 */
	public static Configuration getConfiguration() {
		if (configuration == null) {
			synchronized (Configuration.class) {
				if (configuration == null) {
					try {
						configuration = new Configuration();
						ConfigurationLoader.loadConfiguration(
								configuration, "pf", 15);
					} catch (Exception e) {
						Utils.handleException(e);
						e.printStackTrace();
					}
				}
			}
		}
		return configuration;
	}

	public Map<String, String> toStringStringMap() {
		Map<String, String> map = new HashMap<String, String>();
		Set<Map.Entry<Object, Object>> entrySet = entrySet();
		for (Map.Entry<Object, Object> entry : entrySet) {
			map.put(entry.getKey().toString(), entry.getValue().toString());
		}
		return map;
	}
	
	/**
	 * Returns null if a pf.pure property is missing or the api key is not a UUID. Username and
	 * password are left null.
	 */
	public PureWSDAO buildPureWSDAO() {
		PureWSDAO dao = null;
		try {
			String host = getProperty("pf.pure.host");
			String path = getProperty("pf.pure.path");
			UUID apiKey = UUID.fromString(getProperty("pf.pure.api-key"));
			dao = new PureWSDAO(host, path, apiKey, null, null);		
		} catch (Exception e) {
			Utils.handleException(e);
			e.printStackTrace();
		}
		return dao;
	}

}
