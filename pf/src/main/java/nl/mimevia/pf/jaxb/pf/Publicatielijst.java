/*
 * Publication-list link: language as an attribute and the URL as the element's text; Persoon
 * collects these under its publicatielijst wrapper.
 */
package nl.mimevia.pf.jaxb.pf;

import java.net.URL;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class Publicatielijst {

    @XmlAttribute
    public String language;
    
    @XmlValue
    public URL url;
    
    public Publicatielijst() {
    }
    
    public Publicatielijst(final String language, final URL url) {
        this.language = language;
        this.url = url;
    }
    
}
