/*
 * JAXB holder for one job: a title, the organisation, and the parent organisation under element
 * parent-organisatie. The empty constructor serves JAXB; the other builds instances in code.
 */
package nl.mimevia.pf.jaxb.pf;

import javax.xml.bind.annotation.XmlElement;

public class Functie {

    @XmlElement
    public String titel;
    
    @XmlElement
    public Organisatie organisatie;
    
    @XmlElement(name = "parent-organisatie")
    public Organisatie parentOrganisatie;
    
    public Functie() {
    }
    
    public Functie(final String titel, final Organisatie organisatie, final Organisatie parentOrganisatie) {
        this.titel = titel;
        this.organisatie = organisatie;
        this.parentOrganisatie = parentOrganisatie;
    }
    
}
