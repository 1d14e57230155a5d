/*
 * Queries the running projects of an organisational unit by POSTing an XML projectsQuery document
 * to the projects endpoint and parsing the reply as a Result. The document is filled by
 * String.format with MAX_SIZE, the caller's rendering and the unit's UUID, in that order. It asks
 * for all fields, descending start date and a hierarchyDepth of 8 under the given unit.
 */
package nl.mimevia.pf.dao;

import java.io.IOException;
import java.util.UUID;

import javax.xml.bind.JAXBException;

import nl.mimevia.pf.Utils;
import nl.mimevia.pf.jaxb.pure.Result;

import org.mokolo.commons.io.rrr.Remote;
import org.mokolo.commons.io.rrr.Request;
import org.mokolo.commons.io.rrr.Response;

public class ProjectsDAO {
	
	private Remote pureRemote;
	
	private static final String PROJECTS = "projects";
	
	private static final String PROJECTS_QUERY_ORGANISATION = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?><projectsQuery>"
			+"<size>%d</size>"
			+"<renderings><rendering>%s</rendering></renderings>"
			+"<fields><field>*</field></fields>"
			+"<orderings><ordering>-startDate</ordering></orderings>"
			+"<projectStatus>RUNNING</projectStatus>"
            +"<forOrganisationalUnits><uuids><uuid>%s</uuid></uuids><hierarchyDepth>8</hierarchyDepth></forOrganisationalUnits>"
            +"</projectsQuery>";
		
	/**
	 * Sent as the size element. getProjectsOrganisation makes a single request and fetches no
	 * further pages.
	 */
	private static final int MAX_SIZE = 100;
	
    public ProjectsDAO(Remote pureRemote) throws JAXBException {
    	this.pureRemote = pureRemote;
    }
        
	/**
	 * The rendering is inserted into the XML without escaping, so it must not contain markup
	 * characters.
	 */
	public String getProjectsOrganisationDocument(UUID uuid, String rendering) {	
	    return String.format(PROJECTS_QUERY_ORGANISATION, MAX_SIZE, rendering, uuid.toString());
	}
	
	public Result getProjectsOrganisation(UUID uuid, String rendering) throws IOException, JAXBException {
		Request request = Request.buildXmlPostRequest(PROJECTS,getProjectsOrganisationDocument(uuid,rendering));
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
