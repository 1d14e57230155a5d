package nl.mimevia.pf.jaxb.pure;

import java.net.URL;

import javax.xml.bind.annotation.XmlElement;

public class Info {
	@XmlElement
	public String modifiedDate;
	@XmlElement
	public URL portalUrl;
}
