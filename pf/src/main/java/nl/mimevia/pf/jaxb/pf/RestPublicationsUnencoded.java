/*
 * Publications wrapper with count, window-offset and window-size attributes, then one unencoded
 * publication element per list item, kept in list order.
 */
package nl.mimevia.pf.jaxb.pf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class RestPublicationsUnencoded {
	@XmlAttribute
	Integer count;
	@XmlAttribute(name = "window-offset")
	Integer offset;
	@XmlAttribute(name = "window-size")
	Integer size;
	
	@XmlElement(name = "publication", namespace = "http://www.tilburguniversity.edu/namespaces/purefacade")
	public List<RestPublicationUnencoded> list = new ArrayList<RestPublicationUnencoded>();

	public RestPublicationsUnencoded() {
		super();
	}

}
