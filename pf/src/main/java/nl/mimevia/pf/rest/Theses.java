/*
 * Serves an RSS 2.0 feed of theses for one publication year, taken from the publication-year query
 * parameter. The year is normalised first, then ResearchOutputsDAO lists theses for it over a
 * Remote from PureRemoteFactory, and each Publication in the result becomes a feed entry streamed
 * as XML.
 */
package nl.mimevia.pf.rest;

import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.feed.synd.SyndFeedImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.StreamingOutput;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import nl.mimevia.pf.PureRemoteFactory;
import nl.mimevia.pf.SyndFeedStreamingOutput;
import nl.mimevia.pf.dao.ResearchOutputsDAO;
import nl.mimevia.pf.jaxb.pure.Publication;
import nl.mimevia.pf.jaxb.pure.Result;
import nl.mimevia.pf.jaxb.pure.ResultItem;

import org.joda.time.DateTime;
import nl.mimevia.commons.lang.DocumentBuilderFactory;
import nl.mimevia.commons.xml.Serializer;
import org.mokolo.commons.io.rrr.Remote;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

@Path("/theses")
public class Theses {
	
	/**
	 * Link and description for this feed; the other resources write the same literals inline.
	 */
	public static final String FEED_LINK = "https://research.portal.example/";
	public static final String FEED_DESCRIPTION = "Feed uses Pure web services";
	
	@GET
	@Produces(MediaType.APPLICATION_XML)
	@Logged
	public StreamingOutput getTheses(@QueryParam("publication-year") @DefaultValue("0") int publicationYear) throws IOException, JAXBException {
		
		// Small values are taken as an offset from the current year
		if (publicationYear >= -10 && publicationYear <= 10) {
			// With the default 0 the feed covers the current year and -1 the year before; values
			// outside -10 to 10, such as a four-digit year, are used as given.
			publicationYear = new DateTime().getYear()+publicationYear;
		}
		
		SyndFeed feed = new SyndFeedImpl();
		feed.setFeedType("rss_2.0");		
		feed.setTitle("Theses "+publicationYear);
		feed.setLink(FEED_LINK);
		feed.setDescription(FEED_DESCRIPTION);
		feed.setEncoding("UTF-8");
		
		try {	
			DocumentBuilder builder = DocumentBuilderFactory.getDocumentBuilder();
			Document document = builder.newDocument();
			Serializer serializer = new Serializer();
			serializer.setIndentation(2);
			serializer.omitXMLDeclaration();
		
			Remote pureRemote = PureRemoteFactory.makeRemote();
			ResearchOutputsDAO roDAO = new ResearchOutputsDAO(pureRemote);
			Result result = roDAO.getTheses(publicationYear);
			List<SyndEntry> entries = new ArrayList<>();		
			
			// Only Publication items from the thesis listing become entries; others are skipped,
			// and an empty listing yields an empty feed.
			for (ResultItem ri : result.resultItems) {
				if (ri instanceof Publication) {
					Publication publication = (Publication)ri;		
					entries.add(publication.toSyndEntryDefault(document, serializer));
				}
			}
			
			feed.setEntries(entries);
		}
		catch (ParserConfigurationException|SAXException e) {
			// Parser setup and SAX parsing failures are both rethrown as IOException.
			throw new IOException(e);
		}
	
		return new SyndFeedStreamingOutput(feed);
	}
}
