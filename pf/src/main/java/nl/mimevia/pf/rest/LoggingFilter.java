/*
 * Logs one info line for each request to a resource method marked @Logged, before that method
 * runs.
 */
package nl.mimevia.pf.rest;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.ext.Provider;

import org.apache.log4j.Logger;

@Logged
@Provider
public class LoggingFilter implements ContainerRequestFilter {

    private static final Logger log = Logger.getLogger(LoggingFilter.class);

    @Override
    public void filter(ContainerRequestContext request) throws IOException {
        logRequest(request);
    }

    /**
     * Subclasses name their application here; it starts each log line.
     */
    public String getApplicationName() {
        return "PF";
    }

    private void logRequest(ContainerRequestContext request) {
        // The greedy pattern drops everything up to and including the last /pf/, so a request to
        // /ctx/pf/persons/abc/uuid is logged as "PF GET persons/abc/uuid". A URI without /pf/ is
        // logged whole.
        log.info(getApplicationName() + " " + request.getMethod() + " " + request.getUriInfo().getRequestUri().toString().replaceFirst(".*\\/pf\\/", ""));
    }
}
