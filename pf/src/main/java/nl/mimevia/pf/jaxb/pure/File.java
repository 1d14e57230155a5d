/*
 * JAXB mapping holding one fileURL child element as a URL.
 */
package nl.mimevia.pf.jaxb.pure;

import java.net.URL;

import javax.xml.bind.annotation.XmlElement;

public class File {
    
    @XmlElement(name = "fileURL")
    public URL fileURL;

}
