/*
 * JAXB mapping of a list of vak elements with a language attribute; after either constructor the
 * list is empty, not null.
 */
package nl.mimevia.pf.jaxb.pf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Vakken {
    
    @XmlAttribute
    public String language;
    
    @XmlElement(name = "vak")
    public List<Vak> vakken;

    public Vakken() {
        vakken = new ArrayList<>();
    }

    public Vakken(String language) {
        this();
        this.language = language;
    }

    /**
     * Shallow copy: a new list holding the same Vak objects, and always of base type Vakken, even
     * when called on a subclass.
     */
    public Vakken toVakken() {
        Vakken result = new Vakken(language);
        result.vakken.addAll(vakken);
        return result;
    }



}
