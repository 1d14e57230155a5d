/*
 * Each method builds an XML GET request that differs only in its type and id query parameters. It
 * sends the request through the Remote, checks the status and parses the body with JAXB. The
 * response is closed in a finally block, so it is released whether parsing succeeds, the status
 * check throws or parsing fails.
 */
package nl.mimevia.pf.dao;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import nl.mimevia.pf.jaxb.pf.Personen;
import nl.mimevia.pf.jaxb.pf.Persoon;

import org.mokolo.commons.io.rrr.Remote;
import org.mokolo.commons.io.rrr.Request;
import org.mokolo.commons.io.rrr.Response;

/**
 * Reads persons from the PGPRD staff register. Both queries go to the remote's base path itself.
 */
public class PGPRDDAO {

	private Remote pgprdRemote;

	public PGPRDDAO(Remote pgprdRemote) {
		this.pgprdRemote = pgprdRemote;
	}

	/**
	 * Every person in the register.
	 */
	public Personen getPersonen() throws IOException, JAXBException {
		Request request = Request.buildXmlGetRequest("");
		request.addQueryParameter("type", "personen");
		request.addQueryParameter("id", "lijst");
		Response response = pgprdRemote.call(request);
		try {
			// The status is checked before parsing, so an error body is never handed to the XML
			// parser.
			response.checkStatusAndThrowExceptionIfNotOK(request);
			return Personen.parseXml(response.getInputStream());
		}
		finally {
			response.close();
		}
	}

	/**
	 * An unknown id throws javax.ws.rs.NotFoundException.
	 */
	public Persoon getPersoonById(String id) throws IOException, JAXBException {
		Request request = Request.buildXmlGetRequest("");
		request.addQueryParameter("type", "persoon");
		// The id is sent unchanged as a query value and is not checked here.
		request.addQueryParameter("id", id);
		Response response = pgprdRemote.call(request);
		try {
			response.checkStatusAndThrowExceptionIfNotOK(request);
			return Persoon.parseXml(response.getInputStream());
		}
		finally {
			response.close();
		}
	}
}
