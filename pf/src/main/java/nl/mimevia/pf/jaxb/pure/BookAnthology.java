/*
 * JAXB root element for this publication kind; inherits everything from Publication.
 */
package nl.mimevia.pf.jaxb.pure;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class BookAnthology extends Publication {
}
