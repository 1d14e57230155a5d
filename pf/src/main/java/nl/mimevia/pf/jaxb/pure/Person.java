/*
 * Reads a person XML document through one JAXB context built when the class loads, and checks the
 * person's staff e-mail addresses against a mail name. parseXml takes a fresh unmarshaller from
 * that shared context on each call. hasMailname walks each staff association and each of its
 * addresses, and stops at the first match.
 */
package nl.mimevia.pf.jaxb.pure;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

@XmlRootElement
public class Person extends ResultItem {

	private static final Logger log = Logger.getLogger(Person.class);
	private static JAXBContext context;

	static {
		try {
			// A failure here is only logged, so context is left null.
			context = JAXBContext.newInstance(Person.class);
		} catch (JAXBException e) {
			log.fatal("Cannot create context", e);
		}
	}

	/**
	 * The cast assumes the document root is a person element.
	 */
	public static Person parseXml(InputStream is) throws JAXBException {
		return (Person) context.createUnmarshaller().unmarshal(is);
	}

	@XmlElement
	public Name name;
	@XmlElementWrapper(name = "staffOrganisationAssociations")
	@XmlElement(name = "staffOrganisationAssociation")
	public List<StaffOrganisationAssociation> staffOrganisationAssociations = new ArrayList<StaffOrganisationAssociation>();

	/**
	 * True when one of the e-mail addresses has mailname before its '@', ignoring case: mailname
	 * "j.smit" matches "J.Smit@university.example".
	 */
	public boolean hasMailname(String mailname) {
		for (StaffOrganisationAssociation soa : staffOrganisationAssociations) {
			for (Email email : soa.emails) {
				// Everything from the first '@' on is cut off, so an address without '@' is
				// compared whole.
				if (email.value.replaceAll("\\@.*", "").equalsIgnoreCase(mailname)) {
					return true;
				}
			}
		}
		// Also reached when there are no associations or no addresses.
		return false;
	}
}
