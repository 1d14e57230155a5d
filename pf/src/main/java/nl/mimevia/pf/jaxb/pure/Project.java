/*
 * JAXB root element for a project record, read from XML through a class-wide JAXBContext, that can
 * turn itself into a feed entry. toSyndEntry gathers the title, a portal link built from the
 * configured host, the modified date and a cleaned-up HTML rendering into one SyndEntry. Each
 * helper copes with a missing part: no info gives no link and no date, no title gives an empty
 * title, and no rendering gives an empty description.
 */
package nl.mimevia.pf.jaxb.pure;

import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndContentImpl;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndEntryImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import nl.mimevia.pf.Configuration;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;
import nl.mimevia.commons.xml.Serializer;
import org.mokolo.commons.lang.DateFormat;

@XmlRootElement
public class Project extends ResultItem {

	private static final Logger log = Logger.getLogger(Project.class);
	private static JAXBContext context;

    static {
		// If building the context fails, only a fatal log entry is written and the parse and
		// serialize helpers fail later.
		try {
			context = JAXBContext.newInstance(Project.class);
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

	public static Project parseXml(InputStream is) throws JAXBException {
		return (Project) createUnmarshaller().unmarshal(is);
	}

	public static void serializeToXml(Project project, OutputStream os) throws JAXBException {
		createMarshaller().marshal(project, os);
	}

    @XmlElement
    public Info info;

    /**
     * Rendering strings sit under a renderings wrapper element, one rendering element each; only
     * the first is ever used.
     */
    @XmlElementWrapper(name="renderings")
    @XmlElement(name="rendering")
    public List<String> renderings;

    @XmlElement
    public Term title;

    public String getModifiedDate() {
        if (info!=null) {
            return info.modifiedDate;
        }
        return null;
    }
    
    /**
     * Precondition: getModifiedDate() is non-null. Values longer than 26 characters are taken to
     * carry milliseconds: a timestamp with three fraction digits and an offset like +02:00 has 29
     * characters, and dropping index 26 turns +02:00 into +0200 for ISO_MS_TZ; without
     * milliseconds it has 25, and index 22 is dropped instead for ISO_TZ.
     */
    private Date getModifiedDateAsDate() throws ParseException {
        // Remove the ':' from the timezone offset to enable parsing
        if (getModifiedDate().length() > 26) {
            String correctedTimestamp = getModifiedDate().substring(0,26) + getModifiedDate().substring(27);
            SimpleDateFormat format = DateFormat.ISO_MS_TZ.getSimpleDateFormat();
            return format.parse(correctedTimestamp);
        } else {
            String correctedTimestamp = getModifiedDate().substring(0,22) + getModifiedDate().substring(23);
            SimpleDateFormat format = DateFormat.ISO_TZ.getSimpleDateFormat();
            return format.parse(correctedTimestamp);
        }
    }

    /**
     * Joins https, the configured pure.host, the portal projects path, the first pretty identifier
     * and the inherited uuid in parentheses, ending in .html; null comes back when there is no
     * identifier or the URL is malformed.
     */
    public URL getPortalUrl() {
        if (info!=null && info.prettyURLIdentifiers!=null && !info.prettyURLIdentifiers.isEmpty()) {
            Configuration conf = Configuration.getConfiguration();
            String host = conf.getString("pure.host");
        
            StringBuffer path = new StringBuffer("https://");
            path.append(host);
            path.append("/portal/en/projects/");
            path.append(info.prettyURLIdentifiers.get(0));
            path.append("(");
            path.append(uuid.toString());
            path.append(").html");
            try {
                return new URL(path.toString());
            } catch (MalformedURLException e) {
                log.error("Cannot create URL to project. Msg = " + e.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Cleans up the first rendering and returns it as an HTML string
     * @param withMore
     * @return
     */
    private String getRenderingAsString(boolean withMore) {
        // Only the first rendering is used; without one the result is empty.
        Document doc = Jsoup.parseBodyFragment(renderings != null && !renderings.isEmpty() ? renderings.get(0) : "");
        // Pretty printing is off so the rendering's own whitespace and inline layout are kept in
        // the output.
        doc.outputSettings().prettyPrint(false);

        Element divElement = doc.body();

        // Check if href links to doi -> Remove The entire <a/> tag 
        // (https-(//doi.org/10.xxxx or http(s)-://dx.doi.org/10.xxxx)

        Elements elements = divElement.getAllElements();
        // Ensures at most one more... link is added, to the first div met.
        boolean linkAdded = false;
        
        for(Element e: elements) {
            
            // Strip 'DOI:' text and optionally add a 'more...' link
            if (e.tagName().equals("div")) {
            	// Only text nodes directly inside a div lose their DOI: label; text inside child
            	// elements that are not divs keeps it.
            	for(Node child: e.childNodes()) {
            		if (child instanceof TextNode) {
            			TextNode t = (TextNode) child;
            			t.text(t.text().replaceAll("DOI:", ""));
            		}
            	}
            	
            	if (!linkAdded && withMore) {
	                Element aElement = new Element("a");
	                aElement.attr("title", "Publication in Pure");
	                // When withMore is true, getPortalUrl() must return a URL, since its result is
	                // used directly.
	                aElement.attr("href", getPortalUrl().toExternalForm());
	                aElement.text("more...");
	                e.appendChild(aElement);
	                linkAdded = true;
            	}
            }
            
            // <a class="apa-doi">
            if (e.tagName().equals("a") && e.hasAttr("href") && e.attr("href").contains("doi.org")) {
                // Any anchor whose href mentions doi.org is dropped together with its text.
                e.remove();
            }

            if (e.hasAttr("class")) {
                e.removeAttr("class");
            }

            // <span>
            if (e.tagName().equals("span")) {
                // unwrap keeps the span's children in place and removes only the tag; em is
                // renamed to i with its content unchanged.
                e.unwrap();
            } else if (e.tagName().equals("em")) {
                e.tagName("i");
            }
        }

        String divResultString = divElement.html();
        // Turns XML entities produced by html() back into characters, e.g. &amp; becomes &, so the
        // string holds raw HTML text.
        return StringEscapeUtils.unescapeXml(divResultString);
    }


    /**
     * Strips markup from the title via Jsoup's text() and caps it at 255 characters: a
     * 300-character title keeps 251 characters plus " […]", 4 more, giving 255.
     */
    public String getTitle() {
        StringBuffer buf = new StringBuffer();
        if (title!=null && title.text!=null) {
            buf.append(Jsoup.parse(title.text).text());
        }
        if (buf.length() > 255) {
            buf.delete(251, buf.length());
            buf.append(" […]");
        }
        return buf.toString();
    }

    /**
     * The rendering is added without the more... link. A ParseException on the modified date is
     * logged and the entry is returned without a published date.
     */
    public SyndEntry toSyndEntry(org.w3c.dom.Document document, Serializer serializer) {
        SyndEntryImpl entry = new SyndEntryImpl();
         
        StringBuffer titleBuffer = new StringBuffer(getTitle());
        entry.setTitle(titleBuffer.toString());
        
        if (getPortalUrl()!=null) {
            entry.setLink(getPortalUrl().toExternalForm());
        }
         
        try {
            if (getModifiedDate()!=null) {
                entry.setPublishedDate(getModifiedDateAsDate());
            }
        } catch (ParseException e) {
            log.error(e.getClass().getName() + " occurred. Msg = " + e.getMessage());
        }
        
        SyndContent description;
        description = new SyndContentImpl();  
        description.setType("text/html");
        description.setValue(getRenderingAsString(false));
        entry.setDescription(description);
        
        return entry;
    }

}
