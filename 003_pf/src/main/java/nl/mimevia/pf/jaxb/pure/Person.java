package nl.mimevia.pf.jaxb.pure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Person extends ResultItem {
	@XmlElement
	public Name name;
	/**
	 * Items sit inside a wrapper element; the list starts empty, so a missing wrapper leaves it
	 * empty, not null.
	 */
	@XmlElementWrapper(name = "staffOrganisationAssociations")
	@XmlElement(name = "staffOrganisationAssociation")
	public List<StaffOrganisationAssociation> staffOrganisationAssociations = new ArrayList<StaffOrganisationAssociation>();
}
