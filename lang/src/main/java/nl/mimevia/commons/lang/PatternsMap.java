/*
 * Keeps an id, a pattern and an object at the same index of three parallel lists, which only add
 * appends to. It finds the first pattern, in insertion order, that matches a record, and returns
 * that pattern's index.
 */
package nl.mimevia.commons.lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatternsMap<O> {
	
	private List<String> ids = new ArrayList<String>();
	private List<Pattern> patterns = new ArrayList<Pattern>();
	private List<O> objects = new ArrayList<O>();
	
	public void add(String id,Pattern pattern, O o) {
		ids.add(id);
		patterns.add(pattern);
		objects.add(o);
	}
	
	/**
	 * Scans linearly and returns -1 when no pattern matches, as with no entries. A -1 must be
	 * checked before calling getId, getPattern or get, which would throw on it.
	 */
	public int getIndex(Map<String,String> record) {
		int index = 0;
		boolean foundIt = false;
		while ((index < patterns.size()) && !foundIt) {
			if (patterns.get(index).matches(record)) {
				foundIt = true;
			} else {
				index++;
			}
		}
		if (foundIt) {
			return index;
		} else {
			return -1;
		}
	}
	
	public String getId(int index) {
		return ids.get(index);
	}
	
	public Pattern getPattern(int index) {
		return patterns.get(index);
	}
	
	public O get(int index) {
		return objects.get(index);
	}
}
