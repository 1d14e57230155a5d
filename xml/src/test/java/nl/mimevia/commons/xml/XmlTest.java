/*
 * Tests that Serializer writes a small DOM tree with its default settings and with indentation on
 * and the declaration off, and that a validator built by Validation from a classpath schema
 * accepts one order value and rejects another with SAXException.
 */
package nl.mimevia.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Validator;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XmlTest {

	private static Document document() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("a");
		// appendChild returns the appended child, so the text node lands inside b, giving a tree
		// that serializes as <a><b>text</b></a>.
		root.appendChild(document.createElement("b")).appendChild(document.createTextNode("text"));
		document.appendChild(root);
		return document;
	}

	@Test
	public void theSerializerIndentsAndOmitsTheDeclarationOnRequest() throws Exception {
		Document document = document();
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><a><b>text</b></a>", new Serializer().toXML(document));

		Serializer serializer = new Serializer();
		serializer.setIndentation(2);
		serializer.omitXMLDeclaration();
		// trim ignores whitespace around the output, so only the inner newline and two-space
		// indent are compared.
		assertEquals("<a>\n  <b>text</b>\n</a>", serializer.toXML(document.getDocumentElement()).trim());
	}

	private static InputStream stream(String s) throws Exception {
		// Fixed UTF-8 bytes keep the parser's input the same whatever the platform's default
		// charset.
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}

	@Test
	public void aSchemaIncludesAnotherFromTheClasspath() throws Exception {
		InputStream xsd = getClass().getResourceAsStream("/schemas/order.xsd");
		Validator validator = Validation.makeValidator(xsd);
		Validation.validate(stream("<order>3</order>"), validator);
		try {
			Validation.validate(stream("<order>-3</order>"), validator);
			fail("the included type must be applied");
		} catch (SAXException e) {
			// -3 is no positive integer
		}
	}
}
