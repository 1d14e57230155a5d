/*
 * Holds one shared, mutable prefix-to-URI table of four W3C namespaces, filled once in a static
 * block, ready for Getter.putNamespaceContext.
 */
package nl.mimevia.commons.xml;

/**
 * Some standard internet namespaces. 
 */
public class Namespaces
{
    public static final NamespaceContextImpl w3cNamespaces = new NamespaceContextImpl();
    static
    {
        w3cNamespaces.put("fo", "http://www.w3.org/1999/XSL/Format");
        w3cNamespaces.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        w3cNamespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
        w3cNamespaces.put("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    }
}
