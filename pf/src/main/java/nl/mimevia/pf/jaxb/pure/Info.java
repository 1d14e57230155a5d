package nl.mimevia.pf.jaxb.pure;

import java.net.URL;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class Info {
	@XmlElement
	public String modifiedDate;
	@XmlElement
	public URL portalUrl;
	/**
	 * Project.getPortalUrl builds the portal link from the first one.
	 */
	@XmlElementWrapper(name = "prettyURLIdentifiers")
	@XmlElement(name = "prettyURLIdentifier")
	public List<String> prettyURLIdentifiers;
}
