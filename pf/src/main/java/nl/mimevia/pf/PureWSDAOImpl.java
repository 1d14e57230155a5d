/*
 * Talks to the Pure web service API by building https URLs from the host, the ws/api/513 prefix
 * and a resource path, with the API key as a query parameter. Public methods build a URL or an XML
 * query document and hand it to one of the private fetch helpers: getPerson, getOrganisation,
 * getResult or postResult. Each helper opens a connection, unmarshals the XML reply with JAXB and
 * closes the stream. Id and UUID lookups turn the FileNotFoundException that HttpURLConnection
 * raises for a 404 into a NotFoundException. The JAXB contexts, the schema validator and the
 * document type map are static, built once at class load and shared by all instances;
 * getPublicationsSeries pages through POST results 100 at a time and filters them locally.
 */
package nl.mimevia.pf;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.core.UriBuilder;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Validator;

import nl.mimevia.pf.jaxb.pure.BookAnthology;
import nl.mimevia.pf.jaxb.pure.ContributionToBookAnthology;
import nl.mimevia.pf.jaxb.pure.ContributionToConference;
import nl.mimevia.pf.jaxb.pure.ContributionToJournal;
import nl.mimevia.pf.jaxb.pure.ContributionToMemorandum;
import nl.mimevia.pf.jaxb.pure.ContributionToPeriodical;
import nl.mimevia.pf.jaxb.pure.Email;
import nl.mimevia.pf.jaxb.pure.Memorandum;
import nl.mimevia.pf.jaxb.pure.NonTextual;
import nl.mimevia.pf.jaxb.pure.OrganisationalUnit;
import nl.mimevia.pf.jaxb.pure.OtherContribution;
import nl.mimevia.pf.jaxb.pure.Patent;
import nl.mimevia.pf.jaxb.pure.Person;
import nl.mimevia.pf.jaxb.pure.Publication;
import nl.mimevia.pf.jaxb.pure.ResearchOutput;
import nl.mimevia.pf.jaxb.pure.Result;
import nl.mimevia.pf.jaxb.pure.ResultItem;
import nl.mimevia.pf.jaxb.pure.ReverseVolumeNumberComparator;
import nl.mimevia.pf.jaxb.pure.StaffOrganisationAssociation;
import nl.mimevia.pf.jaxb.pure.Thesis;
import nl.mimevia.pf.jaxb.pure.WorkingPaper;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.mokolo.commons.io.XMLValidator;
import org.xml.sax.SAXException;

public class PureWSDAOImpl implements PureWSDAO {
  private final static Logger log = Logger.getLogger(PureWSDAOImpl.class);
  /**
   * Placed after // in buildBaseUriBuilder with no scheme, because https is set there separately.
   */
  private String host;
  /**
   * Added as the apiKey query parameter to every URL; toLoggableForm masks it in log lines.
   */
  private UUID apiKey;

  /**
   * Prefix placed between the host and each resource path below.
   */
  private static final String PURE_PATH = "ws/api/513";
  /**
   * Read from the classpath root by the static block to build postDocumentValidator.
   */
  private static final String PURE_WS_SCHEMA_FILE = "schema-pure-ws-post-513.xsd";
  /**
   * The %s path templates take an id or UUID through String.format; for a UUID lookup the URL
   * builders also add idClassification=uuid.
   */
  private static final String PERSONS_ID = "persons/%s";
  private static final String PERSONS_ACTIVE = "persons/active";
  private static final String PERSON_RESEARCH_OUTPUTS_FORMAT = "persons/%s/research-outputs";
  private static final String ORGANISATIONS_ID = "organisational-units/%s";
  private static final String RESEARCH_OUTPUTS = "research-outputs";
  private static final String RESEARCH_OUTPUTS_ID = "research-outputs/%s";
  /**
   * The placeholders take, in order, the page size, the offset, the type URI and then the year
   * twice, so year Y asks for items published after Y-01-01 and before Y-12-31. %n puts the
   * platform line separator after the XML declaration.
   */
  private static final String RESEARCH_OUTPUTS_QUERY_FORMAT_YEAR_TYPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>%n<researchOutputsQuery><size>%d</size><offset>%d</offset><renderings><rendering>apa</rendering></renderings><fields><fields>*</fields></fields><typeUris><typeUri>%s</typeUri></typeUris><publishedBeforeDate>%d-12-31T00:00:00.000Z</publishedBeforeDate><publishedAfterDate>%d-01-01T00:00:00.000Z</publishedAfterDate></researchOutputsQuery>";
  /**
   * Uses a fixed size of 20 and no offset, so only that first batch comes back; %s is the
   * organisational unit UUID.
   */
  private static final String RESEARCH_OUTPUTS_QUERY_ORGANISATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><researchOutputsQuery><size>20</size><renderings><rendering>apa</rendering></renderings><fields><fields>*</fields></fields><orderings><ordering>-publicationYearAndAuthor</ordering></orderings><forOrganisationalUnits><uuids><uuid>%s</uuid></uuids><hierarchyDepth>8</hierarchyDepth></forOrganisationalUnits></researchOutputsQuery>";
  private static final String PERSON_CURRICULA_VITAE_FORMAT = "persons/%s/curricula-vitae";
  
  /**
   * Only these two document types map to a type URI; getPublicationsSeriesDocument looks its
   * documentType up here.
   */
  private static Map<String, String> documentTypeToUri = new HashMap<String, String>();
  
  private static JAXBContext resultContext;
  private static JAXBContext personContext;
  private static JAXBContext organisationContext;
  
  /**
   * Lists each publication class, so that one context and its unmarshaller can build whichever of
   * these classes the reply's root element names.
   */
  private static JAXBContext publicationContext;
  /**
   * Built once from the XSD and reused by validatePostDocument for every document checked.
   */
  private static Validator postDocumentValidator;

  // Page size for paged research output queries
  private static final int MAX_SIZE = 100;
  
  static {
    // The keys are the documentType values getPublicationsSeries can map; any other key gets null
    // from the map, and String.format then writes the text null into typeUri.
    documentTypeToUri.put("discussionpaper", "/dk/atira/pure/researchoutput/researchoutputtypes/workingpaper/discussionpaper");
    documentTypeToUri.put("thesisdoc", "/dk/atira/pure/researchoutput/researchoutputtypes/thesis/doc");

    // A JAXB failure is only logged, so the context that failed and any set after it stay null
    // while the class still loads.
    try {
      resultContext = JAXBContext.newInstance(Result.class);
      personContext = JAXBContext.newInstance(Person.class);
      organisationContext = JAXBContext.newInstance(OrganisationalUnit.class);
      
      publicationContext = JAXBContext.newInstance(Publication.class,
          BookAnthology.class,
          ContributionToBookAnthology.class,
          ContributionToConference.class,
          ContributionToJournal.class,
          ContributionToMemorandum.class,
          ContributionToPeriodical.class,
          Memorandum.class,
          NonTextual.class,
          OtherContribution.class,
          Patent.class,
          ResearchOutput.class,
          Thesis.class,
          WorkingPaper.class);
    }
    catch (JAXBException jxbe) {
      log.fatal("Cannot setup JAXB Context. Msg=" + jxbe.getMessage());
    }
    
    try {
      // The XSD stream is closed as soon as the validator is built; a read or parse error is only
      // logged.
      InputStream is = PureWSDAOImpl.class.getResourceAsStream("/" + PURE_WS_SCHEMA_FILE);
      try {
        postDocumentValidator = XMLValidator.makeValidator(is);
      }
      finally {
        if (is != null) {
          is.close();
        }
      }
    }
    catch (IOException | SAXException e) {
      log.fatal("Cannot setup Validator. Msg=" + e.getMessage());
    }
  }

  /**
   * Static accessors that let other code unmarshal with the same shared class sets.
   */
  public static JAXBContext getPublicationContext() {
    return publicationContext;
  }

  public static JAXBContext getResultContext() {
    return resultContext;
  }

  /**
   * Stores host and apiKey, which buildBaseUriBuilder reads for every request URL.
   */
  public PureWSDAOImpl(final String host, final UUID apiKey, final String username, final String password) {
    this.host = host;
    this.apiKey = apiKey;
  }

  /**
   * Looks up persons/{id} without idClassification; a 404 surfaces as FileNotFoundException and is
   * rethrown as NotFoundException.
   */
  @Override
  public Person getPersonById(final String id) throws IOException, JAXBException {
    try {
      return getPerson(getPersonsIdUrl(id, false));
    }
    catch (FileNotFoundException fnfe) {
      String msg = "Kan persoon met id '" + id + "' niet vinden";
      throw new NotFoundException(msg);
    }
  }

  /**
   * The same lookup keyed by UUID, which adds idClassification=uuid to the URL.
   */
  @Override
  public Person getPersonByUUID(final UUID uuid) throws IOException, JAXBException {
    try {
      return getPerson(getPersonsIdUrl(uuid.toString(), true));
    }
    catch (FileNotFoundException fnfe) {
      String msg = "Kan persoon met UUID '" + uuid.toString() + "' niet vinden";
      throw new NotFoundException(msg);
    }
  }
  
  /**
   * Searches active persons with q=mailname and size 5, then returns the first Person that has a
   * staff association email whose part before @ equals mailname, ignoring case. Only those five
   * results are examined, so a match further down ends in NotFoundException.
   */
  @Override
  public Person getPersonByMailname(final String mailname) throws IOException, JAXBException {
    /* Defaults */
    Person person = null;
    boolean foundit = false; 
    
    /* Perform query */
    Result result = getResult(getPersonsActiveUrl(mailname, 5));
        
    /* Process result */
    for (ResultItem ri : result.resultItems)  {
      // Items that are not a Person are skipped; person is assigned before the email check, so
      // only foundit decides whether it is returned.
      if (ri instanceof Person) {
        person = (Person)ri;
        
        for (StaffOrganisationAssociation soa : person.staffOrganisationAssociations) {
          for (Email email : soa.emails) {
            // The regex removes everything from the first @ onward, so 'Ab@x' compares as 'Ab' and
            // matches the mailname 'ab'.
            if (email.value.replaceAll("\\@.*", "")
                .equalsIgnoreCase(mailname)) {
              foundit = true;
              break;
            }
          }
          // Each break leaves only one loop; foundit carries the match out of all three, so person
          // keeps the matching entry.
          if (foundit) {
            break;
          }
        }
      }
      
      if (foundit) {
        break;
      }
    }

    /* Return */
    if (foundit) {
      return person;
    }
    else {
      String msg = "Kan persoon met mailnaam '" + mailname + "' niet vinden";
      throw new NotFoundException(msg);
    }
  }

  /**
   * For id 123 this yields /ws/api/513/persons/123?apiKey=<key>, with &idClassification=uuid
   * appended when isUUID is true.
   */
  public URL getPersonsIdUrl(final String query, final boolean isUUID) throws IOException {
    /* URL buildup */
    UriBuilder uriBuilder = buildBaseUriBuilder(String.format(PERSONS_ID, query));
    
    if (isUUID) {
      uriBuilder.queryParam("idClassification", "uuid");
    }
    
    URI uri = uriBuilder.build();
    return uri.toURL();
  }
  
  public URL getPersonsActiveUrl(final String query, final int size) throws IOException {
    /* URL buildup */
    UriBuilder baseUriBuilder = buildBaseUriBuilder(PERSONS_ACTIVE);
    // q and size follow apiKey in the query string, and size caps how many persons the service
    // returns.
    UriBuilder uriBuilder = baseUriBuilder.queryParam("q", query).queryParam("size", Integer.toString(size));
    URI uri = uriBuilder.build();
    return uri.toURL();
  }

  @Override
  public OrganisationalUnit getOrganisationById(final String id) throws IOException, JAXBException {
    try {
      return getOrganisation(getOrganisationsIdUrl(id, false));
    }
    catch (FileNotFoundException fnfe) {
      String msg = "Kan organisatie met id '" + id + "' niet vinden";
      throw new NotFoundException(msg);
    }
  }

  @Override
  public OrganisationalUnit getOrganisationByUUID(final UUID uuid) throws IOException, JAXBException {
    try {
      return getOrganisation(getOrganisationsIdUrl(uuid.toString(), true));
    }
    catch (FileNotFoundException fnfe) {
      String msg = "Kan organisatie met uuid '" + uuid.toString() + "' niet vinden";
      throw new NotFoundException(msg);
    }
  }

  /**
   * Builds the same URL shape as getPersonsIdUrl, under organisational-units.
   */
  public URL getOrganisationsIdUrl(final String query, final boolean isUUID) throws IOException {
    /* URI buildup */
    UriBuilder uriBuilder = buildBaseUriBuilder(String.format(ORGANISATIONS_ID, query));
    
    if (isUUID) {
      uriBuilder.queryParam("idClassification", "uuid");
    }
    
    URI uri = uriBuilder.build();
    return uri.toURL();
  }

  /**
   * The document is always validated against the XSD before it is posted, so a schema error raises
   * SAXException without sending a request.
   */
  @Override
  public Result getPublicationsOrganisation(final UUID uuid) throws IOException, JAXBException, SAXException {
    /* Build query */
    final String document = getResearchOutputsQueryOrganisationDocument(uuid);
    
    /* Perform query */
    return postResult(getResearchOutputsUrl(), document, true);
  }

  public String getResearchOutputsQueryOrganisationDocument(final UUID uuid) {
    return String.format(RESEARCH_OUTPUTS_QUERY_ORGANISATION, uuid.toString()); 
  }

  /**
   * Repeats the year and type query, raising the offset by MAX_SIZE each time until it reaches the
   * total count the service reports. It keeps Publications whose series equals the argument,
   * ignoring case, and sorts the kept items once all pages are in. With a count of 250 it posts at
   * offsets 0, 100 and 200 and stops at 300; with a count of 0 one request is still made.
   */
  @Override
  public Result getPublicationsSeries(final String series, final String documentType, final int publicationYear)
      throws IOException, JAXBException, SAXException {
    /* Defaults */
    Result result = null;
    
    /* Perform paged queries */
    result = new Result();
    int offset = 0;
    int count = 0;
    do {
      final String document = getPublicationsSeriesDocument(documentType, publicationYear, offset);
      // Only the first page is validated, since the later documents differ from it only in the
      // offset.
      Result subResult = postResult(getResearchOutputsUrl(), document, offset == 0);
      // count is read again on every page, so the loop condition follows the latest total.
      count = subResult.count;
      
      for (ResultItem ri : subResult.resultItems) {
        if (ri instanceof Publication) {
          Publication p = (Publication) ri;
          /* Is Publication of the given series ? */
          if (p.getSeries() != null && p.getSeries().equalsIgnoreCase(series)) {
            // Publications without a series, and items that are not a Publication, are left out.
            result.resultItems.add(p);
          }
        }
      }
      offset += MAX_SIZE;
    } while (offset < count);
    
    /* Sort */
    Collections.sort(result.resultItems, new ReverseVolumeNumberComparator());
    
    /* Return */
    return result;
  }

  /**
   * Fills the template with MAX_SIZE, the offset, the mapped type URI and the year twice; offset
   * 200, for example, gives <size>100</size><offset>200</offset>.
   */
  public String getPublicationsSeriesDocument(final String documentType, final int publicationYear, final int offset) {
    return String.format(RESEARCH_OUTPUTS_QUERY_FORMAT_YEAR_TYPE, MAX_SIZE, offset, documentTypeToUri.get(documentType),
        publicationYear, publicationYear);
  }

  /**
   * The organisation, series and caller-supplied POST queries all go to this URL, which carries
   * only apiKey.
   */
  public URL getResearchOutputsUrl() throws IOException {
    /* URI buildup */
    UriBuilder baseUriBuilder = buildBaseUriBuilder(RESEARCH_OUTPUTS);
    URI uri = baseUriBuilder.build();
    return uri.toURL();
  }

  /**
   * windowSize becomes the size parameter, so it limits how many research outputs a single GET
   * returns.
   */
  @Override
  public Result getPublicationsPerson(final UUID uuid, final int windowSize) throws IOException, JAXBException {
    return getResult(getPublicationsPersonUrl(uuid, windowSize));
  }

  public URL getPublicationsPersonUrl(final UUID uuid, final int size) throws IOException {
    /* URI buildup */
    UriBuilder baseUriBuilder = buildBaseUriBuilder(String.format(PERSON_RESEARCH_OUTPUTS_FORMAT, uuid.toString()));
    // Asks for all fields, the apa rendering and the -publicationYearAndAuthor order;
    // idClassification=uuid marks the path segment as a UUID.
    UriBuilder uriBuilder = baseUriBuilder.queryParam("fields", "*")
      .queryParam("rendering", "apa")
      .queryParam("order", "-publicationYearAndAuthor")
      .queryParam("size", Integer.toString(size))
      .queryParam("idClassification", "uuid");
    URI uri = uriBuilder.build();
    return uri.toURL();
  }

  @Override
  public Result getCurriculaVitaePerson(final UUID uuid) throws IOException, JAXBException {
    return getResult(getCurriculaVitaePersonUrl(uuid));
  }

  public URL getCurriculaVitaePersonUrl(final UUID uuid) throws IOException {
    /* URI buildup */
    UriBuilder baseUriBuilder = buildBaseUriBuilder(String.format(PERSON_CURRICULA_VITAE_FORMAT, uuid.toString()));
    // The person is addressed by UUID, so idClassification=uuid is required here too.
    UriBuilder uriBuilder = baseUriBuilder.queryParam("idClassification", "uuid");
    URI uri = uriBuilder.build();
    return uri.toURL();
  }

  /**
   * Accepts any full URL, such as one from getPublicationUrl; the cast expects the reply's root
   * element to map to Publication or a class listed in publicationContext.
   */
  @Override
  public Publication getPublication(final URL url) throws IOException, JAXBException {
    /* HTTP */
    log.info("PURE GET " + toLoggableForm(url));
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("GET");
    connection.setRequestProperty("Accept", "application/xml");

    /* Unmarshal */
    InputStream is = connection.getInputStream();
    // getInputStream throws for an HTTP error status, so unmarshalling only runs on a successful
    // reply, and the stream is closed in finally either way.
    try {
      Unmarshaller unmarshaller = publicationContext.createUnmarshaller();
      return (Publication)unmarshaller.unmarshal(is);
    }
    finally {
      if (is != null) {
        is.close();
      }
    }
  }
  
  @Override
  public Publication getPublication(final UUID uuid) throws IOException, JAXBException {
    URL url = getPublicationUrl(uuid);
    return getPublication(url);
  }

  @Override
  public Result getPublications(final String document) throws IOException, JAXBException, SAXException {
    // Validates the caller's query document against the XSD before posting it to research-outputs.
    return postResult(getResearchOutputsUrl(), document, true);
  }
  
  @Override
  public void printPurePublication(final UUID uuid) throws IOException { 
    URL url = getPublicationUrl(uuid);
    printPurePublication(url);
  }
  
  /**
   * Copies the raw XML reply to System.out without parsing it; only the input stream is closed.
   */
  private void printPurePublication(final URL url) throws IOException {
    /* Perform request */
    log.info("PURE GET " + toLoggableForm(url));
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("GET");
    connection.setRequestProperty("Accept", "application/xml");

    /* Process response */
    InputStream is = connection.getInputStream();
    try {
      IOUtils.copy(is, System.out);
    }
    finally {
      if (is != null) {
        is.close();
      }
    }
  }

  /**
   * Asks for all fields and the apa rendering of one research output identified by UUID.
   */
  public URL getPublicationUrl(final UUID uuid) throws IOException {
    /* URI buildup */
    UriBuilder uriBuilder = buildBaseUriBuilder(String.format(RESEARCH_OUTPUTS_ID, uuid.toString()))
      .queryParam("idClassification", "uuid")
      .queryParam("fields", "*")
      .queryParam("rendering", "apa");
    URI uri = uriBuilder.build();
    return uri.toURL();
  }

  private UriBuilder buildBaseUriBuilder(final String resource) {
    // Prefixes // to host, sets the https scheme, appends PURE_PATH and the resource, and adds
    // apiKey as the first query parameter; slashes in the resource, as in persons/123, remain path
    // separators.
    return UriBuilder.fromPath("//" + host)
      .scheme("https")
      .path(PURE_PATH + "/" + resource)
      .queryParam("apiKey", apiKey);
  }

  // Keeps the API key out of the log
  private static String toLoggableForm(final URL url) {
    // The pattern [^&]* stops at the next parameter, so ?apiKey=k1&q=x is logged as
    // ?apiKey=***&q=x; only the log text changes, not the URL that is used.
    return url.toExternalForm().replaceAll("apiKey=[^&]*", "apiKey=***");
  }

  /**
   * getPerson, getOrganisation and getResult all follow this GET pattern: ask for application/xml,
   * unmarshal the reply with the matching context and close the stream in finally.
   */
  private static Person getPerson(final URL url) throws IOException, JAXBException {
    /* HTTP */
    log.info("PURE GET " + toLoggableForm(url));
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("GET");
    connection.setRequestProperty("Accept", "application/xml");

    /* Unmarshal */
    InputStream is = connection.getInputStream();
    try {
      Unmarshaller unmarshaller = personContext.createUnmarshaller();
      return (Person)unmarshaller.unmarshal(is);
    }
    finally {
      if (is != null) {
        is.close();
      }
    }
  }

  private static OrganisationalUnit getOrganisation(final URL url) throws IOException, JAXBException {
    /* HTTP */
    log.info("PURE GET " + toLoggableForm(url));
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("GET");
    connection.setRequestProperty("Accept", "application/xml");

    /* Unmarshal */
    InputStream is = connection.getInputStream();
    try {
      Unmarshaller unmarshaller = organisationContext.createUnmarshaller();
      return (OrganisationalUnit)unmarshaller.unmarshal(is);
    } 
    finally {
      if (is != null) {
        is.close();
      }
    }
  }

  /**
   * Serves every GET that returns a Result list, namely active persons, a person's research
   * outputs and curricula vitae.
   */
  private static Result getResult(final URL url) throws IOException, JAXBException {
    /* HTTP */
    log.info("PURE GET " + toLoggableForm(url));
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("GET");
    connection.setRequestProperty("Accept", "application/xml");

    /* Unmarshal */
    InputStream is = connection.getInputStream();
    try {
      Unmarshaller unmarshaller = resultContext.createUnmarshaller();
      return (Result)unmarshaller.unmarshal(is);
    } 
    finally {
      if (is != null) {
        is.close();
      }
    }
  }

  private static Result postResult(final URL url, final String document, final boolean validateDocumentBeforeSending)
      throws IOException, JAXBException, SAXException {    
    /* Debug */
    log.info("PURE POST " + toLoggableForm(url));

    /* Validate */
    if (validateDocumentBeforeSending) {
      // Validation, when requested, runs before any connection is opened, so an invalid document
      // raises SAXException without contacting the service.
      validatePostDocument(document);
    }

    /* HTTP */
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("POST");
    connection.setRequestProperty("Content-type", "application/xml");
    connection.setRequestProperty("Accept", "application/xml");
    // setDoOutput must be true before getOutputStream is called; otherwise HttpURLConnection
    // refuses to provide a stream for the request body.
    connection.setDoOutput(true);

    /* Write document */
    OutputStream os = connection.getOutputStream();
    try {
      // Encodes the body as UTF-8, matching the encoding declared in the query templates; the
      // reply is requested only after the whole body has been written and flushed.
      IOUtils.write(document, os, Charset.forName("UTF-8"));
      os.flush();

      /* Unmarshal */
      InputStream is = connection.getInputStream();
      // The input stream is opened inside the outer try, so the output stream is closed even if
      // reading or unmarshalling the reply fails.
      try {
        Unmarshaller unmarshaller = resultContext.createUnmarshaller();
        return (Result) unmarshaller.unmarshal(is);
      }
      finally {
        if (is != null) {
          is.close();
        }
      }
    }
    finally {
      if (os != null) {
        os.close();
      }
    }
  }

  /**
   * Public so that a document can be checked against the XSD on its own, using the same static
   * validator as postResult.
   */
  public static void validatePostDocument(String document) throws SAXException, IOException {
    XMLValidator.validate(document, postDocumentValidator);
  }
}
