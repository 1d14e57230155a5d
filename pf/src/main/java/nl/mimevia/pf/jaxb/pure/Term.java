/*
 * JAXB mapping of a term with one text child element, also exposed through getText.
 */
package nl.mimevia.pf.jaxb.pure;

import javax.xml.bind.annotation.XmlElement;

public class Term {

    @XmlElement
    public String text;

    public Term() {
        // OK
    }

    public Term(String text) {
        this.text = text;
    }
    
    public String getText() {
        return text;
    }
}
