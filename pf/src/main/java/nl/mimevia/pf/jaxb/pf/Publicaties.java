/*
 * Group of publicatie elements with a type attribute; the list starts empty.
 */
package nl.mimevia.pf.jaxb.pf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class Publicaties {

    @XmlAttribute
    public String type;
    
    @XmlElement(name = "publicatie")
    public List<Publicatie> publicaties = new ArrayList<Publicatie>();
    
}
