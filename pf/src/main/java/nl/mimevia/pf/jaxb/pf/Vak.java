package nl.mimevia.pf.jaxb.pf;

import java.net.URL;

import javax.xml.bind.annotation.XmlElement;

/**
 * A course with its link in the course catalogue.
 */
public class Vak {

    @XmlElement
    public String naam;

    @XmlElement
    public URL url;

    /**
     * JAXB needs this no-argument constructor to unmarshal.
     */
    public Vak() {
    }

    public Vak(final String naam, final URL url) {
        this.naam = naam;
        this.url = url;
    }

}
