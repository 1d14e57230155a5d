/*
 * Serves documentation pages. A page name from the URL selects a Markdown file on the classpath,
 * and every ${...} placeholder in it is filled from the configuration. The result is then parsed
 * and rendered to HTML. The parser and renderer are built anew on each request from an empty
 * option set.
 */
package nl.mimevia.pf.rest;

import com.vladsch.flexmark.ast.Node;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.options.MutableDataSet;

import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import nl.mimevia.pf.Configuration;
import nl.mimevia.pf.Utils;

import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringSubstitutor;

@Path("/doc")
public class Doc {

    /**
     * The page pattern admits only lowercase letters and hyphens, so /doc/getting-started reads
     * doc/getting-started.md and no request can reach a file outside the doc folder. On an
     * IOException, such as a missing file, the method returns null unless Utils.handleException
     * throws.
     */
    @GET
    @Path("{page:[a-z\\-]+}")
    @Produces("text/html; charset=UTF-8")
    @Logged
    public String get(@PathParam("page") String page) {
        String retval = null;

        try {
            MutableDataSet options = new MutableDataSet();

            Parser parser = Parser.builder(options).build();
            HtmlRenderer renderer = HtmlRenderer.builder(options).build();

            String markdownSource = getMarkdownResource(page);
            String substitutedVariables = substituteVariables(markdownSource);
            Node document = parser.parse(substitutedVariables);
            retval = renderer.render(document);
        } catch (final IOException e) {
            Utils.handleException(e);
        }

        return retval;
    }

    private String getMarkdownResource(String page) throws IOException {
        String markdownFileName = "doc/" + page + ".md";
        InputStream is = getClass().getClassLoader().getResourceAsStream(markdownFileName);
        try {
            if (is == null) {
                throw new IOException("Cannot find " + markdownFileName + " or error opening stream");
            }
            return IOUtils.toString(is, "UTF-8");
        } finally {
            // Closing in finally releases the stream whether reading succeeds or fails; close
            // skips a null stream.
            close(is);
        }
    }

    private void close(InputStream is) throws IOException {
        if (is != null)
            is.close();
    }

    private String substituteVariables(String s) {
        // Each ${key} is replaced by that key's configuration value before the Markdown is parsed;
        // a key without a value is left as written.
        StringSubstitutor substitutor = new StringSubstitutor(Configuration.getConfiguration().toStringStringMap());
        return substitutor.replace(s);
    }
}
