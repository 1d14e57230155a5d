/*
 * Reads persons and their research outputs from the remote given to the constructor. Every public
 * method builds an XML GET request, adds the API key and passes it to one of two private helpers.
 * Each helper sends the request, throws on a non-OK status, parses the body as a Person or a
 * Result, and closes the response in every case. Lookups by UUID add idClassification=uuid, and
 * the research-output queries also ask for all fields, the apa rendering and a size window.
 */
package nl.mimevia.pf.dao;

import java.io.IOException;
import java.util.UUID;

import javax.ws.rs.NotFoundException;
import javax.xml.bind.JAXBException;

import nl.mimevia.pf.Utils;
import nl.mimevia.pf.jaxb.pure.Person;
import nl.mimevia.pf.jaxb.pure.Result;
import nl.mimevia.pf.jaxb.pure.ResultItem;

import org.mokolo.commons.io.rrr.Remote;
import org.mokolo.commons.io.rrr.Request;
import org.mokolo.commons.io.rrr.Response;

public class PersonsDAO {
	private Remote pureRemote;
	
	private static final String PERSONS_ID = "persons/%s";
	private static final String PERSONS_ACTIVE = "persons/active";
	private static final String PERSON_RESEARCH_OUTPUTS_FORMAT = "persons/%s/research-outputs";
	private static final String PERSON_RESEARCH_OUTPUTS_HIGHLIGHTED_FORMAT = "persons/%s/research-outputs/highlighted";

    public PersonsDAO(Remote pureRemote) throws JAXBException {
    	this.pureRemote = pureRemote;
    }

	public Person get(String id) throws IOException, JAXBException {
		Request request = Request.buildXmlGetRequest(String.format(PERSONS_ID, id));
		Utils.addApiKey(request);
		return getPerson(request);
	}
	
	public Person get(UUID uuid) throws IOException, JAXBException {
		Request request = Request.buildXmlGetRequest(String.format(PERSONS_ID, uuid.toString()));
		request.addQueryParameter("idClassification", "uuid");		
		Utils.addApiKey(request);
		return getPerson(request);
	}
	
	/**
	 * Sends the mail name as the free-text query over active persons and returns the first Person
	 * hit for which hasMailname holds; result items of other types are skipped. Only five hits are
	 * requested, so a match ranked sixth or lower is reported as not found. An empty result also
	 * ends in NotFoundException.
	 */
	public Person getPersonByMailname(String mailname) throws IOException, JAXBException {
		Person person = null;
		boolean foundit = false;
		int size = 5;
		Result result = searchActivePersons(mailname, size);
		for (ResultItem ri : result.resultItems) {
			if (ri instanceof Person) {
				person = (Person) ri;
				// foundit is reassigned for each Person, so it reflects only the person checked
				// last, and the break keeps it true once a match is seen.
				foundit = person.hasMailname(mailname);
				if (foundit) {
					break;
				}
			}
		}
		if (foundit) {
			return person;
		}
		else {
			String msg = "Kan persoon met mailnaam '"+mailname+"' niet vinden";
			throw new NotFoundException(msg);
		}
	}
	
	/**
	 * Results are requested newest first, by publication year and then author, and windowSize is
	 * sent as the size parameter.
	 */
	public Result getPublicationsPerson(UUID uuid, int windowSize) throws IOException, JAXBException {
    	Request request = Request.buildXmlGetRequest(String.format(PERSON_RESEARCH_OUTPUTS_FORMAT, uuid.toString()));
		Utils.addApiKey(request);
		request.addQueryParameter("idClassification", "uuid");		
    	request.addQueryParameter("fields", "*");
    	request.addQueryParameter("rendering", "apa");
	    request.addQueryParameter("order", "-publicationYearAndAuthor");
		request.addQueryParameter("size", Integer.toString(windowSize));
		return getResult(request);
	}
	
	/**
	 * This works like getPublicationsPerson but uses the highlighted sub-resource and requests no
	 * ordering.
	 */
	public Result getHighlightedPublicationsPerson(UUID uuid, int windowSize) throws IOException, JAXBException {
    	Request request = Request.buildXmlGetRequest(String.format(PERSON_RESEARCH_OUTPUTS_HIGHLIGHTED_FORMAT, uuid.toString()));
		Utils.addApiKey(request);
		request.addQueryParameter("idClassification", "uuid");		
    	request.addQueryParameter("fields", "*");
    	request.addQueryParameter("rendering", "apa");
		request.addQueryParameter("size", Integer.toString(windowSize));
		return getResult(request);
	}
	
	private Result searchActivePersons(String query, int size) throws IOException, JAXBException {
		Request request = Request.buildXmlGetRequest(PERSONS_ACTIVE);
        request.addQueryParameter("q", query);
		request.addQueryParameter("size", Integer.toString(size));
		Utils.addApiKey(request);
		return getResult(request);
	}
	
    private Result getResult(Request request) throws IOException, JAXBException {
    	Response response = pureRemote.call(request);
		try {					
			response.checkStatusAndThrowExceptionIfNotOK(request);
		    return Result.parseXml(response.getInputStream());
		}
		finally {
			response.close();
		}
    }
    
    private Person getPerson(Request request) throws IOException, JAXBException {
    	Response response = pureRemote.call(request);
		try {					
			response.checkStatusAndThrowExceptionIfNotOK(request);
		    return Person.parseXml(response.getInputStream());
		}
		finally {
			response.close();
		}
    }
    
}
