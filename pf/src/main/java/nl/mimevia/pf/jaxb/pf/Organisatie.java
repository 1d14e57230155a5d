/*
 * JAXB type for an organisation. id and parent-id are attributes and the name is the element's
 * text content. The empty constructor is for JAXB.
 */
package nl.mimevia.pf.jaxb.pf;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class Organisatie {

    @XmlAttribute(name = "parent-id")
    public String parentId;
    
    @XmlAttribute
    public String id;
    
    @XmlValue
    public String naam;
    
    public Organisatie() {
    }
    
    public Organisatie(final String parentId, final String id, final String naam) {
        this.parentId = parentId;
        this.id = id;
        this.naam = naam;
    }
    
}
