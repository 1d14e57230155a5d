/*
 * JAXB mapping of a titulatuur element with voor and achter child elements; JAXB uses the empty
 * constructor when reading.
 */
package nl.mimevia.pf.jaxb.pf;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "titulatuur")
public class Titulatuur {

    @XmlElement
    public String voor;

    @XmlElement
    public String achter;
    
    public Titulatuur() {
        // OK
    }

    public Titulatuur(String voor, String achter) {
        this.voor = voor;
        this.achter = achter;
    }
}
