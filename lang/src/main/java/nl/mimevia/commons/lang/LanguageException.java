/*
 * Checked exception carrying only a message; Multilingual.put throws it for a language that
 * already has a value.
 */
package nl.mimevia.commons.lang;

public class LanguageException extends Exception {
	
	private static final long serialVersionUID = -7573023150803737799L;

	public LanguageException(String message) {
		super(message);
	}

}
