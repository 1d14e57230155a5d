/*
 * Holds a multi-valued map from string keys to ordered lists of string values. Values are built up
 * with add and read back per key, or as a key's first value. They can also be flattened into
 * Properties by joining each key's values with a separator.
 */
package nl.mimevia.commons.lang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Document  {

	private Map<String,List<String>> fields = new HashMap<String,List<String>>();

	public void add(String key, String value) {
		List<String> values = fields.get(key);
		if (values==null) {
			values = new ArrayList<String>();
		}
		// A list is created on a key's first add, and put stores it again either way. Duplicate
		// values are kept, in insertion order.
		values.add(value);
		fields.put(key, values);
	}
	
	public List<String> getKeys() {
		List<String> retval = new ArrayList<String>();
		for(String key: fields.keySet()) {
			retval.add(key);
		}
		return retval;
	}
	
	/**
	 * Returns null for an unknown key, and returns the stored list itself, not a copy.
	 */
	public List<String> getValues(String key) {
		return fields.get(key);
	}

	public String getFirstValue(String key) {
		List<String> values = getValues(key);
		if ((values!=null) && (values.size()>0)) {
			return values.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Example: values a then b under key k with separator "," give k=a,b. Key order follows the
	 * HashMap.
	 */
	public Properties asProperties(String separator) {
		Properties properties = new Properties();
		for(String key: getKeys()) {
			StringBuilder values = new StringBuilder();
			for(String value: getValues(key)) {
				if (values.length() > 0) {
					values.append(separator);
				}
				values.append(value);
			}
			properties.put(key,values.toString());
		}
		return properties;
	}
}
