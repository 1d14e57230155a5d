/*
 * Checked exception that Getter throws when an element type name is unregistered.
 */
package nl.mimevia.commons.xml;

public class ElementTypeNotFoundException extends Exception
{
	private static final long serialVersionUID = 4178253677877653300L;

	public ElementTypeNotFoundException(String msg)
	{
		super(msg);
	}
}
