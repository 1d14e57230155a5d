/*
 * JAXB item for one publication, with url, titel and referentie as child elements; these are the
 * entries of the Publicaties list.
 */
package nl.mimevia.pf.jaxb.pf;

import java.net.URL;

import javax.xml.bind.annotation.XmlElement;

public class Publicatie {

    @XmlElement
    public URL url;
    
    @XmlElement
    public String titel;
    
    @XmlElement
    public String referentie;
    
    public Publicatie() {
    }
    
    public Publicatie(final URL url, final String titel, final String referentie) {
        this.url = url;
        this.titel = titel;
        this.referentie = referentie;
    }
    
}
