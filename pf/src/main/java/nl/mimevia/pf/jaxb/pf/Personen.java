/*
 * Root of a persons document: a creation-date attribute converted by TimestampAdapter, plus the
 * list of persoon elements. One JAXBContext is created when the class loads and shared. parseXml
 * and serializeToXml each create a fresh unmarshaller or marshaller for each call, and output is
 * indented. If the context cannot be created, the error is only logged.
 */
package nl.mimevia.pf.jaxb.pf;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.log4j.Logger;
import org.mokolo.commons.jaxb.TimestampAdapter;

@XmlRootElement
public class Personen {
    
    private static final Logger log = Logger.getLogger(Personen.class);
    
    /**
     * Set only in the static block and shared by every parse and serialize call.
     */
    private static JAXBContext context;
    
    @XmlAttribute(name = "creation-date")
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public Date creationTimestamp;
    
    /**
     * Starts as an empty list, so a newly built instance can be appended to directly.
     */
    @XmlElement(name = "persoon")
    public List<Persoon> personen = new ArrayList<Persoon>();
    
    static {
        try {
            context = JAXBContext.newInstance(Personen.class);
        } catch (JAXBException e) {
            log.fatal("Cannot create context", e);
        }
    }
    
    private static Marshaller createMarshaller() throws JAXBException {
        final Marshaller marshaller = context.createMarshaller();
        // Turns on indented output for serializeToXml.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        return marshaller;
    }
    
    private static Unmarshaller createUnmarshaller() throws JAXBException {
        return context.createUnmarshaller();
    }
    
    public static Personen parseXml(final InputStream is) throws JAXBException {
        return (Personen)createUnmarshaller().unmarshal(is);
    }
    
    public static void serializeToXml(final Personen personen, final OutputStream os) throws JAXBException {
        createMarshaller().marshal(personen, os);
    }
    
    /**
     * Stamps the current time. JAXB uses this constructor while parsing and then overwrites the
     * time with the creation-date attribute when the document has one.
     */
    public Personen() {
        this.creationTimestamp = new Date();
    }

}
