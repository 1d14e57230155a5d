/*
 * Common base of result items; XmlTransient lets each subclass carry the uuid attribute.
 */
package nl.mimevia.pf.jaxb.pure;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class ResultItem {
    @XmlAttribute
    public UUID uuid;
}
