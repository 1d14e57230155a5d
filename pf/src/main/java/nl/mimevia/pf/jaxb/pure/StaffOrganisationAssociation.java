/*
 * Maps an emails wrapper of email elements to a list, which the constructor creates so it is never
 * null when the wrapper is absent.
 */
package nl.mimevia.pf.jaxb.pure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class StaffOrganisationAssociation {

    @XmlElementWrapper(name = "emails")
    @XmlElement(name = "email")
    public List<Email> emails;

    public StaffOrganisationAssociation() {
        super();
        emails = new ArrayList<>();
    }
}
