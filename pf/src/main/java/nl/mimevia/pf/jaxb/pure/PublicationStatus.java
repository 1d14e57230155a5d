/*
 * Package-private date, read by Publication.getPublicationYear in this package.
 */
package nl.mimevia.pf.jaxb.pure;

import javax.xml.bind.annotation.XmlElement;

public class PublicationStatus {
	@XmlElement
	PublicationDate publicationDate;
}
