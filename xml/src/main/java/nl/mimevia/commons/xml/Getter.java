package nl.mimevia.commons.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * And XPath-based fetcher / getter. Allows a secondary level of indirection of an XML element fetch.
 * Say you want to fetch a name and phone number for some address configuration. You can instruct this object
 * like this:
 * <blockquote>
 * <code>
 * public static void main(String args[])
 * {
 *      Element myElt = createElement(...);
 *      Getter getter = new Getter();
 *      getter.putXPath("address", "name", "/name");
 *      getter.putXPath("address", "phone", "/phone");
 *      getter.putXPath("address", "email", "/contact/other");
 *      getter.putXPath("address", "email", "/contact/email");
 *      System.out.println("name  = " + getter.getFirstString(myElt, "address", "name"));
 *      System.out.println("phone = " + getter.getFirstString(myElt, "address", "phone"));
 *      System.out.println("email = " + getter.getFirstString(myElt, "address", "email"));
 * }
 * </code>
 * </blockquote>
 *
 */
public class Getter
{
    /**
     * Shared by every XPath compiled here. Only expression strings are stored, so namespaces added
     * later also apply to paths registered earlier.
     */
    private NamespaceContextImpl context = new NamespaceContextImpl();
    private Map<String, ElementType> elementTypes = new HashMap<String, ElementType>();
    
    /**
     * Adds XML namespace.
     * @param prefix the name of the namespace, such as 'xsl'
     * @param uri the uri corresponding to that namespace, such as <code>http://www.w3.org/1999/XSL/Transform</code>
     */
    public void putNamespace(String prefix, String uri)
    {
        context.put(prefix, uri);
    }
    
    /**
     * Allows import of a complete namespace context from elsewhere.
     * @param context
     */
    public void putNamespaceContext(NamespaceContextImpl context)
    {
        // Copies the entries: imported mappings overwrite existing prefixes, and later changes to
        // the source map are not seen.
        this.context.putAll(context);
    }
    
    /**
     * Returns the live map; changes made through it affect every later lookup.
     */
    public NamespaceContextImpl getNamespaceContext() { return context; }
    
    /**
     * Adds an accessor path.
     * @param elementTypeName key to the element type, such as 'customer'
     * @param key key (not in XML sense, but in database sense) to a bit of information about that element,
     *              such as 'phone number'
     * @param xpathExpression the XPath expression to find the phone number inside the element, relative to the element itself,
     *    such as /customer/person/details/phone
     * @throws XPathExpressionException 
     */
    public void putXPath(String elementTypeName, String key, String xpathExpression)
            throws XPathExpressionException
    {
        ElementType elementType = elementTypes.get(elementTypeName);
        if (elementType == null)
        {
            elementType = new ElementType();
            elementTypes.put(elementTypeName, elementType);
        }
        XPath xpath = XPathFactory.newInstance().newXPath(); 
        xpath.setNamespaceContext(context);
        // Compiled only so a malformed expression throws here rather than at lookup; the compiled
        // form is discarded and recompiled on each lookup.
        xpath.compile(xpathExpression);
        elementType.addPath(key, xpathExpression);
    }
    
    /**
     * Returns null when no path matches an element; an unknown type or key still throws.
     */
    public String getFirstString(Element baseElement, String elementTypeName, String key)
            throws KeyNotFoundException, XPathExpressionException, ElementTypeNotFoundException
    {
        String result = null;
        Element element = getFirstElement(baseElement, elementTypeName, key);
        if (element != null)
            result = element.getTextContent();
        return result;
    }
    
    public String getFirstString(Element baseElement, String xpathString)
            throws XPathExpressionException
    {
        String result = null;
        List<Element> elements = getAllElements(baseElement, xpathString);
        if (elements.size() > 0)
            result = elements.get(0).getTextContent();
        return result;
    }
    
    public Element getFirstElement(Element baseElement, String elementTypeName, String key)
            throws KeyNotFoundException, XPathExpressionException, ElementTypeNotFoundException
    {
        List<Element> elements = getAllElements(baseElement, elementTypeName, key);
        if (elements.size() > 0)
            return elements.get(0);
        else
            return null;
    }

    /**
     * Gets all elements corresponding with a certain key. For instance, this might return a list of
     * several phone numbers associated with an address.
     * @param baseElement
     * @param elementTypeName
     * @param key
     * @return
     * @throws XPathExpressionException 
     * @throws KeyNotFoundException 
     * @throws ElementTypeNotFoundException 
     */
    public List<Element> getAllElements(Element baseElement, String elementTypeName, String key)
            throws KeyNotFoundException, XPathExpressionException, ElementTypeNotFoundException
    {
        List<Element> result = new ArrayList<Element>();
        ElementType elementType = elementTypes.get(elementTypeName);
        if (elementType == null)
            throw new ElementTypeNotFoundException("Element type '" + elementTypeName + "' not found");
        List<String> paths = elementType.get(key);
        if (paths == null || paths.size() == 0)
            throw new KeyNotFoundException("No paths found for key '" + key + "'");
        // Paths are tried in registration order, and later paths are not evaluated once one yields
        // an element. If none match, the empty list from the last path is returned.
        for (String path: paths)
        {
            result = getAllElements(baseElement, path);
            if (result.size() > 0)
                break;
        }
        return result;
    }

    public List<Element> getAllElements(Element baseElement, String xpathString)
            throws XPathExpressionException 
    {
        List<Element> result = new ArrayList<Element>();
        List<Node> nodes = getAllNodes(baseElement, xpathString);
        for (Node node: nodes)
        {
            // Attribute and text nodes are dropped, so a path ending in an attribute step or
            // text() yields nothing here.
            if (node.getNodeType() == Node.ELEMENT_NODE)
                result.add((Element)node);
        }
        return result;
    }
    
    public List<Node> getAllNodes(Element baseElement, String xpathString)
            throws XPathExpressionException 
    {
        List<Node> result = new ArrayList<Node>();
        // A new XPath is created and compiled on every call; nothing is cached.
        XPath xpath = XPathFactory.newInstance().newXPath(); 
        xpath.setNamespaceContext(context);
        XPathExpression xpathExpression = xpath.compile(xpathString);
        // The expression must select a node-set; one yielding a string, number or boolean makes
        // evaluate throw XPathExpressionException.
        NodeList nodes = (NodeList) xpathExpression.evaluate(baseElement, XPathConstants.NODESET);
        if (nodes.getLength() > 0)
        {
            for (int n = 0; n < nodes.getLength(); n++)
                result.add(nodes.item(n));
        }
        return result;
    }
}
