/*
 * Holds matchers keyed by field name and matches a record map only when every matcher accepts the
 * record's value for its key. A key missing from the record gives its matcher null, and an empty
 * pattern matches every record.
 */
package nl.mimevia.commons.lang;

import java.util.HashMap;
import java.util.Map;

public class Pattern {

	private Map<String,Matcher> pattern = new HashMap<String,Matcher>();
	
	/**
	 * A second put for the same key replaces the earlier matcher.
	 */
	public void put(String key,Matcher matcher) {
		pattern.put(key, matcher);
	}
	
	public boolean matches(Map<String,String> record) {
		boolean retval = true;
		for(Map.Entry<String,Matcher> entry: pattern.entrySet()) {
			String key = entry.getKey();
			Matcher matcher = entry.getValue();
			String value = record.get(key);
			if (!matcher.matches(value)) {
				retval = false;
				break;
			}
		}
		return retval;
	}
}
