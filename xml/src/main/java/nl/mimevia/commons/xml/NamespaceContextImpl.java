/*
 * Maps namespace prefixes to URIs in a plain hash map, so that the XPath objects Getter builds can
 * resolve prefixed names by reading this map directly.
 */
package nl.mimevia.commons.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * Implements namespace context.
 * @see javax.xml.namespace.NamespaceContext
 */
public class NamespaceContextImpl extends HashMap<String, String> implements NamespaceContext
{
    private static final long serialVersionUID = -821202630503889901L;

    @Override
    public String getNamespaceURI(String prefix)
    {
        // An unmapped prefix gives null.
        return get(prefix);
    }

    @Override
    public String getPrefix(String namespaceURI)
    {
        // The first prefix mapped to the URI; an unmapped URI yields null.
        for (Map.Entry<String, String> entry : entrySet())
        {
            // The scan follows hash order, so when several prefixes share one URI, which one is
            // returned does not follow insertion order.
            if (entry.getValue().equals(namespaceURI))
            {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public Iterator<?> getPrefixes(String prefix)
    {
        return null;
    }
}
