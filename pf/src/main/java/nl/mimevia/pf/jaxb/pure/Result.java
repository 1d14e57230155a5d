/*
 * Maps the root result element of a Pure response to a count, a navigation link and one mixed list
 * of items, and unmarshals such documents from a stream. The JAXB context is built once when the
 * class loads, and each call to parseXml creates its own unmarshaller from it. Callers walk
 * resultItems and pick out the subclasses they need.
 */
package nl.mimevia.pf.jaxb.pure;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

@XmlRootElement(name = "result")
public class Result {

    /**
     * The list starts empty, so a response without items gives a list that callers can test with
     * isEmpty rather than a null.
     */
    public Result() {
        super();
        resultItems = new ArrayList<>();
    }

    @XmlElement
    public int count;

    @XmlElement
    public NavigationLink navigationLink;

    /**
     * Each child element whose name matches the root element of one of these classes becomes an
     * instance of that class, and all of them land in this one list in document order.
     */
    @XmlElementRefs(
            {
                @XmlElementRef(type = BookAnthology.class),
                @XmlElementRef(type = ContributionToBookAnthology.class),
                @XmlElementRef(type = ContributionToConference.class),
                @XmlElementRef(type = ContributionToJournal.class),
                @XmlElementRef(type = ContributionToMemorandum.class),
                @XmlElementRef(type = ContributionToPeriodical.class),
                @XmlElementRef(type = Memorandum.class),
                @XmlElementRef(type = NonTextual.class),
                @XmlElementRef(type = OtherContribution.class),
                @XmlElementRef(type = Patent.class),
                @XmlElementRef(type = Person.class),
                @XmlElementRef(type = Project.class),
                @XmlElementRef(type = Publisher.class),
                @XmlElementRef(type = ResearchOutput.class),
                @XmlElementRef(type = Thesis.class),
                @XmlElementRef(type = WorkingPaper.class)
            })
    public List<ResultItem> resultItems;

    private static final Logger log = Logger.getLogger(Result.class);
    /**
     * JAXBContext is thread-safe, so one is built at class load and shared.
     */
    private static JAXBContext context;

    static {
        try {
            context = JAXBContext.newInstance(Result.class);
        } catch (JAXBException e) {
            log.fatal("Cannot create context", e);
        }
    }

    public static Result parseXml(InputStream is) throws JAXBException {
        // A fresh Unmarshaller per call, because an unmarshaller, unlike the shared context, must
        // not be used by several threads at once.
        return (Result) context.createUnmarshaller().unmarshal(is);
    }
}
