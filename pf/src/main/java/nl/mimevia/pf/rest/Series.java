/*
 * Builds an RSS 2.0 feed of the publications in one report series, for one publication year and
 * document type, fetched through a PureWSDAO. Each Publication in the result becomes a feed entry
 * through toSyndEntrySeries. Every entry is given the same DOM document and serializer. The feed
 * is returned as a StreamingOutput, so JAX-RS writes it out only after the method returns.
 */
package nl.mimevia.pf.rest;

import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.feed.synd.SyndFeedImpl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.StreamingOutput;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import nl.mimevia.commons.lang.DocumentBuilderFactory;
import nl.mimevia.commons.xml.Serializer;
import nl.mimevia.pf.Configuration;
import nl.mimevia.pf.PureWSDAO;
import nl.mimevia.pf.SyndFeedStreamingOutput;
import nl.mimevia.pf.Utils;
import nl.mimevia.pf.jaxb.pure.Publication;
import nl.mimevia.pf.jaxb.pure.Result;
import nl.mimevia.pf.jaxb.pure.ResultItem;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

@Path("/series")
public class Series {
    
    private static final Logger log = Logger.getLogger(Series.class);

    public static final String FEED_LINK = "https://publications.example/portal";
    public static final String FEED_DESCRIPTION = "Feed uses Pure web services";

    /**
     * A missing publication-year arrives as 0 because the parameter is a primitive int. The title
     * reads, for example, "Reports series WP 2019" for series WP and year 2019.
     */
    @GET
    @Produces("application/xml")
    @Logged
    public StreamingOutput getSeries(@QueryParam("publication-year") int publicationYear,
            @QueryParam("document-type") String documentType, @QueryParam("series") String series) {

        documentType = Utils.filterParameterValue(documentType);
        series = Utils.filterParameterValue(series);

        PureWSDAO dao = Configuration.getConfiguration().buildPureWSDAO();
        Result result = dao.getPublicationsSeries(series, documentType, publicationYear);

        SyndFeed feed = new SyndFeedImpl();
        feed.setFeedType("rss_2.0");
        feed.setTitle("Reports series " + series + " " + publicationYear);
        feed.setLink(FEED_LINK);
        feed.setDescription(FEED_DESCRIPTION);
        feed.setEncoding(StandardCharsets.UTF_8.name());
        try {
            DocumentBuilder builder = DocumentBuilderFactory.getDocumentBuilder();
            Document document = builder.newDocument();
            // One document and one serializer, set to a two-space indent and no XML declaration,
            // are built here and reused for every entry.
            Serializer serializer = new Serializer();
            serializer.setIndentation(2);
            serializer.omitXMLDeclaration();

            List<SyndEntry> entries = new ArrayList<>();
            // Items that are not Publication are left out of the feed.
            for (ResultItem ri : result.resultItems)
                if (ri instanceof Publication) {
                    Publication publication = (Publication) ri;
                    entries.add(publication.toSyndEntrySeries(document, serializer));
                }
            feed.setEntries(entries);
        } catch (ParserConfigurationException e) {
            // If no DocumentBuilder can be made, the error is logged and the feed goes out with
            // its title, link and description but no entries.
            log.error(e.getClass().getName() + " occurred. Msg = " + e.getMessage());
        }
        return new SyndFeedStreamingOutput(feed);
    }
}
