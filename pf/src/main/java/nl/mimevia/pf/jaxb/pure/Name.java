package nl.mimevia.pf.jaxb.pure;

import javax.xml.bind.annotation.XmlElement;

/**
 * Either part may be null; Publication.getAuthorsEditors shows only the parts present.
 */
public class Name {
	@XmlElement
	public String firstName;
	@XmlElement
	public String lastName;
}
