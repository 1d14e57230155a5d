/*
 * Holds an element's text as value and its uri attribute; getText returns the text, and the
 * two-argument constructor sets both.
 */
package nl.mimevia.pf.jaxb.pure;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class Type {
    @XmlAttribute
    public String uri;

    @XmlValue
    public String value;

    public Type() {
        super();
    }

    public Type(String uri, String value) {
        super();
        this.uri = uri;
        this.value = value;
    }

    public String getText() {
        return value;
    }
}
