/*
 * Year of a publication date; it stays null when the element is absent.
 */
package nl.mimevia.pf.jaxb.pure;

import javax.xml.bind.annotation.XmlElement;

public class PublicationDate {
	@XmlElement
	public Integer year;
}
