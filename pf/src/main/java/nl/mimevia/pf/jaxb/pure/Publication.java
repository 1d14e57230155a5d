/*
 * Maps a publication record from XML and turns its stored HTML rendering into REST and feed
 * output. parseXml unmarshals with a context that knows every subclass. getRenderingAsString
 * cleans the rendering with jsoup and serves every output: the encoded REST form keeps the cleaned
 * HTML as a string, and the unencoded form reparses it as XML into a Div. toSyndEntryDefault and
 * toSyndEntrySeries build ROME feed entries, the second titled by volume number. The getters give
 * null, or an empty string for text, when nested data is missing.
 */
package nl.mimevia.pf.jaxb.pure;

import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndContentImpl;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndEntryImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import nl.mimevia.commons.xml.Serializer;
import nl.mimevia.pf.jaxb.pf.Div;
import nl.mimevia.pf.jaxb.pf.RestPublicationEncoded;
import nl.mimevia.pf.jaxb.pf.RestPublicationUnencoded;

import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class Publication extends ResultItem {
	private static final Logger log = Logger.getLogger(Publication.class);

	@XmlElement
	public Info info;
	@XmlElementWrapper(name = "personAssociations")
	@XmlElement(name = "personAssociation")
	public List<PersonAssociation> personAssociations = new ArrayList<PersonAssociation>();
	@XmlElementWrapper(name = "publicationSeries")
	@XmlElement(name = "publicationSerie")
	public List<PublicationSerie> publicationSeries = new ArrayList<PublicationSerie>();
	@XmlElementWrapper(name = "publicationStatuses")
	@XmlElement(name = "publicationStatus")
	public List<PublicationStatus> publicationStatuses = new ArrayList<PublicationStatus>();
	/**
	 * Stored HTML rendering; getRenderingAsString treats null as an empty fragment.
	 */
	@XmlElement
	public String rendering;
	@XmlElement
	public String subTitle;
	@XmlElement
	public String title;
	@XmlElement
	public Type type;
	@XmlElement
	public String volume;

	/**
	 * Whole-string match of four digits, a hyphen and a number, such as "1234-7", captured as year
	 * and number.
	 */
	private static final Pattern volumePattern = Pattern.compile("^(\\d{4})-(\\d+)$");
	/**
	 * These are instance fields because SimpleDateFormat is not thread-safe. Their Z pattern needs
	 * an offset written like +0100, without a colon.
	 */
	private final SimpleDateFormat ISO8601DATEFORMATMS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	private final SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	/**
	 * Turns the cleaned rendering back into a Div for the unencoded form.
	 */
	private static JAXBContext divContext;
	/**
	 * Knows every subclass, so parseXml returns the one that the root element names.
	 */
	private static JAXBContext publicationContext;
	static {
		// If creating either context fails, the error is only logged and the unset context stays
		// null.
		try {
			divContext = JAXBContext.newInstance(Div.class);
			publicationContext = JAXBContext.newInstance(Publication.class, BookAnthology.class,
					ContributionToBookAnthology.class, ContributionToConference.class, ContributionToJournal.class,
					ContributionToMemorandum.class, ContributionToPeriodical.class, Memorandum.class, NonTextual.class,
					OtherContribution.class, Patent.class, ResearchOutput.class, Thesis.class, WorkingPaper.class);
		} catch (JAXBException e) {
			log.fatal(e.getClass().getName() + " occurred. Msg = " + e.getMessage());
		}
	}

	public static Publication parseXml(InputStream is) throws JAXBException {
		return (Publication) publicationContext.createUnmarshaller().unmarshal(is);
	}

	public RestPublicationUnencoded toRestPublicationUnencoded() {
		RestPublicationUnencoded p = new RestPublicationUnencoded();
		// On failure the error is only logged, and p is returned with its style and encoded flag
		// set but div still null.
		try {
			fillUnencoded(p);
		} catch (IOException | JAXBException e) {
			log.error(e.getClass().getName() + " occurred. Msg = " + e.getMessage());
		}
		return p;
	}

	/**
	 * Indexed variant that RestResultUnencoded uses; it handles errors the same way.
	 */
	public RestPublicationUnencoded toRestPublicationUnencoded(int index) {
		RestPublicationUnencoded p = new RestPublicationUnencoded(index);
		try {
			fillUnencoded(p);
		} catch (IOException | JAXBException e) {
			log.error(e.getClass().getName() + " occurred. Msg = " + e.getMessage());
		}
		return p;
	}
	
	private void fillUnencoded(RestPublicationUnencoded p) throws IOException, JAXBException {
		p.renderingStyle = "APAwithlinks";
		p.encoded = false;

		// The string carries the "more..." link and is body's inner HTML, so unmarshalling to Div
		// needs it to be one well-formed div element; otherwise a JAXBException reaches the
		// callers.
		String divResultString = getRenderingAsString(true);
		
		// The string has no XML declaration, so UTF-8 bytes match the encoding the parser assumes.
		InputStream is = new ByteArrayInputStream(divResultString.getBytes(StandardCharsets.UTF_8));

		try {
			Unmarshaller unmarshaller = divContext.createUnmarshaller();
			p.div = (nl.mimevia.pf.jaxb.pf.Div) unmarshaller.unmarshal(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	public RestPublicationEncoded toRestPublicationEncoded() {
		RestPublicationEncoded p = new RestPublicationEncoded();
		try {
			fillEncoded(p);
		} catch (IOException | JAXBException e) {
			log.error(e.getClass().getName() + " occurred. Msg = " + e.getMessage());
		}
		return p;
	}

	/**
	 * Indexed variant that RestResultEncoded uses.
	 */
	public RestPublicationEncoded toRestPublicationEncoded(int index) {
		RestPublicationEncoded p = new RestPublicationEncoded(index);
		try {
			fillEncoded(p);
		} catch (IOException | JAXBException e) {
			log.error(e.getClass().getName() + " occurred. Msg = " + e.getMessage());
		}
		return p;
	}

	private void fillEncoded(RestPublicationEncoded p) throws IOException, JAXBException {
		p.renderingStyle = "APAwithlinks";
		p.encoded = true;

		// The rendering is kept as text, so marshalling escapes its markup, whereas fillUnencoded
		// nests a parsed div.
		p.value = getRenderingAsString(true);
	}

	/**
	 * Returns the cleaned-up rendering, to be used as RSS item description or for JAXBContext based marshalling.
	 * 
	 * @param withMore
	 *          whether to append a "more..." link to the publication in the portal
	 * @return HTML content of the rendering
	 */
	private String getRenderingAsString(boolean withMore) {
				
		// A null rendering parses as an empty body, which makes the result an empty string.
		Document doc = Jsoup.parseBodyFragment(rendering != null ? rendering : "");
		// Keeps the original whitespace, with no line breaks or indentation added. XML syntax
		// closes empty elements and writes entities as numbers, so the div also parses as XML.
		doc.outputSettings().prettyPrint(false).syntax(Document.OutputSettings.Syntax.xml);
		Element divElement = doc.body();
		// Body and all its descendants are collected in document order before any edit. The
		// appended "more..." link is therefore never visited, while elements removed or unwrapped
		// below are still visited from the list.
		Elements elements = divElement.getAllElements();
		
		boolean linkAdded = false;
		for (Element e : elements) {

			// Only direct text children of a div lose "DOI:". Text inside a span keeps it, because
			// the span is unwrapped after its div was visited.
			if (e.tagName().equals("div")) {
				for (org.jsoup.nodes.Node child : e.childNodes()) {
					if (child instanceof TextNode) {
						TextNode t = (TextNode)child;
						t.text(t.text().replaceAll("DOI:", ""));
					}
				}

				// Only the first div in document order gets the link, appended as its last child;
				// with nested divs that is the outer one. No link is added when withMore is false
				// or there is no portal URL.
				if (!linkAdded && withMore && getPortalUrl() != null) {
					Element aElement = new Element("a");
					aElement.attr("title", "Publication in Pure");
					aElement.attr("href", getPortalUrl().toExternalForm());
					aElement.text("more...");
					e.appendChild(aElement);
					linkAdded = true;
				}
			} // End if of div
			
			// Removes anchors whose href points at doi.org, together with their text.
			if (e.tagName().equals("a") && e.hasAttr("href") && e.attr("href").contains("doi.org")) {
				e.remove();
			}

			// remove all class
			if (e.hasAttr("class"))
				e.removeAttr("class");
			
			// unwrap all span tags (removes the span but keeps content)
			if (e.tagName().equals("span"))
				e.unwrap();
			else if (e.tagName().equals("em"))
				e.tagName("i");
		}
		
		// Inner HTML of body, without the body tags.
		return divElement.html();
	}

	/**
	 * The entry title is getTitle plus the year in brackets: title "Essays", subtitle "Trade" and
	 * year 1234 give "Essays - Trade (1234)".
	 */
	public SyndEntry toSyndEntryDefault(org.w3c.dom.Document document, Serializer serializer) {
		SyndEntry entry = new SyndEntryImpl();

		StringBuffer titleBuffer = new StringBuffer(getTitle());
		titleBuffer.append(" (");
		titleBuffer.append(getPublicationYear());
		titleBuffer.append(")");
		entry.setTitle(titleBuffer.toString());
		if (getPortalUrl() != null)
			entry.setLink(getPortalUrl().toExternalForm());
		// A date that cannot be parsed is only logged, and the entry then has no published date.
		try {
			if (getModifiedDate() != null)
				entry.setPublishedDate(getModifiedDateAsDate());
		} catch (ParseException e) {
			log.error(e.getClass().getName() + " occurred. Msg = " + e.getMessage());
		}

		SyndContent description = new SyndContentImpl();
		description.setType("text/html");
		// withMore is false here; the portal URL goes into the entry link, not into the
		// description.
		description.setValue(getRenderingAsString(false));
		entry.setDescription(description);

		return entry;
	}

	/**
	 * Entry for a series listing: the title is the numbered volume, else the raw volume, else
	 * getTitle. The description shows the authors or editors in italics.
	 */
	public SyndEntry toSyndEntrySeries(org.w3c.dom.Document document, Serializer serializer) {
		SyndEntry entry = new SyndEntryImpl();

		boolean usedTitle = false;
		if (getVolumeCentER() != null)
			entry.setTitle(getVolumeCentER());
		else if (getVolume() != null)
			entry.setTitle(getVolume());
		else {
			entry.setTitle(getTitle());
			usedTitle = true;
		}
		if (getPortalUrl() != null)
			entry.setLink(getPortalUrl().toExternalForm());
		try {
			if (getModifiedDate() != null)
				entry.setPublishedDate(getModifiedDateAsDate());
		} catch (ParseException e) {
			log.error(e.getClass().getName() + " occurred. Msg = " + e.getMessage());
		}

		SyndContent description = new SyndContentImpl();

		org.w3c.dom.Element div = document.createElement("div");

		org.w3c.dom.Element i = document.createElement("i");
		i.appendChild(document.createTextNode(getAuthorsEditors()));
		div.appendChild(i);

		// When a volume is the entry title, the title field follows a line break; subTitle is left
		// out here.
		if (!usedTitle) {
			org.w3c.dom.Element br = document.createElement("br");
			div.appendChild(br);

			div.appendChild(document.createTextNode(title));
		}

		description.setType("text/html");
		description.setValue(serializer.toXML(div));
		entry.setDescription(description);

		return entry;
	}

	private Date getModifiedDateAsDate() throws ParseException {

		// The length picks the layout. "yyyy-MM-ddTHH:mm:ss.SSS+01:00" has 29 chars and loses the
		// colon at index 26, giving "...SSS+0100". Without milliseconds the string has 25 chars,
		// and the colon sits at index 22.
		if (getModifiedDate().length() > 26) {
			String correctedTimestamp = getModifiedDate().substring(0, 26) + getModifiedDate().substring(27);
			return ISO8601DATEFORMATMS.parse(correctedTimestamp);
		} else {
			// SimpleDateFormat doesn't handle ':' in the timezone, so it is cut out.
			String correctedTimestamp = getModifiedDate().substring(0, 22) + getModifiedDate().substring(23);
			return ISO8601DATEFORMAT.parse(correctedTimestamp);
		}
	}

	/**
	 * Authors take precedence. Editors are listed, followed by " eds.", only when no entry has the
	 * role Author. Other roles are ignored, and no match gives an empty string.
	 */
	public String getAuthorsEditors() {
		StringBuffer buf = new StringBuffer();
		List<PersonAssociation> authors = new ArrayList<PersonAssociation>();
		List<PersonAssociation> editors = new ArrayList<PersonAssociation>();

		for (PersonAssociation pa : personAssociations) {
			if (pa.personRole.value.equals("Author"))
				authors.add(pa);
			else if (pa.personRole.value.equals("Editor"))
				editors.add(pa);
		}
		if (authors.size() > 0)
			buf.append(asString(authors));
		else if (editors.size() > 0) {
			buf.append(asString(editors));
			buf.append(" eds.");
		}
		return buf.toString();
	}

	/**
	 * Each name is written as "last, first", names are joined with ", ", and the last one is
	 * preceded by "& ". Three entries give "L1, F1, L2, F2, & L3, F3", and two give "L1, F1, & L2,
	 * F2". An entry without a name adds only its separator.
	 */
	private static String asString(List<PersonAssociation> list) {
		StringBuffer buf = new StringBuffer();

		int i = 0;
		for (PersonAssociation pa : list) {
			if (++i > 1) {
				buf.append(", ");
				if (i == list.size())
					buf.append("& ");
			}
			if (pa.name != null) {
				if (pa.name.lastName != null)
					buf.append(pa.name.lastName);
				if (pa.name.firstName != null && pa.name.lastName != null)
					buf.append(", ");
				if (pa.name.firstName != null)
					buf.append(pa.name.firstName);
			}
		}

		return buf.toString();
	}

	public String getModifiedDate() {
		if (info != null)
			return info.modifiedDate;
		return null;
	}

	public URL getPortalUrl() {
		if (info != null)
			return info.portalUrl;
		return null;
	}

	/**
	 * Name of the first series entry that has one; null when none does.
	 */
	public String getSeries() {
		String s = null;
		for (PublicationSerie ps : publicationSeries) {
			if (ps.name != null) {
				s = ps.name;
				break;
			}
		}
		return s;
	}

	/**
	 * Title and subtitle are joined by " - ". Either one alone is returned bare, and neither gives
	 * an empty string.
	 */
	public String getTitle() {
		StringBuffer buf = new StringBuffer();
		if (title != null)
			buf.append(title);
		if (title != null && subTitle != null)
			buf.append(" - ");
		if (subTitle != null)
			buf.append(subTitle);
		return buf.toString();
	}

	public String getType() {
		if (type != null)
			return type.value;
		return null;
	}

	/**
	 * Year of the first status that has one; later statuses are not examined.
	 */
	public Integer getPublicationYear() {
		Integer y = null;
		for (PublicationStatus ps : publicationStatuses) {
			if (ps.publicationDate != null && ps.publicationDate.year != null) {
				y = ps.publicationDate.year;
				break;
			}
		}
		return y;
	}

	/**
	 * The publication's own volume wins. Otherwise only the first series entry is consulted, even
	 * when a later one has a volume.
	 */
	public String getVolume() {
		if (volume != null)
			return volume;
		if (publicationSeries != null && publicationSeries.size() > 0 && publicationSeries.get(0).volume != null)
			return publicationSeries.get(0).volume;
		return null;
	}

	/**
	 * "1234-7" gives "1234 nr.007", and volume "12" with year 1234 gives "1234 nr.012". "12a" with
	 * year 1234 gives "1234 nr.12a". With no pattern match and no year, or with no volume, the
	 * result is null. Numbers above 999 are not padded.
	 */
	public String getVolumeCentER() {
		String myVolume = null;
		if (getVolume() != null) {
			Matcher m = volumePattern.matcher(getVolume());
			if (m.find()) {
				int y = Integer.parseInt(m.group(1));
				int v = Integer.parseInt(m.group(2));
				myVolume = String.format("%d nr.%03d", y, v);
			} else if (getPublicationYear() != null && getVolume() != null) {
				try {
					int v = Integer.parseInt(getVolume());
					myVolume = String.format("%d nr.%03d", getPublicationYear(), v);
				} catch (NumberFormatException e) {
					myVolume = getPublicationYear() + " nr." + getVolume();
				}
			}
		}
		return myVolume;
	}
}
