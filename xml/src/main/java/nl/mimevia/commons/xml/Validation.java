package nl.mimevia.commons.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Validation
{
    /**
     * If creating the resolver throws, the trace is printed and null is returned, so callers fail
     * at newSchema.
     */
    private static SchemaFactory getSchemaFactory()
    {
        SchemaFactory schemaFactory = null;
        try
        {
            schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            // The resolver applies to every schema built from this factory.
            schemaFactory.setResourceResolver(new ClasspathResourceResolver());
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        return schemaFactory;
    }
    
    /**
     * Make a validator from the XSD file.
     * @param file
     * @return
     * @throws FileNotFoundException
     * @throws SAXException
     */
    public static Validator makeValidator(File file)
            throws FileNotFoundException, SAXException
    {
        SchemaFactory schemaFactory = getSchemaFactory();
        // A missing file is reported as FileNotFoundException with its absolute path before any
        // schema parsing.
        if (!file.exists())
            throw new FileNotFoundException("XSD file " + file.getAbsolutePath()
                    + " not found in validate()");
        Schema schema = schemaFactory.newSchema(file);
        return schema.newValidator();
    }

    /**
     * Make a validator from the XSD stream.
     * @param is
     * @return
     * @throws FileNotFoundException
     * @throws SAXException
     */
    public static Validator makeValidator(InputStream is)
            throws FileNotFoundException, SAXException
    {
        SchemaFactory schemaFactory = getSchemaFactory();
        // No system id is set on this source.
        Source source = new StreamSource(is);
        Schema schema = schemaFactory.newSchema(source);
        return schema.newValidator();
    }
    
    /**
     * Validate a document stream with the given validator.
     * @param document the document to validate
     * @param validator the validator to use
     * @throws FileNotFoundException
     * @throws IOException
     * @throws SAXException 
     */
    public static void validate(InputStream document, Validator validator)
            throws FileNotFoundException, IOException, SAXException
    {
        Source source = new StreamSource(document);
        // With the validator's default error handler, the first validation error is thrown as
        // SAXException.
        validator.validate(source);
    }
    
    /**
     * Validate a DOM document with the given validator, by serializing it first.
     * @param document
     * @param validator
     * @throws SAXException
     * @throws IOException
     */
    public static void validate(final Document document, Validator validator)
            throws SAXException, IOException
    {
        Serializer serializer = new Serializer();
        // The whole document is serialized to a string in memory first, then encoded as UTF-8,
        // the encoding that the serializer declares.
        InputStream is = IOUtils.toInputStream(serializer.toXML(document), "UTF-8");
        validate(is, validator);
    }
}
