/*
 * JAXB mapping of a URL carried as element text with a language attribute; it has no root element
 * annotation of its own.
 */
package nl.mimevia.pf.jaxb.pf;

import java.net.URL;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class VolledigProfiel {
    
    @XmlAttribute
    public String language;
    
    @XmlValue
    public URL url;

    public VolledigProfiel() {
        // OK
    }
    
    public VolledigProfiel(String language, URL url) {
        this.language = language;
        this.url = url;
    }
}
