/*
 * Fetches single organisational units from the remote as XML, looked up either by a string id or
 * by UUID. Both public lookups build a GET on organisational-units/{id} and attach the API key
 * through Utils.addApiKey. They share one private method that sends the request, throws on a
 * non-OK status and parses the body.
 */
package nl.mimevia.pf.dao;

import java.io.IOException;
import java.util.UUID;

import javax.xml.bind.JAXBException;

import nl.mimevia.pf.Utils;
import nl.mimevia.pf.jaxb.pure.OrganisationalUnit;

import org.mokolo.commons.io.rrr.Remote;
import org.mokolo.commons.io.rrr.Request;
import org.mokolo.commons.io.rrr.Response;

public class OrganisationalUnitsDAO {
	
	private Remote pureRemote;
	
	private static final String ORGANISATIONAL_UNITS_ID = "organisational-units/%s";
	
	public OrganisationalUnitsDAO(Remote pureRemote) throws JAXBException {
    	this.pureRemote = pureRemote;
    }

	public OrganisationalUnit get(String id) throws IOException, JAXBException {
		Request request = Request.buildXmlGetRequest(String.format(ORGANISATIONAL_UNITS_ID, id));
		Utils.addApiKey(request);
		return get(request);
	}
	
	public OrganisationalUnit get(UUID uuid) throws IOException, JAXBException {
		Request request = Request.buildXmlGetRequest(String.format(ORGANISATIONAL_UNITS_ID, uuid.toString()));
		// The only difference from the string lookup is that idClassification=uuid is added.
		request.addQueryParameter("idClassification", "uuid");		
		Utils.addApiKey(request);
		return get(request);
	}
	
	private OrganisationalUnit get(Request request) throws IOException, JAXBException {
		Response response = pureRemote.call(request);
		try {
			response.checkStatusAndThrowExceptionIfNotOK(request);
		    return OrganisationalUnit.parseXml(response.getInputStream());
		}
		finally {
			// The response is closed even when the status check or the parsing throws.
			response.close();
		}			
	} 
}
