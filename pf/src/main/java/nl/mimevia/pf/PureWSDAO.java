/*
 * Implements DAO over an HTTPS XML web service. Each call builds a URL from host, path and a
 * resource with the apiKey query parameter, sends a GET or a POST, and unmarshals the reply into a
 * Result through one shared JAXBContext. getPublicationsPerson picks its URL from the form of the
 * id, and first resolves a mail name to a UUID through getPersonUUID. getPublicationsSeries pages
 * through POSTed queries, MAX_SIZE items at a time, and keeps only publications of the wanted
 * series. Failures are logged with the apiKey masked, and the caller gets null, or for series
 * whatever was gathered so far.
 */
package nl.mimevia.pf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.core.UriBuilder;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import nl.mimevia.pf.jaxb.pure.Email;
import nl.mimevia.pf.jaxb.pure.Person;
import nl.mimevia.pf.jaxb.pure.Publication;
import nl.mimevia.pf.jaxb.pure.Result;
import nl.mimevia.pf.jaxb.pure.ResultItem;
import nl.mimevia.pf.jaxb.pure.ReverseVolumeNumberComparator;
import nl.mimevia.pf.jaxb.pure.StaffOrganisationAssociation;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class PureWSDAO implements DAO {
	private static final Logger log = Logger.getLogger(PureWSDAO.class);

	private String host;
	private String path;
	/**
	 * Sent as the apiKey query parameter of every URL that buildBaseUriBuilder starts.
	 */
	private UUID apiKey;
	@SuppressWarnings("unused")
	private String username;
	@SuppressWarnings("unused")
	private String password;
	private static final String PERSONS_ACTIVE = "persons/active";
	private static final String PERSON_RESEARCH_OUTPUTS_FORMAT = "persons/%s/research-outputs";
	private static final String RESEARCH_OUTPUTS = "research-outputs";
	/**
	 * Query body for one year and one type. The year fills both the start and the end bound of
	 * that year, and offset and size select one page of results.
	 */
	private static final String RESEARCH_OUTPUTS_QUERY_FORMAT_YEAR_TYPE =
		"<?xml version=\"1.0\"?>\n"
		+ "<researchOutputsQuery>"
		+ "<publishedAfterDate>%d-01-01T00:00:00.000Z</publishedAfterDate>"
		+ "<publishedBeforeDate>%d-12-31T00:00:00.000Z</publishedBeforeDate>"
		+ "<typeUri>%s</typeUri>"
		+ "<offset>%d</offset>"
		+ "<size>%d</size>"
		+ "<rendering>apa</rendering>"
		+ "<fields>*</fields>"
		+ "</researchOutputsQuery>";	
	/**
	 * Maps a documentType argument to the type URI put into the query. An unknown type gives null,
	 * which String.format writes as the text null.
	 */
	private static Map<String, String> documentTypeToUri = new HashMap<String, String>();
	static {
		documentTypeToUri.put("discussionpaper", "/dk/atira/pure/researchoutput/researchoutputtypes/workingpaper/discussionpaper");
		documentTypeToUri.put("thesisdoc", "/dk/atira/pure/researchoutput/researchoutputtypes/thesis/doc");
	}
	/**
	 * Built once for the class and shared by getResult and postResult. If creation fails, the
	 * field stays null and only the fatal log line records it.
	 */
	private static JAXBContext jaxbContext;
	static {
		try {
			jaxbContext = JAXBContext.newInstance(Result.class);
		} catch (JAXBException e) {
			log.fatal("Cannot setup JAXB Context. Msg=" + e.getMessage());
		}
	}
	/**
	 * Page size of each POSTed query and the step by which the offset grows.
	 */
	private static final int MAX_SIZE = 100;

	public PureWSDAO(String host, String path, UUID apiKey, String username,
			String password) {
		this.host = host;
		this.path = path;
		this.apiKey = apiKey;
		this.username = username;
		this.password = password;
	}

	/**
	 * Searches persons/active for up to 5 matches of mailName. Returns the UUID of the first
	 * person with an email whose part before the first '@' equals mailName, ignoring case. Returns
	 * null when nothing matches or the call fails.
	 */
	public UUID getPersonUUID(String mailName) {
		UUID uuid = null;
		try {
			Result result = getResult(getPersonsActiveUrl(mailName, 5));
			Iterator<ResultItem> itemIterator = result.resultItems.iterator();
			// Each of the three loops also stops once uuid is set, so the first match in result
			// order wins.
			while (itemIterator.hasNext() && uuid == null) {
				ResultItem ri = itemIterator.next();
				if (ri instanceof Person) {
					Person person = (Person) ri;
					Iterator<StaffOrganisationAssociation> associationIterator = person.staffOrganisationAssociations.iterator();
					while (associationIterator.hasNext() && uuid == null) {
						StaffOrganisationAssociation soa = associationIterator.next();
						Iterator<Email> emailIterator = soa.emails.iterator();
						while (emailIterator.hasNext() && uuid == null) {
							Email email = emailIterator.next();
							// The regex removes everything from the first '@' onward, so only the
							// local part is compared; a value without '@' is compared whole.
							if (email.value.replaceAll("\\@.*", "").equalsIgnoreCase(mailName)) {
								uuid = person.uuid;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			log.error(e.getClass().getName() + " occurred. Msg="
					+ toLoggableForm(String.valueOf(e.getMessage())));
		}
		return uuid;
	}

	/**
	 * Returns null when the built URI cannot become a URL.
	 */
	public URL getPersonsActiveUrl(String query, int size) {
		UriBuilder baseUriBuilder = buildBaseUriBuilder(PERSONS_ACTIVE);
		UriBuilder uriBuilder = baseUriBuilder
				.queryParam("q", query)
				.queryParam("size",
						Integer.toString(size));
		URI uri = uriBuilder.build();
		URL url = null;
		try {
			url = uri.toURL();
		} catch (MalformedURLException e) {
			log.error(e.getClass().getName() + " occurred. Msg = "
					+ e.getMessage());
		}
		return url;
	}

	public Result getPublicationsSeries(String series, String documentType, int publicationYear) {
		Result result = null;
		try {
			result = new Result();
			Result subResult;
			Publication p;
			int offset = 0;
			int count = 0;
			// At least one page is always posted, even when the service reports a count of zero.
			do {
				String document = String.format(
						RESEARCH_OUTPUTS_QUERY_FORMAT_YEAR_TYPE,
						publicationYear, publicationYear,
						documentTypeToUri.get(documentType),
						offset,
						MAX_SIZE);
				subResult = postResult(getResearchOutputsUrl(), document);
				// count is the total the service reports for the query. With count 250, the loop
				// posts offsets 0, 100 and 200, then stops at 300.
				count = subResult.count;
				for (ResultItem ri: subResult.resultItems) {
					if (ri instanceof Publication) {
						p = (Publication) ri;
						// Publications without a series are skipped. The series must match
						// ignoring case.
						if (p.getSeries() != null
								&& p.getSeries().equalsIgnoreCase(series)) {
							result.resultItems.add(p);
						}
					}
				}
				offset += MAX_SIZE;
			} while (offset < count);
		} catch (Exception e) {
			log.error(e.getClass().getName() + " occurred. Msg="
					+ toLoggableForm(String.valueOf(e.getMessage())));
		}
		// Sorts the kept publications, also when paging stopped early on an exception.
		Collections.sort(result.resultItems, new ReverseVolumeNumberComparator());
		return result;
	}

	/**
	 * The URL carries only the apiKey; the query itself goes in the POST body.
	 */
	public URL getResearchOutputsUrl() {
		UriBuilder baseUriBuilder = buildBaseUriBuilder(RESEARCH_OUTPUTS);
		URI uri = baseUriBuilder.build();
		URL url = null;
		try {
			url = uri.toURL();
			log.info("URL = " + toLoggableForm(url.toExternalForm()));
		} catch (MalformedURLException e) {
			log.error(e.getClass().getName() + " occurred. Msg = "
					+ e.getMessage());
		}
		return url;
	}
	
	public Result getPublicationsPerson(String personId, int windowSize) {
		Result result = null;
		try {
			// Six digits exactly, for example 123456; 1234567 or 12345 fall through to the UUID
			// test.
			if (personId.matches("[0-9]{6}")) {
				// U number
				result = getResult(getPublicationsPersonUrl(personId, false, windowSize));
			} else {
				try {
					// UUID
					UUID.fromString(personId);
					result = getResult(getPublicationsPersonUrl(personId, true, windowSize));
				} catch (IllegalArgumentException e) {
					// email
					UUID uuid = getPersonUUID(personId);
					result = getResult(getPublicationsPersonUrl(uuid.toString(), true, windowSize));
				}
			}
		} catch (Exception e) {
			log.error(e.getClass().getName() + " occurred. Msg=" + toLoggableForm(String.valueOf(e.getMessage())));
		}
		return result;
	}
	
	/**
	 * With isUUID, idClassification=uuid tells the service how to read personId; without it,
	 * personId is sent with no classification. size limits the number of items returned.
	 */
	public URL getPublicationsPersonUrl(String personId, boolean isUUID, int size) {
		UriBuilder baseUriBuilder = buildBaseUriBuilder(String.format(PERSON_RESEARCH_OUTPUTS_FORMAT, personId));
		UriBuilder uriBuilder = baseUriBuilder
				.queryParam("fields", "*")
				.queryParam("rendering", "apa")
				.queryParam("order", "-publicationYearAndAuthor")
				.queryParam("size",
						Integer.toString(size));
		if (isUUID) {
			uriBuilder = uriBuilder.queryParam("idClassification", "uuid");
		}
		URI uri = uriBuilder.build();
		URL url = null;
		try {
			url = uri.toURL();
		} catch (MalformedURLException e) {
			log.error(e.getClass().getName() + " occurred. Msg = "
					+ e.getMessage());
		}
		return url;
	}

	/**
	 * host becomes the authority through the leading "//", path and resource are joined with '/',
	 * and apiKey is always the first query parameter.
	 */
	private UriBuilder buildBaseUriBuilder(String resource) {
		return UriBuilder.fromPath("//" + host)
				.scheme("https").path(path + "/" + resource)
				.queryParam("apiKey", apiKey);
	}

	/**
	 * Masks the apiKey value up to the next '&', in a URL or in a message that holds one.
	 */
	private static String toLoggableForm(String text) {
		// For example, "?apiKey=abc&q=x" becomes "?apiKey=***&q=x".
		return text.replaceAll("apiKey=[^&]*", "apiKey=***");
	}

	private static Result getResult(URL url) throws IOException, JAXBException {
		log.info("PURE GET " + toLoggableForm(url.toExternalForm()));
		// An HTTP error status makes getInputStream throw an IOException, which callers log.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
	    connection.setRequestProperty("Accept", "application/xml");	    
		InputStream is = connection.getInputStream();
		try {
			return (Result) jaxbContext.createUnmarshaller().unmarshal(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * The body is written as UTF-8 and flushed before the response is read, because reading the
	 * input stream completes the request. Both streams are closed whether unmarshalling succeeds
	 * or not.
	 */
	private static Result postResult(URL url, String document) throws IOException, JAXBException {
		log.info("PURE POST " + toLoggableForm(url.toExternalForm()));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
	    connection.setRequestProperty("Content-type", "application/xml");
	    connection.setRequestProperty("Accept", "application/xml");	    
	    // Must be set before getOutputStream, which otherwise throws a ProtocolException.
	    connection.setDoOutput(true);
	    OutputStream os = connection.getOutputStream();
	    try {
	    		IOUtils.write(document, os, Charset.forName("UTF-8"));
	    		os.flush();
	    		InputStream is = connection.getInputStream();
	    		try {
	    			return (Result) jaxbContext.createUnmarshaller().unmarshal(is);
	    		} finally {
	    			if (is != null) {
	    				is.close();
	    			}
	    		}
	    } finally {
	    		if (os != null) {
	    			os.close();
	    		}
	    }    
	}
	
}
