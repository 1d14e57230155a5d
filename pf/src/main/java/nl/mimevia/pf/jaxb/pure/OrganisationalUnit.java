/*
 * JAXB root element for an organisational unit that adds a name element to the inherited
 * ResultItem fields. parseXml and serializeToXml share one JAXBContext built at class load and
 * make a new unmarshaller or marshaller per call, since JAXB marshallers are not meant to be
 * shared across threads.
 */
package nl.mimevia.pf.jaxb.pure;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

@XmlRootElement
public class OrganisationalUnit extends ResultItem {

	private static final Logger log = Logger.getLogger(OrganisationalUnit.class);
	private static JAXBContext context;

    static {
		// A failure here is only logged; context then stays null and the parse and serialize
		// helpers fail when used.
		try {
			context = JAXBContext.newInstance(OrganisationalUnit.class);
		} catch (JAXBException e) {
			log.fatal("Cannot create context", e);
		}
    }

    private static Marshaller createMarshaller() throws JAXBException {		
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		return marshaller;
	}

	private static Unmarshaller createUnmarshaller() throws JAXBException {
		return context.createUnmarshaller();
	}

	public static OrganisationalUnit parseXml(InputStream is) throws JAXBException {
		return (OrganisationalUnit) createUnmarshaller().unmarshal(is);
	}

	public static void serializeToXml(OrganisationalUnit organisationalUnit, OutputStream os) throws JAXBException {
		createMarshaller().marshal(organisationalUnit, os);
	}
    
    @XmlElement
    public String name;

}
