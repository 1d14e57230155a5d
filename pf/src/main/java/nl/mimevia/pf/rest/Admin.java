/*
 * Answers a GET on /admin with the plain-text string Hello, through a method marked @Logged.
 */
package nl.mimevia.pf.rest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;


@Path("/admin")
public class Admin {

	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@Logged
	public String hello() {
		return "Hello";
	}
}
