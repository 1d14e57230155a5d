/*
 * JAXB mapping of a link with ref and href attributes.
 */
package nl.mimevia.pf.jaxb.pure;

import java.net.URL;

import javax.xml.bind.annotation.XmlAttribute;

public class Link {

    @XmlAttribute
    public String ref;
    
    @XmlAttribute
    public URL href;

}
