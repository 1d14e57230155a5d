/*
 * Same number mapping, bound to the nummer-bgg element name instead.
 */
package nl.mimevia.pf.jaxb.pf;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "nummer-bgg")
public class TelefoonNummerBGG extends TelefoonNummer {
	
}
