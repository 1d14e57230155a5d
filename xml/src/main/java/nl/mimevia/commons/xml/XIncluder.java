package nl.mimevia.commons.xml;

import org.w3c.dom.Document;

/**
 * Callers must handle null; the given document is never returned.
 */
public class XIncluder
{
    /**
     * Not implemented; always returns null.
     */
    public static Document resolveXIncludes(Document doc)
    {
        return null;
    }
}
