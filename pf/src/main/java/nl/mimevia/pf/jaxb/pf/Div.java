/*
 * Root div element that keeps its mixed text and arbitrary child elements in document order.
 */
package nl.mimevia.pf.jaxb.pf;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Div {
	@XmlAnyElement
	@XmlMixed
	public List<Object> compOrValue;
}
