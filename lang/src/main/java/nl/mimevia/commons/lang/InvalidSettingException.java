/*
 * Checked exception carrying only a message, declared by Configurable.setProperty.
 */
package nl.mimevia.commons.lang;

public class InvalidSettingException extends Exception {
	
	private static final long serialVersionUID = -7646630212724695617L;
	
	public InvalidSettingException(String msg) {
		super(msg);
	}

}
