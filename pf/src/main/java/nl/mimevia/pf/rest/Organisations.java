/*
 * Serves two RSS 2.0 feeds for one organisational unit, its recent publications and its projects,
 * streamed as XML. Each handler reads the unit from matrix parameters on the path segment,
 * rejecting the request as bad when neither id nor uuid is given or when other keys appear, then
 * resolves the unit to its name and UUID through OrganisationalUnitsDAO. One Remote from
 * PureRemoteFactory is shared by the unit lookup and the later listing DAO within a call. The
 * listing result is turned into feed entries and wrapped in SyndFeedStreamingOutput;
 * stringsSetToString formats offending keys for the error messages and is also used by Publishers.
 */
package nl.mimevia.pf.rest;

import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.feed.synd.SyndFeedImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.StreamingOutput;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import nl.mimevia.pf.PureRemoteFactory;
import nl.mimevia.pf.SyndFeedStreamingOutput;
import nl.mimevia.pf.dao.OrganisationalUnitsDAO;
import nl.mimevia.pf.dao.ProjectsDAO;
import nl.mimevia.pf.dao.ResearchOutputsDAO;
import nl.mimevia.pf.jaxb.pure.OrganisationalUnit;
import nl.mimevia.pf.jaxb.pure.Project;
import nl.mimevia.pf.jaxb.pure.Publication;
import nl.mimevia.pf.jaxb.pure.Result;
import nl.mimevia.pf.jaxb.pure.ResultItem;

import nl.mimevia.commons.lang.DocumentBuilderFactory;
import nl.mimevia.commons.xml.Serializer;
import org.mokolo.commons.io.rrr.Remote;
import org.w3c.dom.Document;

@Path("/organisations")
public class Organisations {

	@GET
	@Path("/{o:organisation}/recent-publications")
	@Produces(MediaType.APPLICATION_XML)
	@Logged
	public StreamingOutput getOrganisationPublicationsRSS(@PathParam("o") PathSegment o) throws IOException, JAXBException {
		
		// Matrix parameters come from the segment, as in
		// /organisations/organisation;uuid=.../recent-publications; getFirst takes the first value
		// when a key repeats, so ;id=1;id=2 uses 1 and still counts as a single key.
		String id = o.getMatrixParameters().getFirst("id");
		String uuidString = o.getMatrixParameters().getFirst("uuid");		

		if (id == null && uuidString == null) {
			if (o.getMatrixParameters().size() > 0) {
				throw new BadRequestException("Onbekende matrix-parameter(s) verstrekt: "+stringsSetToString(o.getMatrixParameters().keySet())+"; gebruik id of uuid");
			}
			else {
				throw new BadRequestException("Geen id of uuid verstrekt");
			}
		}
		else {
			// With id or uuid present, a lone key must be one of them, so keys are checked only
			// when there are two or more; for ;id=5;foo=1 the set becomes {foo} and the request
			// fails, while ;id=5;uuid=... passes and the id branch below wins.
			if (o.getMatrixParameters().size() > 1) {				
				Set<String> wrongParameters = new HashSet<>();
				String allowed[] = { "id", "uuid" };
				
				for (String s : o.getMatrixParameters().keySet()) {
					if (!Arrays.asList(allowed).contains(s)) {
						wrongParameters.add(s); 
					}
				}
				if (wrongParameters.size() > 0) {
					throw new BadRequestException("Onbekende matrix-parameter(s) verstrekt: "+stringsSetToString(wrongParameters)+"; gebruik id, uuid of mailname");
				}
			
			}
		}
		
		Remote pureRemote = PureRemoteFactory.makeRemote();		
		OrganisationalUnitsDAO ouDAO = new OrganisationalUnitsDAO(pureRemote); 
		
		OrganisationalUnit organisation;
		UUID uuid;
		
		// An id lookup yields the unit first and takes its UUID from it; a uuid lookup parses
		// first and then fetches the unit, which is still needed for the feed title.
		if (id != null) {
			organisation = ouDAO.get(id);
			uuid = organisation.uuid;
		}
		else {
			// A malformed uuid makes UUID.fromString throw IllegalArgumentException, which is
			// answered as a bad request.
			try {
				uuid = UUID.fromString(uuidString);
			} catch (IllegalArgumentException e) {
				throw new BadRequestException("Ongeldige uuid verstrekt: "+uuidString);
			}
			organisation = ouDAO.get(uuid);
		}
		
		StreamingOutput output = null;
		
		try {
			SyndFeed feed = new SyndFeedImpl();
			feed.setFeedType("rss_2.0");		
			feed.setTitle("Publications organisation "+organisation.name);
			feed.setLink("https://research.portal.example/");
			feed.setDescription("Feed uses Pure web services");
			feed.setEncoding("UTF-8");
		
			DocumentBuilder builder = DocumentBuilderFactory.getDocumentBuilder();
			Document document = builder.newDocument();
			Serializer serializer = new Serializer();
			serializer.setIndentation(2);
			serializer.omitXMLDeclaration();
			
			ResearchOutputsDAO roDAO = new ResearchOutputsDAO(pureRemote);	
			// Publications are listed by the UUID resolved above, whichever parameter named the
			// unit.
			Result result = roDAO.getPublicationsOrganisation(uuid);
		
			List<SyndEntry> entries = new ArrayList<>();		
			// Only Publication items become entries; other result items are skipped, and an empty
			// result gives a feed with no entries. The one Document and Serializer are reused for
			// every entry.
			for (ResultItem ri : result.resultItems) {
				if (ri instanceof Publication) {
					Publication publication = (Publication)ri;		
					entries.add(publication.toSyndEntryDefault(document, serializer));
				}
			}
		
			feed.setEntries(entries);
			output = new SyndFeedStreamingOutput(feed);
		}
		catch (ParserConfigurationException e) {
			// A parser setup failure from the document builder is passed on as an IOException, the
			// checked type the method declares.
			throw new IOException(e);
		}
			
		return output;		
	}

	@GET
	@Path("/{o:organisation}/projects")
	@Produces(MediaType.APPLICATION_XML)
	@Logged
	public StreamingOutput getOrganisationProjectsRSS(@PathParam("o") PathSegment o,@QueryParam("rendering") @DefaultValue("short") String rendering) throws IOException, JAXBException {
		
		// Same matrix-parameter rules as the publications feed: id or uuid required, and any other
		// key rejected when more than one key is given.
		String id = o.getMatrixParameters().getFirst("id");
		String uuidString = o.getMatrixParameters().getFirst("uuid");		

		if (id == null && uuidString == null) {
			if (o.getMatrixParameters().size() > 0) {
				throw new BadRequestException("Onbekende matrix-parameter(s) verstrekt: "+stringsSetToString(o.getMatrixParameters().keySet())+"; gebruik id of uuid");
			}
			else {
				throw new BadRequestException("Geen id of uuid verstrekt");
			}
		}
		else {
			if (o.getMatrixParameters().size() > 1) {				
				Set<String> wrongParameters = new HashSet<>();
				String allowed[] = { "id", "uuid" };
				
				for (String s : o.getMatrixParameters().keySet()) {
					if (!Arrays.asList(allowed).contains(s)) {
						wrongParameters.add(s); 
					}
				}
				if (wrongParameters.size() > 0) {
					throw new BadRequestException("Onbekende matrix-parameter(s) verstrekt: "+stringsSetToString(wrongParameters)+"; gebruik id, uuid of mailname");
				}
			
			}
		}
		
		Remote pureRemote = PureRemoteFactory.makeRemote();		
		OrganisationalUnitsDAO ouDAO = new OrganisationalUnitsDAO(pureRemote); 
		
		OrganisationalUnit organisation;
		UUID uuid;
		
		if (id != null) {
			organisation = ouDAO.get(id);
			uuid = organisation.uuid;
		}
		else {
			try {
				uuid = UUID.fromString(uuidString);
			} catch (IllegalArgumentException e) {
				throw new BadRequestException("Ongeldige uuid verstrekt: "+uuidString);
			}
			organisation = ouDAO.get(uuid);
		}
		
		StreamingOutput output = null;
		
		try {
			SyndFeed feed = new SyndFeedImpl();
			feed.setFeedType("rss_2.0");		
			feed.setTitle("Projects organisation "+organisation.name);
			feed.setLink("https://research.portal.example/");
			feed.setDescription("Feed uses Pure web services");
			feed.setEncoding("UTF-8");
		
			DocumentBuilder builder = DocumentBuilderFactory.getDocumentBuilder();
			Document document = builder.newDocument();
			Serializer serializer = new Serializer();
			serializer.setIndentation(2);
			serializer.omitXMLDeclaration();
			
			ProjectsDAO pDAO = new ProjectsDAO(pureRemote);	
			// The rendering query value, short when absent, is handed unchanged to ProjectsDAO
			// alongside the unit's UUID.
			Result result = pDAO.getProjectsOrganisation(uuid,rendering);
		
			List<SyndEntry> entries = new ArrayList<>();		
			// Only Project items are turned into entries, each through toSyndEntry with the shared
			// Document and Serializer.
			for (ResultItem ri : result.resultItems) {
				if (ri instanceof Project) {
					Project project = (Project)ri;		
					entries.add(project.toSyndEntry(document, serializer));
				}
			}
		
			feed.setEntries(entries);
			output = new SyndFeedStreamingOutput(feed);
		}
		catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
			
		return output;		
	}	
	
	/**
	 * Joins the strings with a comma and a space in the set's iteration order, which a HashSet
	 * leaves unspecified: {a, b} gives a, b or b, a, and an empty set gives an empty string.
	 */
	public static String stringsSetToString(Set<String> set) {
		StringBuffer buf = new StringBuffer();
		for (String s : set) {
			if (buf.length() > 0) {
				buf.append(", ");
			}
			buf.append(s);
		}
		return buf.toString();
	}
}
