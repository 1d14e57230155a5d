/*
 * Stand-in for the maker's commons library (org.mokolo.commons), which is not to be had: only the
 * members that PF calls, written from its callers.
 */
package org.mokolo.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import nl.mimevia.commons.xml.ClasspathResourceResolver;

import org.xml.sax.SAXException;

/**
 * Validates XML documents against one schema; the schema's includes are read from the classpath.
 */
public class XMLValidator {

	private Schema schema;

	public XMLValidator(InputStream xsd)
			throws SAXException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		schemaFactory.setResourceResolver(new ClasspathResourceResolver());
		schema = schemaFactory.newSchema(new StreamSource(xsd));
	}

	/**
	 * The first validation error is thrown as SAXException.
	 */
	public void validate(String document) throws SAXException, IOException {
		schema.newValidator().validate(new StreamSource(new StringReader(document)));
	}
}
