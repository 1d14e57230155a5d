/*
 * Returns a fixed set of publications read from few.xml on the classpath. The file is unmarshalled
 * as a Pure result and each publication is converted to the unencoded REST form, so the output and
 * its stylesheet can be checked without a call to Pure.
 */
package nl.mimevia.pf.rest;

import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.xml.bind.Unmarshaller;

import nl.mimevia.pf.Utils;
import nl.mimevia.pf.jaxb.pf.RestPublicationsUnencoded;
import nl.mimevia.pf.jaxb.pf.RestResultUnencoded;
import nl.mimevia.pf.jaxb.pure.Publication;
import nl.mimevia.pf.jaxb.pure.Result;
import nl.mimevia.pf.jaxb.pure.ResultItem;

import org.apache.log4j.Logger;
import org.glassfish.jersey.message.XmlHeader;

// Test endpoint
@Path("/tests")
public class Tests {

    private static final Logger log = Logger.getLogger(Tests.class);

    /**
     * From /tests/few, the stylesheet path climbs one level, so it too resolves to
     * /pfpublications2html.xsl.
     */
    @GET
    @Path("/few")
    @Produces("application/xml")
    @XmlHeader("<?xml-stylesheet type=\"text/xsl\" href=\"../pfpublications2html.xsl\"?>")
    @Logged
    public RestResultUnencoded getFew() {

        RestPublicationsUnencoded publications = new RestPublicationsUnencoded();

        try {
            InputStream is = getClass().getClassLoader().getResourceAsStream("few.xml");
            try {
                Unmarshaller unmarshaller = Utils.getResultUnmarshaller();
                Result result = (Result) unmarshaller.unmarshal(is);

                for (ResultItem ri : result.resultItems) {
                    if (ri instanceof Publication) {
                        Publication publication = (Publication) ri;
                        publications.list.add(publication.toRestPublicationUnencoded());
                    }
                }
            } finally {
                // Closed in finally, so the stream is released even when unmarshalling fails.
                close(is);
            }
        } catch (Exception e) {
            // Any failure is only logged, including a missing few.xml (unmarshal rejects a null
            // stream) or invalid XML. The response then carries the publications converted so far,
            // possibly none.
            log.error(e.getClass().getName() + " occurred. Msg=" + e.getMessage());
        }
        RestResultUnencoded result = new RestResultUnencoded();
        result.publications = publications;
        return result;
    }

    private void close(InputStream is) throws IOException {
        if (is != null)
            is.close();
    }
}
