/*
 * JAXB mapping of a phone number element: the type attribute plus the number as element text.
 */
package nl.mimevia.pf.jaxb.pf;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "nummer")
public class TelefoonNummer {

    @XmlAttribute
    public String type;
    
    @XmlValue
    public String value;

    public TelefoonNummer() {
        // OK
    }

    public TelefoonNummer(String type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Returns a new TelefoonNummer with the same two values; called on a subclass it still yields
     * the base type.
     */
    public TelefoonNummer toTelefoonNummer() {
        return new TelefoonNummer(type, value);
    }

}
