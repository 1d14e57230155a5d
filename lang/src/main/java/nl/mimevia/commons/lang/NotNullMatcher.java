/*
 * Matches on whether a value is null: Boolean true requires non-null, false requires null, and a
 * null Boolean matches anything.
 */
package nl.mimevia.commons.lang;

public class NotNullMatcher implements Matcher {
	
	private Boolean notNull;
	
	public NotNullMatcher(Boolean notNull) {
		this.notNull = notNull;
	}

	public boolean matches(String value) {
		if (notNull==null) {
			return true;
		} else {
			boolean valueNotNull = false;
			if (value != null) {
				valueNotNull = true;
			}
			return (valueNotNull == notNull.booleanValue());
		}
	}

	public String toString() {
		return "notNull "+notNull;
	}

}
