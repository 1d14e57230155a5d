/*
 * Checked exception Getter throws when a key has no registered paths.
 */
package nl.mimevia.commons.xml;

public class KeyNotFoundException extends Exception
{
	private static final long serialVersionUID = -8442164190146223572L;

	public KeyNotFoundException(String msg)
	{
		super(msg);
	}
}
