/*
 * JAXB root element "foto" carrying a single photo URL, written as a url child element.
 */
package nl.mimevia.pf.jaxb.pf;

import java.net.URL;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "foto")
public class Foto {
  @XmlElement
  public URL url;

  public Foto() {
  }

  public Foto(URL url) {
    this.url = url;
  }
}
