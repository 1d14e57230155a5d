/*
 * Vakken list bound to the vakken-nl element name, with no extra fields.
 */
package nl.mimevia.pf.jaxb.pf;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "vakken-nl")
public class VakkenNL extends Vakken {

}
