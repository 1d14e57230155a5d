package nl.mimevia.commons.xml;

import java.util.HashMap;
import java.util.Iterator;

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
        // Plain map lookup; an unmapped prefix yields null.
        return get(prefix);
    }

    @Override
    public String getPrefix(String prefix)
    {
        // Echoes the argument back without consulting the map.
        return prefix;
    }

    @Override
    public Iterator<?> getPrefixes(String prefix)
    {
        return null;
    }
}
