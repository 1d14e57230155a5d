/*
 * JAXB root element for a publisher, adding an externalId attribute to the ResultItem fields, with
 * static helpers to read it from and write it to streams. One JAXBContext is built at class load
 * and reused; each helper call creates its own unmarshaller or marshaller.
 */
package nl.mimevia.pf.jaxb.pure;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

@XmlRootElement
public class Publisher extends ResultItem {

	private static final Logger log = Logger.getLogger(Publisher.class);

    @XmlAttribute
    public String externalId;

	private static JAXBContext context;

    static {
		// A failure is only logged; context stays null and the helpers then fail.
		try {
			context = JAXBContext.newInstance(Publisher.class);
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

	public static Publisher parseXml(InputStream is) throws JAXBException {
		return (Publisher) createUnmarshaller().unmarshal(is);
	}

	public static void serializeToXml(Publisher project, OutputStream os) throws JAXBException {
		createMarshaller().marshal(project, os);
	}

}
