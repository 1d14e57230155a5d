/*
 * Declares a single yes-or-no test on a string value.
 */
package nl.mimevia.commons.lang;

public interface Matcher {

	public boolean matches(String value);

}
