package nl.mimevia.commons.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes a DOM node as an XML string. By default the output starts with an XML declaration and
 * is not indented.
 */
public class Serializer
{
    private int indentation = 0;
    private boolean omitXMLDeclaration = false;

    /**
     * Number of spaces per nesting level; 0 writes everything on one line.
     */
    public void setIndentation(int indentation)
    {
        this.indentation = indentation;
    }

    public void omitXMLDeclaration()
    {
        this.omitXMLDeclaration = true;
    }

    /**
     * A transformer that cannot be set up or run is a configuration fault, so it is thrown
     * unchecked.
     */
    public String toXML(Node node)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXMLDeclaration ? "yes" : "no");
            if (indentation > 0)
            {
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(indentation));
            }
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        }
        catch (TransformerException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
