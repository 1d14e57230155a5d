/*
 * Matches a string by exact equality with a fixed string. A null fixed string matches anything,
 * null included, while a null value never matches a non-null string.
 */
package nl.mimevia.commons.lang;

public class EqualsMatcher implements Matcher {
	
	private String string;
	
	public EqualsMatcher(String string) {
		this.string = string;
	}

	public boolean matches(String value) {
		if (string==null) {
			return true;
		} else {
			if (value==null) {
				return false;
			} else {
				return string.equals(value); 
			}
		}
	}
	
	public String toString() {
		return "equals '"+string+"'";
	}
}
