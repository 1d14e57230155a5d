/**
 * Binds prefix pf to the purefacade namespace and qualifies elements by default, while the default
 * namespace stays empty.
 */
@XmlSchema(namespace = "", xmlns = @XmlNs(prefix = "pf", namespaceURI = "http://www.tilburguniversity.edu/namespaces/purefacade"), elementFormDefault = XmlNsForm.QUALIFIED)
package nl.mimevia.pf.jaxb.pf;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
