package nl.mimevia.commons.lang;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Hands out a new DOM document builder on each call, since builders are not thread-safe.
 */
public class DocumentBuilderFactory {

	public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

}
