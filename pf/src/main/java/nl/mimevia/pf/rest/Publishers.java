/*
 * Serves an RSS 2.0 feed of publications for one publisher, named by the name matrix parameter on
 * the path segment. The name is validated the same way Organisations validates id and uuid, then
 * resolved to a Publisher through PublishersDAO. The publisher's UUID drives the listing in
 * ResearchOutputsDAO over the same Remote. Publication items become feed entries and the feed is
 * streamed as XML by SyndFeedStreamingOutput.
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

import javax.ws.rs.BadRequestException;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.StreamingOutput;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import nl.mimevia.pf.PureRemoteFactory;
import nl.mimevia.pf.SyndFeedStreamingOutput;
import nl.mimevia.pf.dao.PublishersDAO;
import nl.mimevia.pf.dao.ResearchOutputsDAO;
import nl.mimevia.pf.jaxb.pure.Publication;
import nl.mimevia.pf.jaxb.pure.Publisher;
import nl.mimevia.pf.jaxb.pure.Result;
import nl.mimevia.pf.jaxb.pure.ResultItem;

import nl.mimevia.commons.lang.DocumentBuilderFactory;
import nl.mimevia.commons.xml.Serializer;
import org.mokolo.commons.io.rrr.Remote;
import org.w3c.dom.Document;

@Path("/publishers")
public class Publishers {

	@GET
	@Path("/{p:publisher}/recent-publications")
	@Produces(MediaType.APPLICATION_XML)
	@Logged
	public StreamingOutput getPublisherPublicationsRSS(@PathParam("p") PathSegment p) throws IOException, JAXBException {
		
		// A request such as /publishers/publisher;name=X/recent-publications supplies X; without
		// name, any keys given are reported, and otherwise the missing name is.
		String name = p.getMatrixParameters().getFirst("name");		

		if (name == null) {
			if (p.getMatrixParameters().size() > 0) {
				throw new BadRequestException("Onbekende matrix-parameter(s) verstrekt: "+Organisations.stringsSetToString(p.getMatrixParameters().keySet())+"; gebruik name");
			}
			else {
				throw new BadRequestException("Geen name verstrekt");
			}
		}
		else {
			// A lone key here can only be name, so other keys are looked for just when two or more
			// are present; ;name=X;year=1 fails on year.
			if (p.getMatrixParameters().size() > 1) {				
				Set<String> wrongParameters = new HashSet<>();
				String allowed[] = { "name" };
				
				for (String s : p.getMatrixParameters().keySet()) {
					if (!Arrays.asList(allowed).contains(s)) {
						wrongParameters.add(s); 
					}
				}
				if (wrongParameters.size() > 0) {
					throw new BadRequestException("Onbekende matrix-parameter(s) verstrekt: "+Organisations.stringsSetToString(wrongParameters)+"; gebruik name");
				}
			
			}
		}
		
		Remote pureRemote = PureRemoteFactory.makeRemote();		
		PublishersDAO pDAO = new PublishersDAO(pureRemote); 
		
		// The name lookup gives both the externalId used in the title and the UUID used for the
		// listing.
		Publisher publisher = pDAO.getPublisher(name);
		
		StreamingOutput output = null;
		
		try {
			SyndFeed feed = new SyndFeedImpl();
			feed.setFeedType("rss_2.0");		
			feed.setTitle("Publications publisher "+publisher.externalId);
			feed.setLink("https://research.portal.example/");
			feed.setDescription("Feed uses Pure web services");
			feed.setEncoding("UTF-8");
		
			DocumentBuilder builder = DocumentBuilderFactory.getDocumentBuilder();
			Document document = builder.newDocument();
			Serializer serializer = new Serializer();
			serializer.setIndentation(2);
			serializer.omitXMLDeclaration();
			
			ResearchOutputsDAO roDAO = new ResearchOutputsDAO(pureRemote);	
			Result result = roDAO.getPublicationsPublisher(publisher.uuid);
		
			List<SyndEntry> entries = new ArrayList<>();		
			// Only Publication items become entries, built with the one shared Document and
			// Serializer; other items are dropped.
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
			// Parser setup failures surface as IOException.
			throw new IOException(e);
		}
			
		return output;		
	}
}
