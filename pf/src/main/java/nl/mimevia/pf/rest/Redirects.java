/*
 * Redirects a GET on /redirects/to-website/person;id=... with 303 See Other to that person's staff
 * page, found by the id matrix parameter through a DAO over a newly made remote.
 */
package nl.mimevia.pf.rest;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBException;

import nl.mimevia.pf.PGPRDRemoteFactory;
import nl.mimevia.pf.dao.PGPRDDAO;
import nl.mimevia.pf.jaxb.pf.Persoon;

import org.mokolo.commons.io.rrr.Remote;

@Path("/redirects")
public class Redirects {
    



    @GET
    @Path("/to-website/{p:person}")
    @Produces("text/plain")
    @Logged
    public Response toWebsiteProfile(@PathParam("p") PathSegment p) throws IOException, JAXBException, URISyntaxException {
        String id = p.getMatrixParameters().getFirst("id");
        if (id==null) {
            // Other matrix parameters sent without id get their own error naming them.
            if (p.getMatrixParameters().size() > 0) {
                throw new BadRequestException("Onbekende matrix-parameter(s) verstrekt: " + Organisations.stringsSetToString(p.getMatrixParameters().keySet()) + "; gebruik id of mailname");
            }
            throw new BadRequestException("Geen id verstrekt");
        }
        
        Remote pgprdRemote = PGPRDRemoteFactory.makeRemote();    
        PGPRDDAO pgprdDAO = new PGPRDDAO(pgprdRemote);
        Persoon persoon = pgprdDAO.getPersoonById(id);
        // Built from the stored Drupal id, not the requested id.
        URI redirectTo = new URI("https://www.university.example/staff/" + persoon.getDrupalId());
        // seeOther gives status 303.
        return Response.seeOther(redirectTo).build();
        
    }
    
 
    
    
}
