/*
 * Text content of an e-mail element; Person.hasMailname compares its local part.
 */
package nl.mimevia.pf.jaxb.pure;

import javax.xml.bind.annotation.XmlValue;

public class Email {
	@XmlValue
	public String value;
}
