/*
 * Fetches person data by HTTP GET from a configured base URL and turns the XML reply into Personen
 * or Persoon objects with JAXB. Each lookup adds type and id query parameters to baseUrl, sends
 * the stored Authorization value, unmarshals the response and closes the stream in a finally
 * block. The two JAXB contexts are static, created once at class load and shared by all instances.
 */
package nl.mimevia.pf;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.ws.rs.core.UriBuilder;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import nl.mimevia.pf.jaxb.pf.Personen;
import nl.mimevia.pf.jaxb.pf.Persoon;

import org.apache.log4j.Logger;

public class PGPRDDAOImpl implements PGPRDDAO {
  private final static Logger log = Logger.getLogger(PGPRDDAOImpl.class);
  private String baseUrl;
  private String authorizationHeader;

  /**
   * Set in the static block below; if JAXBContext.newInstance fails, only a fatal log entry is
   * written and the context stays null.
   */
  private static JAXBContext personenContext;
  private static JAXBContext persoonContext;

  static {
    try {
      personenContext = JAXBContext.newInstance(Personen.class);
      persoonContext = JAXBContext.newInstance(Persoon.class);
    }
    catch (JAXBException jxbe) {
      log.fatal("Cannot setup JAXB Context. Msg=" + jxbe.getMessage());
    }
  }

  /**
   * The authorizationHeader string is sent unchanged as the Authorization header on every request.
   */
  public PGPRDDAOImpl(final String baseUrl, final String authorizationHeader) {
    this.baseUrl = baseUrl;
    this.authorizationHeader = authorizationHeader;
  }

  @Override
  public Personen getPersonen() throws IOException, JAXBException {
    /* URL buildup */
    UriBuilder uriBuilder = UriBuilder.fromUri(baseUrl)
      .queryParam("type", "personen")
      .queryParam("id", "lijst");
    // UriBuilder keeps whatever path and query baseUrl already has and appends
    // type=personen&id=lijst after it.
    URI uri = uriBuilder.build();
    URL url = uri.toURL();

    /* Perform request */
    log.info("PGPRD GET " + url.toExternalForm());
    // The cast needs baseUrl to use the https scheme, because openConnection on an http URL
    // returns a plain HttpURLConnection.
    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
    connection.setRequestMethod("GET");
    connection.addRequestProperty("Authorization", authorizationHeader);
    
    /* Process response */
    InputStream is = connection.getInputStream();
    // getInputStream throws an IOException for an HTTP error status, so unmarshalling only runs on
    // a successful reply.
    try {
      Unmarshaller unmarshaller = personenContext.createUnmarshaller();
      return (Personen)unmarshaller.unmarshal(is);
    }
    finally {
      if (is != null) {
        is.close();
      }
    }
  }

  @Override
  public Persoon getPersoonById(final String id) throws IOException, JAXBException {
    /* URL buildup */
    UriBuilder uriBuilder = UriBuilder.fromUri(baseUrl)
      .queryParam("type", "persoon")
      .queryParam("id", id);
    URI uri = uriBuilder.build();
    URL url = uri.toURL();
    
    /* Perform request */
    log.info("PGPRD GET " + url.toExternalForm());
    // The id goes in as a query parameter, which UriBuilder percent-encodes; the plain
    // HttpURLConnection cast works for http and https alike.
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("GET");
    connection.setRequestProperty("Authorization", authorizationHeader);
    
    /* Process response */
    InputStream is = connection.getInputStream();
    try {
      Unmarshaller unmarshaller = persoonContext.createUnmarshaller();
      return (Persoon)unmarshaller.unmarshal(is);
    }
    finally {
      if (is != null) {
        is.close();
      }
    }
  }
}
