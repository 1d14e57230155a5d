/*
 * Fetches research outputs from a remote web service through a Remote and parses the XML replies
 * into Publication or Result objects. A single publication is fetched with a GET on its UUID.
 * Organisation and publisher lists POST a fixed XML query with the UUID filled in. Series and
 * thesis lists POST a year-and-type query one page at a time, MAX_SIZE items per page, until the
 * offset reaches the total the service reports, and gather all pages into one Result. Each public
 * method adds the API key before the call, and the paged methods share the static validator built
 * once at class load.
 */
package nl.mimevia.pf.dao;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.JAXBException;

import nl.mimevia.pf.Utils;
import nl.mimevia.pf.jaxb.pure.Publication;
import nl.mimevia.pf.jaxb.pure.Result;
import nl.mimevia.pf.jaxb.pure.ResultItem;
import nl.mimevia.pf.jaxb.pure.ReverseVolumeNumberComparator;

import org.apache.log4j.Logger;
import org.mokolo.commons.io.XMLValidator;
import org.mokolo.commons.io.rrr.Remote;
import org.mokolo.commons.io.rrr.Request;
import org.mokolo.commons.io.rrr.Response;
import org.xml.sax.SAXException;

public class ResearchOutputsDAO {
    
    private static final Logger log = Logger.getLogger(ResearchOutputsDAO.class);

    /**
     * Runs every request for this instance; set once in the constructor and used by both private
     * call helpers.
     */
    private Remote pureRemote;
    
    /**
     * Path of a single research output; the %s is filled with the UUID string in get(UUID).
     */
    private static final String RESEARCH_OUTPUTS_ID = "research-outputs/%s";
    
    /**
     * Collection path that every POST query in this class is sent to.
     */
    private static final String RESEARCH_OUTPUTS = "research-outputs";
    
    /**
     * Query body with one %s for the organisation UUID: first 20 items, APA rendering, all fields,
     * newest publication year first, and units up to 8 levels below the given one included.
     */
    private static final String RESEARCH_OUTPUTS_QUERY_ORGANISATION = 
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +      // UTF-8
        "<researchOutputsQuery>" + 
        "<size>20</size>" + 
        "<renderings>" + 
        "<rendering>apa</rendering>" + 
        "</renderings>" + 
        "<fields>" + 
        "<field>*</field>" + 
        "</fields>" + 
        "<orderings>" + 
        "<ordering>-publicationYearAndAuthor</ordering>" + 
        "</orderings>" + 
        "<forOrganisationalUnits>" +
        "<uuids>" + 
        "<uuid>%s</uuid>" + 
        "</uuids>" + 
        "<hierarchyDepth>8</hierarchyDepth>" + 
        "</forOrganisationalUnits>" + 
        "</researchOutputsQuery>";

    /*
     * Parameters:
     * - UUID publisher
     */
    private static final String RESEARCH_OUTPUTS_QUERY_PUBLISHER = 
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +      // UTF-8
            "<researchOutputsQuery>" +
            "<size>20</size>" + 
            "<renderings>" + 
            "<rendering>apa</rendering>" + 
            "</renderings>" + 
            "<fields>" + 
            "<field>*</field>" + 
            "</fields>" + 
            "<orderings>" + 
            "<ordering>-publicationYearAndAuthor</ordering>" + 
            "</orderings>" + 
            "<forPublishers>" + 
            "<uuids>" + 
            "<uuid>%s</uuid>" + 
            "</uuids>" + 
            "</forPublishers>" +
            "</researchOutputsQuery>";
    
    
    /*
     * Query for one page of publications of one document type in one publication year
     */
    private static final String RESEARCH_OUTPUTS_QUERY_FORMAT_YEAR_TYPE = 
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>%n" +      // UTF-8
            "<researchOutputsQuery>" +
            "<size>%d</size>" + 
            "<offset>%d</offset>" +
            "<renderings>" + 
            "<rendering>apa</rendering>" + 
            "</renderings>" + 
            "<fields>" + 
            "<field>*</field>" + 
            "</fields>" + 
            "<typeUris><typeUri>%s</typeUri></typeUris>" + 
            "<publishedBeforeDate>%d-12-31</publishedBeforeDate>" + 
            "<publishedAfterDate>%d-01-01</publishedAfterDate>" + 
            "</researchOutputsQuery>";
    
    /**
     * Maps the short document-type keys callers pass to the type URIs used in the year/type query.
     * A key that is not present yields null, which String.format writes into typeUri as the text
     * "null".
     */
    private static Map<String, String> documentTypeToUri;
    
    /**
     * Used both as the page size in the query and as the offset step between pages, so the two
     * always match.
     */
    private static final int MAX_SIZE = 100; // Page size per request
    
    /**
     * Schema validator shared by all instances and attached to paged POST requests; it stays null
     * if the static setup fails before it is assigned.
     */
    private static XMLValidator postDocumentValidator;
    
    /**
     * Loaded from the classpath root, not from this class's package.
     */
    private static final String PURE_WS_SCHEMA_FILE = "schema-pure-ws-521.xsd";
    
    static {
        // Any of the caught exceptions is logged and swallowed, so the class still loads; the type
        // map is filled first and remains usable even when the schema setup fails.
        try {
            documentTypeToUri = new HashMap<String, String>();
            documentTypeToUri.put("discussionpaper", "/dk/atira/pure/researchoutput/researchoutputtypes/workingpaper/discussionpaper");
            documentTypeToUri.put("thesisdoc", "/dk/atira/pure/researchoutput/researchoutputtypes/thesis/doc");
            
            // The leading slash makes the lookup start at the classpath root; getResourceAsStream
            // returns null when the file is missing.
            final InputStream is = ResearchOutputsDAO.class.getResourceAsStream("/" + PURE_WS_SCHEMA_FILE);
            // The stream is closed once the validator has been built, even if construction throws;
            // the null check covers a missing resource.
            try {
                postDocumentValidator = new XMLValidator(is);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } catch (IOException | SAXException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            // Only the exception message is logged, without the stack trace.
            log.fatal("Cannot setup Validator. Msg=" + e.getMessage());
        }
    }
    
    /**
     * Only stores the Remote; no request is made here.
     */
    public ResearchOutputsDAO(Remote pureRemote) throws JAXBException {
        this.pureRemote = pureRemote;
    }
    
    /**
     * Asks for the record by UUID with all fields and an APA rendering, then parses the body as
     * one Publication through the private get(Request).
     */
    public Publication get(UUID uuid) throws IOException, JAXBException {
        final Request request = Request.buildXmlGetRequest(String.format(RESEARCH_OUTPUTS_ID, uuid.toString()));
        request.addQueryParameter("idClassification", "uuid");
        request.addQueryParameter("fields", "*");
        request.addQueryParameter("rendering", "apa");
        
        Utils.addApiKey(request);
        return get(request);
    }
    
    /**
     * Retrieve the first 20 publications produced by people associated with the indicated organisation.
     * The search is extended toward child-organisations (limited to 8 levels deep)
     */
    public Result getPublicationsOrganisation(UUID uuid) throws IOException, JAXBException {
        // The body comes from the public static builder, so the same XML can be produced without
        // making a call.
        final Request request = Request.buildXmlPostRequest(RESEARCH_OUTPUTS, getResearchOutputsQueryOrganisation(uuid));
        
        Utils.addApiKey(request);
        return getResult(request);
    }
    
    /**
     * Pure string formatting with no network access; the only placeholder is the organisation
     * UUID.
     */
    public static String getResearchOutputsQueryOrganisation(UUID uuid) {
        return String.format(RESEARCH_OUTPUTS_QUERY_ORGANISATION, uuid.toString());
    }
    
    /**
     * Retrieve the first 20 publications in which the publisher is involved.
     */
    public Result getPublicationsPublisher(UUID uuid) throws IOException, JAXBException {
        final Request request = Request.buildXmlPostRequest(RESEARCH_OUTPUTS, getResearchOutputsQueryPublisher(uuid));
        
        Utils.addApiKey(request);
        return getResult(request);
    }
    
    /**
     * Same as the organisation builder, but the UUID is placed under forPublishers, with no
     * hierarchy depth.
     */
    public static String getResearchOutputsQueryPublisher(UUID uuid) {
        return String.format(RESEARCH_OUTPUTS_QUERY_PUBLISHER, uuid.toString());
    }
    
    /*
     * Get a list of publications by series, document type and publication year
     */
    public Result getPublicationsSeries(String series, String documentType, int publicationYear) throws IOException, JAXBException, SAXException {
        // Pages through all publications of one type and year, then keeps only those whose series
        // matches. For example, a reported count of 230 gives requests at offsets 0, 100 and 200,
        // after which the offset of 300 ends the loop. A count of 0 still costs one request,
        // because of the do-while.
        Result result = new Result();
        int offset = 0;
        int count = 0;
        // Page through the results, MAX_SIZE at a time
        do {
            final String document = getPublicationsSeriesDocument(documentType, publicationYear, offset);
            final Request request = Request.buildXmlPostRequest(RESEARCH_OUTPUTS, document);
            
            Utils.addApiKey(request);
            request.setXmlValidator(postDocumentValidator);
            // Only the first page is validated; later pages differ from it only in the offset
            // number.
            if (offset == 0) {
                request.validate();
            }
            final Result subResult = getResult(request);
            // The total is re-read from each page, so the loop bound follows the latest value the
            // service reports.
            count = subResult.count;
            
            // Loop over result; only take the publications belonging to the indicated series
            for (ResultItem ri : subResult.resultItems) {
                // Items that are not Publication instances are skipped.
                if (ri instanceof Publication) {
                    final Publication p = (Publication)ri;
                    // The series is matched without regard to case, on the client side;
                    // publications with no series are left out.
                    if ((p.getSeries() != null) && p.getSeries().equalsIgnoreCase(series)) {
                        result.resultItems.add(p);
                    }
                }
            }
            offset = offset + MAX_SIZE;
        } while (offset < count);
        
        // Finally, sort the result
        Collections.sort(result.resultItems, new ReverseVolumeNumberComparator());
        return result;
    }
    
    /**
     * Uses the same paging and first-page validation as getPublicationsSeries, with the type fixed
     * to "thesisdoc". It keeps every Publication item, with no series filter and no sort.
     */
    public Result getTheses(int publicationYear) throws IOException, JAXBException, SAXException {
        Result result = new Result();
        int offset = 0;
        int count = 0;
        do {
            final String document = getPublicationsSeriesDocument("thesisdoc", publicationYear, offset);
            final Request request = Request.buildXmlPostRequest(RESEARCH_OUTPUTS, document);
            
            Utils.addApiKey(request);
            request.setXmlValidator(postDocumentValidator);
            if (offset == 0) {
                request.validate();
            }
            final Result subResult = getResult(request);
            count = subResult.count;
            
            for (ResultItem ri : subResult.resultItems) {
                if (ri instanceof Publication) {
                    final Publication p = (Publication)ri;
                    result.resultItems.add(p);
                }
            }
            offset = offset + MAX_SIZE;
        } while (offset < count);
        
        return result;
    }
    
    /**
     * Fills in the year/type template. For example, ("discussionpaper", 2015, 100) gives size 100,
     * offset 100, the mapped discussion-paper URI, publishedBeforeDate 2015-12-31 and
     * publishedAfterDate 2015-01-01. The %n after the XML declaration emits the platform line
     * separator.
     */
    public String getPublicationsSeriesDocument(String documentType, int publicationYear, int offset) {
        return String.format(RESEARCH_OUTPUTS_QUERY_FORMAT_YEAR_TYPE, 
                MAX_SIZE, 
                offset, 
                documentTypeToUri.get(documentType), 
                publicationYear, 
                publicationYear);
    }
    
    /**
     * Sends the request, lets the response throw if the status is not OK, and parses the body as a
     * Result. The finally block closes the response even when the status check or the parse
     * throws.
     */
    private Result getResult(Request request) throws IOException, JAXBException {
        final Response response = pureRemote.call(request);
        try {
            response.checkStatusAndThrowExceptionIfNotOK(request);
            
            return Result.parseXml(response.getInputStream());
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
    
    /**
     * Same call, check and close sequence as getResult, but the body is parsed as a single
     * Publication.
     */
    private Publication get(Request request) throws IOException, JAXBException {
        final Response response = pureRemote.call(request);
        try {
            response.checkStatusAndThrowExceptionIfNotOK(request);
            return Publication.parseXml(response.getInputStream());
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
