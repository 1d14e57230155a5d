/*
 * One publication entry with index, encoded flag and rendering style attributes, carrying the
 * rendering as a nested div element instead of text.
 */
package nl.mimevia.pf.jaxb.pf;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class RestPublicationUnencoded {
	@XmlAttribute
	public Integer index;
	@XmlAttribute
	public Boolean encoded;
	@XmlAttribute(name = "rendering")
	public String renderingStyle;
	@XmlElement
	public Div div;

	public RestPublicationUnencoded() {
		super();
	}

	public RestPublicationUnencoded(int index) {
		super();
		this.index = new Integer(index);
	}
}
