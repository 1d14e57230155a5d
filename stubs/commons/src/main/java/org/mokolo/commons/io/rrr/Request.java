/*
 * Stand-in for the maker's commons library (org.mokolo.commons), which is not to be had: only the
 * members that PF calls, written from its callers.
 */
package org.mokolo.commons.io.rrr;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.mokolo.commons.io.XMLValidator;
import org.xml.sax.SAXException;

/**
 * A request for XML: a GET, or a POST that sends an XML document. The path is relative to the
 * remote's base path.
 */
public class Request {

	private String method;
	private String path;
	private String document;
	private List<String[]> queryParameters = new ArrayList<String[]>();
	private XMLValidator xmlValidator;

	private Request(String method, String path, String document) {
		this.method = method;
		this.path = path;
		this.document = document;
	}

	public static Request buildXmlGetRequest(String path) {
		return new Request("GET", path, null);
	}

	public static Request buildXmlPostRequest(String path, String document) {
		return new Request("POST", path, document);
	}

	/**
	 * Parameters keep their order; a name may be added more than once.
	 */
	public void addQueryParameter(String name, String value) {
		queryParameters.add(new String[] { name, value });
	}

	public void setXmlValidator(XMLValidator xmlValidator) {
		this.xmlValidator = xmlValidator;
	}

	/**
	 * Validates the document against the validator set; an invalid document throws SAXException.
	 */
	public void validate() throws SAXException, IOException {
		xmlValidator.validate(document);
	}

	public String getMethod() {
		return method;
	}

	public String getPath() {
		return path;
	}

	public String getDocument() {
		return document;
	}

	/**
	 * The URL-encoded query, e.g. "q=a+b&size=5", or an empty string when there are no parameters.
	 */
	public String getQueryString() {
		StringBuilder buf = new StringBuilder();
		try {
			for (String[] parameter : queryParameters) {
				if (buf.length() > 0) {
					buf.append('&');
				}
				buf.append(URLEncoder.encode(parameter[0], "UTF-8"));
				buf.append('=');
				buf.append(URLEncoder.encode(parameter[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
		}
		return buf.toString();
	}
}
