package nl.mimevia.commons.xml;

import java.io.InputStream;

import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * Resolves the includes and imports of a schema from the classpath, so a schema read from a
 * stream can include a sibling such as "common.xsd".
 */
public class ClasspathResourceResolver implements LSResourceResolver
{
    private DOMImplementationLS domImplementationLS;

    public ClasspathResourceResolver()
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
        domImplementationLS = (DOMImplementationLS) registry.getDOMImplementation("LS");
    }

    /**
     * Returns null for a resource that is not on the classpath, so the parser falls back to its
     * own resolution.
     */
    @Override
    public LSInput resolveResource(String type, String namespaceURI, String publicId,
            String systemId, String baseURI)
    {
        if (systemId == null)
            return null;
        InputStream is = getClass().getClassLoader().getResourceAsStream(systemId.replaceFirst("^/", ""));
        if (is == null)
            return null;
        LSInput input = domImplementationLS.createLSInput();
        input.setByteStream(is);
        input.setPublicId(publicId);
        input.setSystemId(systemId);
        input.setBaseURI(baseURI);
        return input;
    }
}
