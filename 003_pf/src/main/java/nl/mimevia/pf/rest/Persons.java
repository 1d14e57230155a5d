package nl.mimevia.pf.rest;

import java.util.UUID;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import nl.mimevia.pf.Configuration;
import nl.mimevia.pf.PureWSDAO;
import nl.mimevia.pf.Utils;
import nl.mimevia.pf.jaxb.pf.RestResultEncoded;
import nl.mimevia.pf.jaxb.pf.RestResultUnencoded;
import nl.mimevia.pf.jaxb.pure.Result;

import org.glassfish.jersey.message.XmlHeader;

@Path("/persons")
public class Persons {

    /**
     * Resolves a mail name to a Pure person UUID, returned as plain text.
     */
    @GET
    @Path("/{mailName}/uuid")
    @Produces("text/plain")
    @Logged
    public String getPersonUUID(@PathParam("mailName") String mailName) {
        // The raw path value is filtered before it reaches the DAO.
        mailName = Utils.filterParameterValue(mailName);

        PureWSDAO dao = Configuration.getConfiguration().buildPureWSDAO();
        UUID uuid = dao.getPersonUUID(mailName);
        return uuid.toString();
    }

    /**
     * From /persons/{id}/recent-publications-unencoded, "../../" resolves to the root, where Other
     * serves the stylesheet.
     */
    @GET
    @Path("/{personId}/recent-publications-unencoded")
    @XmlHeader("<?xml-stylesheet type=\"text/xsl\" href=\"../../pfpublications2html.xsl\"?>")
    @Produces("text/xml")
    @Logged
    public RestResultUnencoded getPublicationsUnencoded(@PathParam("personId") String personId,
            @DefaultValue("20") @QueryParam("window.size") int windowSize) {

        personId = Utils.filterParameterValue(personId);

        PureWSDAO dao = Configuration.getConfiguration().buildPureWSDAO();
        // windowSize (default 20) limits the query and, with offset 0, also sizes the returned
        // result.
        Result result = dao.getPublicationsPerson(personId, windowSize);
        RestResultUnencoded restResult = new RestResultUnencoded(result, 0, windowSize);
        return restResult;
    }

    /**
     * Same query and stylesheet as the unencoded variant; only the result wrapper differs.
     */
    @GET
    @Path("/{personId}/recent-publications-encoded")
    @XmlHeader("<?xml-stylesheet type=\"text/xsl\" href=\"../../pfpublications2html.xsl\"?>")
    @Produces("text/xml")
    @Logged
    public RestResultEncoded getPublicationsEncoded(@PathParam("personId") String personId,
            @DefaultValue("20") @QueryParam("window.size") int windowSize) {

        personId = Utils.filterParameterValue(personId);

        PureWSDAO dao = Configuration.getConfiguration().buildPureWSDAO();
        Result result = dao.getPublicationsPerson(personId, windowSize);
        RestResultEncoded restResult = new RestResultEncoded(result, 0, windowSize);
        return restResult;
    }
}
