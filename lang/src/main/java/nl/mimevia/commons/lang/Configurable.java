/*
 * Declares a setter taking a string key and value, which may throw InvalidSettingException.
 */
package nl.mimevia.commons.lang;

public interface Configurable {

	public void setProperty(String key, String value) throws InvalidSettingException;
	
}
