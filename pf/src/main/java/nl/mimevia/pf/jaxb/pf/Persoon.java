/*
 * Maps one person record and derives missing values in place. After parsing, the checkAndCreate
 * methods fill in an empty first name, display name and mail name from other fields, and the
 * normalize methods swap list items for their converted forms. Order matters: checkAndCreateMail
 * builds the mail name from getWeergavenaamZonderTitels, which reads voornaam, and getDrupalId
 * needs mailnaam to be set. Like Personen, it keeps one static JAXBContext and creates a fresh
 * marshaller or unmarshaller for each call.
 */
package nl.mimevia.pf.jaxb.pf;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@XmlRootElement(name = "persoon")
public class Persoon {
    
    private static final Logger log = Logger.getLogger(Persoon.class);
    
    private static JAXBContext context;
    
    @XmlElement
    public String anr;
    
    @XmlElement
    public String userid;
    
    @XmlElement
    public Boolean iswetenschapper;
    
    @XmlElement
    public Titulatuur titulatuur;
    
    @XmlElement
    public String initialen;
    
    @XmlElement
    public String voornaam;
    
    @XmlElement
    public String voorvoegsel;
    
    @XmlElement
    public String voorkeursachternaam;
    
    @XmlElement
    public String weergavenaam;
    
    @XmlElement
    public Foto foto;
    
    @XmlElement
    public String kamernummer;
    
    /**
     * Elements of either registered root type are collected into this one list; normalizeVakken
     * later replaces each item with its toVakken result.
     */
    @XmlElementRefs({
        @XmlElementRef(type = Vakken.class),
        @XmlElementRef(type = VakkenNL.class)
    })
    public List<Vakken> vakken;
    
    @XmlElement
    public Publicaties publicaties;
    
    /**
     * Url elements are read from inside a publicatielijst wrapper element.
     */
    @XmlElementWrapper(name = "publicatielijst")
    @XmlElement(name = "url")
    public List<Publicatielijst> publicatielijsten;
    
    @XmlElementWrapper(name = "volledigprofiel")
    @XmlElement(name = "url")
    public List<VolledigProfiel> volledigeprofielen;
    
    /**
     * Either phone element type may appear inside the telefoon wrapper; normalizeTelefoonnummers
     * converts each one.
     */
    @XmlElementWrapper(name = "telefoon")
    @XmlElementRefs({
        @XmlElementRef(type = TelefoonNummer.class),
        @XmlElementRef(type = TelefoonNummerBGG.class)
    })
    public List<TelefoonNummer> telefoonnummers;
    
    @XmlElement(name = "e-mailadres")
    public String emailAdres;
    
    /**
     * Nillable, so a null value is written as an xsi:nil element instead of being left out.
     */
    @XmlElement(name = "weergave-e-mailadres", nillable = true)
    public String weergaveEmailAdres;
    
    @XmlElementWrapper(name = "functies")
    @XmlElement(name = "functie")
    public List<Functie> functies;
    
    /**
     * Reuses the VolledigProfiel type for the url elements under nevenwerkzaamheden.
     */
    @XmlElementWrapper(name = "nevenwerkzaamheden")
    @XmlElement(name = "url")
    public List<VolledigProfiel> nevenwerkzaamheden;
    
    @XmlElement
    public String mailnaam;
    
    static {
        try {
            context = JAXBContext.newInstance(Persoon.class);
        } catch (JAXBException e) {
            log.fatal("Cannot create context", e);
        }
    }
    
    private static Marshaller createMarshaller() throws JAXBException {
        final Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        return marshaller;
    }
    
    private static Unmarshaller createUnmarshaller() throws JAXBException {
        return context.createUnmarshaller();
    }
    
    public static Persoon parseXml(final InputStream is) throws JAXBException {
        return (Persoon)createUnmarshaller().unmarshal(is);
    }
    
    public static void serializeToXml(final Persoon persoon, final OutputStream os) throws JAXBException {
        createMarshaller().marshal(persoon, os);
    }
    
    /**
     * A null or empty first name becomes initialen when those exist, otherwise "NN"; a non-empty
     * first name is kept.
     */
    public void checkAndCreateVoornaam() {
        if (!exists(voornaam)) {
            if (exists(initialen)) {
                voornaam = initialen;
            } else {
                voornaam = "NN";
            }
        }
    }
    
    /**
     * Only fills an empty display name. The derived name reads titulatuur directly, so that
     * element must be present.
     */
    public void checkAndCreateWeergavenaam() {
        if (!exists(weergavenaam)) {
            weergavenaam = getWeergavenaamMetTitels();
        }
    }
    
    /**
     * For example, voor "dr.", voornaam "Jan", voorvoegsel "van", voorkeursachternaam "Dijk" and
     * achter "PhD" give "dr." + " " + "Jan van Dijk" + " PhD". The space after the prefix title is
     * added only when that title is non-empty.
     */
    private String getWeergavenaamMetTitels() {
        final StringBuffer buf = new StringBuffer();
        buf.append(nullToEmpty(titulatuur.voor));
        if (buf.length() > 0) {
            buf.append(' ');
        }
        
        buf.append(getWeergavenaamZonderTitels());
        
        if (exists(titulatuur.achter)) {
            buf.append(' ');
            buf.append(titulatuur.achter);
        }
        return buf.toString();
    }
    
    /**
     * Uses voornaam if it is non-empty, otherwise initialen, then the optional voorvoegsel, then
     * the surname. For example, voornaam null, initialen "J." and surname "Dijk" give "J. Dijk". A
     * first name with no surname leaves a trailing space.
     */
    public String getWeergavenaamZonderTitels() {
        final StringBuffer buf = new StringBuffer();
        buf.append(nullToEmpty(ofof(voornaam, initialen)));
        if (buf.length() > 0) {
            buf.append(' ');
        }
        
        buf.append(nullToEmpty(voorvoegsel));
        if (exists(voorvoegsel)) {
            buf.append(' ');
        }
        
        buf.append(nullToEmpty(voorkeursachternaam));
        
        return buf.toString();
    }
    
    /**
     * An existing mail name is kept. Otherwise, for the name "J. Dijk" and an anr of "A123456":
     * the first space becomes a dot, giving "J..Dijk"; the remaining spaces are removed; ".."
     * collapses to "J.Dijk"; then anr characters 0 and 5 are appended, giving "J.DijkA5". anr must
     * therefore have at least six characters. stripAccents turns letters such as "é" into "e".
     */
    public void checkAndCreateMail() {
        if (!exists(mailnaam)) {
            /*
             * Mail name: first name and rest of the name joined by a dot, followed by
             * the first and sixth character of the anr, with accents stripped
             */
            final StringBuffer buf = new StringBuffer();
            buf.append(getWeergavenaamZonderTitels()
                .replaceFirst(" ", ".")
                .replaceAll(" ", "")
                .replaceAll("\\.\\.", "."));
            buf.append(anr.charAt(0));
            buf.append(anr.charAt(5));
            mailnaam = StringUtils.stripAccents(buf.toString());
        }
        // Runs even when mailnaam already existed. Both replacements only match at the end of the
        // address. The display address gets the univ-b domain when the stored one ends in univ-a,
        // and the stored address ends up with univ-a when it had univ-b. Addresses on other
        // domains pass through both unchanged.
        if (emailAdres != null) {
            /*
             * Display address uses the one domain, stored address the other
             */
            weergaveEmailAdres = emailAdres.replaceFirst("\\@univ-a\\.example$", "@univ-b.example");
            emailAdres = emailAdres.replaceFirst("\\@univ-b\\.example$", "@univ-a.example");
        }
    }
    
    /**
     * Builds a new list of converted items and replaces the old one; a null list is left as null.
     */
    public void normalizeVakken() {
        if (vakken != null) {
            final List<Vakken> vakkenListNew = new ArrayList<Vakken>();
            for (Vakken vakkenItemOld : vakken) {
                vakkenListNew.add(vakkenItemOld.toVakken());
            }
            vakken = vakkenListNew;
        }
    }
    
    /**
     * Same pattern as normalizeVakken, using toTelefoonNummer on each item.
     */
    public void normalizeTelefoonnummers() {
        if (telefoonnummers != null) {
            final List<TelefoonNummer> telnrsListNew = new ArrayList<TelefoonNummer>();
            for (TelefoonNummer telnrItemOld : telefoonnummers) {
                telnrsListNew.add(telnrItemOld.toTelefoonNummer());
            }
            telefoonnummers = telnrsListNew;
        }
    }
    
    /**
     * Lowercases mailnaam and turns dots into hyphens, so "J.DijkA5" becomes "j-dijka5". mailnaam
     * must already be set, for example by checkAndCreateMail.
     */
    public String getDrupalId() {
        return mailnaam.toLowerCase().replaceAll("\\.", "-");
    }
    
    /**
     * Returns s1 when it is non-empty, otherwise s2 as given, which may itself be null or empty.
     */
    private static String ofof(String s1, String s2) {
        if (exists(s1)) {
            return s1;
        }
        return s2;
    }
    
    /**
     * True for any non-null string of length above zero, so a string of only spaces counts as
     * present.
     */
    private static boolean exists(String s) {
        if ((s != null) && (s.length() > 0)) {
            return true;
        }
        return false;
    }
    
    private static String nullToEmpty(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }

}
