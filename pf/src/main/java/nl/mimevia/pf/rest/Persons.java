/*
 * Exposes person lookups backed by Pure: a mail name becomes a UUID, and a person's recent
 * publications are returned as XML styled by an XSL sheet. Each request filters its path value and
 * builds a fresh PureWSDAO from the configuration. The static getTargetPersoon is a plain method
 * rather than an endpoint: it combines a PGPRD record with Pure publications through the two DAOs
 * it is given.
 */
package nl.mimevia.pf.rest;

import java.io.IOException;
import java.util.UUID;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.xml.bind.JAXBException;

import nl.mimevia.pf.Configuration;
import nl.mimevia.pf.PureWSDAO;
import nl.mimevia.pf.Utils;
import nl.mimevia.pf.dao.PGPRDDAO;
import nl.mimevia.pf.dao.PersonsDAO;
import nl.mimevia.pf.jaxb.pf.Persoon;
import nl.mimevia.pf.jaxb.pf.Publicatie;
import nl.mimevia.pf.jaxb.pf.Publicaties;
import nl.mimevia.pf.jaxb.pf.RestResultEncoded;
import nl.mimevia.pf.jaxb.pf.RestResultUnencoded;
import nl.mimevia.pf.jaxb.pure.Person;
import nl.mimevia.pf.jaxb.pure.Publication;
import nl.mimevia.pf.jaxb.pure.Result;
import nl.mimevia.pf.jaxb.pure.ResultItem;

import org.glassfish.jersey.message.XmlHeader;

@Path("/persons")
public class Persons {

    /**
     * The number of Pure publications that a scientist gets in the staff-data file.
     */
    private static final int TARGET_PUBLICATIONS_WINDOW_SIZE = 5;

    @GET
    @Path("/{mailName}/uuid")
    @Produces("text/plain")
    @Logged
    public String getPersonUUID(@PathParam("mailName") String mailName) {
        mailName = Utils.filterParameterValue(mailName);

        PureWSDAO dao = Configuration.getConfiguration().buildPureWSDAO();
        UUID uuid = dao.getPersonUUID(mailName);
        return uuid.toString();
    }

    /**
     * Both publication endpoints fetch the same data and differ only in the wrapper class they
     * return. From /persons/{id}/..., the stylesheet path climbs two levels and so resolves to
     * /pfpublications2html.xsl, which Other serves. window.size defaults to 20 and goes both to
     * the query and to the wrapper.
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
        Result result = dao.getPublicationsPerson(personId, windowSize);
        return new RestResultUnencoded(result, 0, windowSize);
    }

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
        return new RestResultEncoded(result, 0, windowSize);
    }

    /**
     * The person for the staff-data file: the PGPRD person with that anr, missing names and mail
     * name made, subjects and phone numbers normalised. A scientist whom Pure knows by mail name
     * gets the highlighted Pure publications as type "voorkeur", or else the recent ones as type
     * "recent"; a scientist whom Pure does not know keeps the publications that PGPRD gave.
     */
    public static Persoon getTargetPersoon(String anr, PGPRDDAO pgprdDAO, PersonsDAO personsDAO)
            throws IOException, JAXBException {
        // The name, mail and normalisation steps all run before the Pure lookup below, which
        // searches by mailnaam.
        Persoon persoon = pgprdDAO.getPersoonById(anr);
        persoon.checkAndCreateVoornaam();
        persoon.checkAndCreateWeergavenaam();
        persoon.checkAndCreateMail();
        persoon.normalizeVakken();
        persoon.normalizeTelefoonnummers();

        // Boolean.TRUE.equals treats a null flag as false, so such a person is returned with the
        // PGPRD data only.
        if (Boolean.TRUE.equals(persoon.iswetenschapper)) {
            Person person;
            try {
                person = personsDAO.getPersonByMailname(persoon.mailnaam);
            } catch (NotFoundException e) {
                // Pure does not know this mail name, so the method returns early and the
                // publications that PGPRD gave stay in place.
                return persoon;
            }
            Publicaties publicaties = new Publicaties();
            // The type starts as voorkeur and is overwritten only when the highlighted list comes
            // back empty. For example, a scientist with no highlighted items gets up to 5 recent
            // ones, typed recent.
            publicaties.type = "voorkeur";
            Result result = personsDAO.getHighlightedPublicationsPerson(person.uuid, TARGET_PUBLICATIONS_WINDOW_SIZE);
            if (result.resultItems.isEmpty()) {
                publicaties.type = "recent";
                result = personsDAO.getPublicationsPerson(person.uuid, TARGET_PUBLICATIONS_WINDOW_SIZE);
            }
            // Items that are not Publication are skipped, so the list can hold fewer entries than
            // the window size.
            for (ResultItem ri : result.resultItems) {
                if (ri instanceof Publication) {
                    Publication publication = (Publication) ri;
                    publicaties.publicaties.add(
                            new Publicatie(publication.getPortalUrl(), publication.getTitle(), publication.rendering));
                }
            }
            // This replaces whatever PGPRD supplied, even with an empty list when Pure returns no
            // publications.
            persoon.publicaties = publicaties;
        }
        return persoon;
    }
}
