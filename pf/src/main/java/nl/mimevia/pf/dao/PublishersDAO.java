/*
 * Looks up a publisher by name by POSTing a publishersQuery document to the publishers endpoint.
 * The name is XML-escaped before it is formatted into the query, which asks for a single result.
 * getPublisher returns the first item if it is a Publisher and null otherwise.
 */
package nl.mimevia.pf.dao;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import nl.mimevia.pf.Utils;
import nl.mimevia.pf.jaxb.pure.Publisher;
import nl.mimevia.pf.jaxb.pure.Result;
import nl.mimevia.pf.jaxb.pure.ResultItem;

import org.mokolo.commons.io.rrr.Remote;
import org.mokolo.commons.io.rrr.Request;
import org.mokolo.commons.io.rrr.Response;

public class PublishersDAO {
	
	private Remote pureRemote;
	
	private static final String PUBLISHERS = "publishers";
	
	private static final String PUBLISHERS_QUERY = 
			"<?xml version=\"1.0\"?><publishersQuery>"
			+"<size>1</size>"
			+"<names><name>%s</name></names>"
            +"</publishersQuery>";
				
    public PublishersDAO(Remote pureRemote) throws JAXBException {
    	this.pureRemote = pureRemote;
    }
        
	public String getPublishersDocument(String name) {	
	    String document = String.format(PUBLISHERS_QUERY,escapeXml(name));
		System.out.println(document);
	    return document;
	}
	
	// Escapes XML special characters so the name can be placed in element content
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// The & is replaced first so that the ampersands added for &lt; and &gt; are not escaped
		// again; for example, 'A&B <x>' becomes 'A&amp;B &lt;x&gt;'. Quotes need no escaping in
		// element content.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	public Publisher getPublisher(String name) throws IOException, JAXBException {
		Publisher publisher = null;
		Result result = getPublishers(name);
		// A count of zero, or a first item of another type, yields null instead of an exception,
		// unlike getPersonByMailname in PersonsDAO.
		if (result.count > 0) {
			ResultItem ri = result.resultItems.get(0);
			if (ri instanceof Publisher) {
				publisher = (Publisher) ri;
			}
		}
		return publisher;
	}
	
	private Result getPublishers(String name) throws IOException, JAXBException {
		Request request = Request.buildXmlPostRequest(PUBLISHERS,getPublishersDocument(name));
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
	
}
