/*
 * Marshals one publication entry whose attributes give its index, encoded flag and rendering
 * style, with the rendering HTML held as text content that is escaped when marshalled.
 */
package nl.mimevia.pf.jaxb.pf;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class RestPublicationEncoded {
	@XmlAttribute
	public Integer index;
	@XmlAttribute
	public Boolean encoded;
	@XmlAttribute(name = "rendering")
	public String renderingStyle;
	@XmlValue
	public String value;

	public RestPublicationEncoded() {
		super();
	}

	public RestPublicationEncoded(int index) {
		super();
		this.index = new Integer(index);
	}
}
