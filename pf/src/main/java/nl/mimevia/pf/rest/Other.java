/*
 * Serves XSL stylesheets from the classpath as text, among them the pfpublications2html.xsl that
 * the XML responses of Persons and Tests point to.
 */
package nl.mimevia.pf.rest;

import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import nl.mimevia.pf.Utils;

import org.apache.commons.io.IOUtils;

@Path("/")
public class Other {
    
    /**
     * The pattern takes any path ending in .xsl, slashes included, and uses it unchanged as the
     * classpath resource name. A missing file makes the method return null unless
     * Utils.handleException throws.
     */
    @GET
    @Path("{file:.+\\.xsl}")
    @Produces("application/xml")
    @Logged
    public String getXSL(@PathParam("file") String file) {
        String retval = null;
        try {
            retval = getTextResource(file);
        } catch (final IOException e) {
            Utils.handleException(e);
        }
        return retval;
    }

    private String getTextResource(String filename) throws IOException {
        InputStream is = getClass().getClassLoader().getResourceAsStream(filename);
        try {
            if (is == null) {
                throw new IOException("Cannot find " + filename + " or error opening stream");
            }
            return IOUtils.toString(is, "UTF-8");
        } finally {
            // Releases the stream whether reading succeeds or fails; close skips the null stream
            // of a missing resource.
            close(is);
        }
    }
    
    private void close(InputStream is) throws IOException {
        if (is != null)
            is.close();
    }

}
