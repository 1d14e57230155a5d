/*
 * Series name and volume; getSeries and getVolume in Publication read these.
 */
package nl.mimevia.pf.jaxb.pure;

import javax.xml.bind.annotation.XmlElement;

public class PublicationSerie {
	@XmlElement
	public String name;
	@XmlElement
	public String volume;
}
