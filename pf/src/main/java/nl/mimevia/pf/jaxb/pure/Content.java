/*
 * JAXB mapping holding a single link child element.
 */
package nl.mimevia.pf.jaxb.pure;

import javax.xml.bind.annotation.XmlElement;

public class Content {
    
    @XmlElement
    public Link link;
}
