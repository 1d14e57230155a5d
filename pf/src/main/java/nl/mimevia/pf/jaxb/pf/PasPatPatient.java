/*
 * Reads semicolon-separated patient records into PasPatPatient objects and converts each one into
 * a Persoon whose derived fields come from the numeric id, the names, the gender, the phone
 * numbers and the email address. A static initializer loads shared lookup data once, when the
 * class is loaded. This data is fixed photo, publication and profile URLs, an organisation table
 * from a classpath CSV, function titles from a classpath text file, and a fixed course map.
 * parseCSV builds the patient objects. toPersoon then reads the static tables through getFunctie,
 * addPublicaties and vulVakken, so every conversion depends on that loading having finished.
 */
package nl.mimevia.pf.jaxb.pf;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.IOUtils;

/**
 * Each instance holds the raw fields of one parsed record; parseCSV fills them and toPersoon
 * derives everything else from them.
 */
public class PasPatPatient {
  // ---------------------------------------------------------------------------------- enum gender
  public enum Gender {
    FEMALE, MALE, OTHER
  };

  // ---------------------------------------------------------------------------------- voorvoegselsAchternaamPattern
  private static Pattern voorvoegselsAchternaamPattern = Pattern.compile("([^A-Z]*)(.*)");

  // ---------------------------------------------------------------------------------- fotoUrls
  private static URL manFotoUrl, vrouwFotoUrl;

  // ---------------------------------------------------------------------------------- publicaties
  private static List<URL> publicatieURLs = new ArrayList<URL>();
  /**
   * Parallel to publicatieURLs and publicatieReferenties: index i in all three lists describes the
   * same publication, and addPublicaties reads them by that shared index.
   */
  private static List<String> publicatieTitels = new ArrayList<String>();
  private static List<String> publicatieReferenties = new ArrayList<String>();
  /**
   * Each of the four URLs is shared by every person of one gender, used for both the "nl" and "en"
   * entries.
   */
  private static URL manPublicatielijstUrl, vrouwPublicatielijstUrl, manProfielUrl, vrouwProfielUrl;

  // ---------------------------------------------------------------------------------- Functies
  private static List<String> functiesWetenschappelijk;
  /**
   * Filled from functietitels.txt; getFunctie picks an entry with id modulo the list size.
   */
  private static List<String> functiesOndersteunend;
  /**
   * Keeps CSV order so that id modulo its size picks a stable organisation; organisaties is keyed
   * by the same ORGNR values.
   */
  private static List<String> organisatieIds;
  private static Map<String, Organisatie> organisaties;

  // ---------------------------------------------------------------------------------- vakkenlijst
  private static Map<String, String> vakkenlijst;

  static {
    // All loading sits in one try, so an exception stops the remaining steps and leaves their
    // fields null or partly filled.
    try {
      manFotoUrl = new URL("https://staff.example/photos/455761.jpg");
      vrouwFotoUrl = new URL("https://staff.example/photos/861007.jpg");

      publicatieURLs.add(new URL(
          "https://research.example/portal/en/publications/publication(56672b7e-4356-4f22-a15e-b36c6d518861).html"));
      publicatieTitels.add("Translating tests: Some practical guidelines");
      // References are HTML fragments, so '&' is written as "&amp;".
      publicatieReferenties.add("<div>" +
          "Dekker, K. L. M., &amp; Smithfield, T. W. "
          + "(1996). Translating tests: Some practical guidelines. <i>European Psychologist</i>, "
          + "<i>1</i> (2), 89-99. " + "</div>");
      publicatieURLs.add(new URL(
          "https://research.example/portal/en/publications/publication(014a9e80-284d-4fc5-aa42-db366e5631b8).html"));
      publicatieTitels.add("Test-taking attitudes and skills");
      publicatieReferenties.add("<div>" +
          "Dekker, K. L. M. (1996). Test-taking attitudes and skills. <i>European Journal "
          + "of Psychological Assessment</i>, <i>12</i> (1), 239-239. " + "</div>");
      publicatieURLs.add(new URL(
          "https://research.example/portal/en/publications/publication(0e3e2a55-2e9a-4d87-aded-a5e881b45d3f).html"));
      publicatieTitels
          .add("Psychological stress and marginalization as indicators of human carrying capacity in "
              + "deforesting areas");
      publicatieReferenties.add("<div>" +
          "Brouwer, S. T., &amp; Dekker, K. L. M. (1996). Psychological stress and marginalization "
          + "as indicators of human carrying capacity in deforesting areas. "
          + "<i>International Journal of Sustainable Development and World Ecology</i>, "
          + "<i>1</i> (3), 32-42. " + "</div>");
      publicatieURLs.add(new URL(
          "https://research.example/portal/en/publications/publication(fa6dd1a2-1557-4a9e-8aea-39faa12545a9).html"));
      publicatieTitels.add("Psychological consequences of environmental degradation");
      publicatieReferenties.add("<div>" +
          "Brouwer, S. T., &amp; Dekker, K. L. M. (1996). Psychological consequences of "
          + "environmental degradation. <i>Journal of Health Psychology</i>, (1), 411-429. " +
          "</div>");
      publicatieURLs.add(new URL(
          "https://research.example/portal/en/publications/publication(4145c963-2b87-40aa-9fe1-a1f4fa2a83a2).html"));
      publicatieTitels.add("Methodology for cross-cultural research");
      publicatieReferenties
          .add("<div>" +
              "Martens, J., &amp; Dekker, K. L. M. (1996). Methodology for cross-cultural research. "
              + "In P. Q. Norris, &amp; D. W. Carver (Eds.), <i>Psychology research handbook: A primer for "
              + "graduate students and research assistants "
              + "</i> (pp. 351-358). Thousand Oaks, CA: Sage. " + "</div>");

      manPublicatielijstUrl = new URL(
          "https://research.example/portal/en/persons/jk-smit(0f6bee9b-1617-4a07-bcb7-ed2ee6624d2a)/publications.html");
      vrouwPublicatielijstUrl = new URL(
          "https://research.example/portal/en/persons/lm-visser(0b20232b-a8d0-43a1-8356-0108252463e7)/publications.html");

      manProfielUrl = new URL(
          "https://research.example/portal/en/persons/jk-smit(0f6bee9b-1617-4a07-bcb7-ed2ee6624d2a).html");
      vrouwProfielUrl = new URL(
          "https://research.example/portal/en/persons/lm-visser(0b20232b-a8d0-43a1-8356-0108252463e7).html");

      organisaties = new HashMap<String, Organisatie>();
      organisatieIds = new ArrayList<String>();
      {
        // The finally below closes this stream even when parsing throws; a null stream is skipped.
        InputStream is = PasPatPatient.class.getResourceAsStream("/export_organisatie.csv");
        try {
          // Because the header names are passed explicitly, the first line of the file is read as
          // data, and columns are matched by position.
          CSVFormat csvFormat = CSVFormat.DEFAULT.withRecordSeparator("\n").withHeader("ORGNR", "NH_ORGNR", "NAAM",
              "AFK");
          // Decoded with the platform default charset, unlike functietitels.txt, which is read as
          // UTF-8.
          CSVParser parser = CSVParser.parse(is, Charset.defaultCharset(), csvFormat);
          for (CSVRecord record : parser.getRecords()) {
            Map<String, String> map = record.toMap();
            String parentId = map.get("NH_ORGNR");
            // An empty parent column marks a top-level organisation; storing null makes getFunctie
            // skip the parent lookup.
            if (parentId != null && parentId.length() == 0) {
              parentId = null;
            }
            String name = map.get("NAAM");
            String id = map.get("ORGNR");
            Organisatie organisatie = new Organisatie(parentId, id, name);

            // With a duplicate ORGNR the map keeps the last record, but the id is added to the
            // list twice, and both list entries resolve to that last record.
            organisaties.put(id, organisatie);
            organisatieIds.add(id);
          }
        }
        finally {
          if (is != null) {
            is.close();
          }
        }
      }

      functiesWetenschappelijk = new ArrayList<String>();
      functiesOndersteunend = new ArrayList<String>();
      {
        InputStream is = PasPatPatient.class.getResourceAsStream("/functietitels.txt");
        try {
          List<String> lines = IOUtils.readLines(is, "UTF-8");
          for (String line : lines) {
            // Each line holds a one-character type, one separator character and then the title,
            // e.g. "w Professor" gives type "w" and name "Professor"; an empty line makes
            // substring throw, which ends all remaining loading.
            String type = line.substring(0, 1);
            String name = line.substring(2);
            // Any type other than "w", including upper-case "W", goes to the supporting list.
            if (type.equals("w")) {
              functiesWetenschappelijk.add(name);
            }
            else {
              functiesOndersteunend.add(name);
            }
          }
        }
        finally {
          if (is != null) {
            is.close();
          }
        }
      }

      // Maps a course code to its name; vulVakken turns each code into a catalogue URL.
      vakkenlijst = new HashMap<String, String>();
      vakkenlijst.put("300509-B-6", "Academic Skills");
      vakkenlijst.put("500833-M-36", "Clinical Traineeship Medical Psychology");
      vakkenlijst.put("500998-M-18", "Master's Thesis Psych. and Mental Health");
      vakkenlijst.put("500988-M-18", "Master's Traineeship Clinical Psycholoy");
      vakkenlijst.put("500995-M-18", "Master's Traineeship: Psych. & Mental He");
      vakkenlijst.put("325072-B-6", "Operations Management for BE");
      vakkenlijst.put("325084-M-6", "Production Management (MSc)");
      vakkenlijst.put("325058-M-6", "Purchasing Management");
      vakkenlijst.put("500861-M-36", "Scientific Internship Biological Psych.");
      vakkenlijst.put("300511-B-6", "Skills: Writing, Presentation, Inform.");
      vakkenlijst.put("30J113-B-3", "Writing and Information Skills for IBA");
    }
    catch (Exception e) {
      // should not occur unless something is terribly wrong
    }
  }

  // ---------------------------------------------------------------------------------- Fields
  public int id;
  public String patientNumber;
  public String firstName;
  public String lastName;
  public Date dateOfBirth;
  public Gender gender;
  public String nationality;
  public String city;
  public String street;
  public String postalCode;
  public String houseNumber;
  public String telephoneNumber1, telephoneNumber2;
  public String emailAddress;
  public String nationalIdentificationNumber;
  public String healthInsuranceNumber;
  public String religion;
  public String bankAccountNumber;
  public Date lastModified;

  // ---------------------------------------------------------------------------------- conversion to Persoon
  public Persoon toPersoon() {
    Persoon p = new Persoon();

    // anr: id prepended by 1 and padded to a length of 6, e.g. id=270 -> anr=100270
    p.anr = "1" + String.format("%05d", id);

    // userid: for every 20th record we take 'u<anr>', for the other records we take the first letter of the first
    // name followed by the last name with accents stripped and special characters removed, cut off at 8 characters
    if (id % 20 == 0) {
      // Example: id 40 gives anr "100040" and userid "u100040".
      p.userid = "u" + p.anr;
    }
    else {
      // Example: firstName "Jan", lastName "de Vries-Müller" gives "jde vries-muller" and then
      // "jdevries" after the loop below; lastName must not be null here.
      StringBuffer userid = new StringBuffer();
      if (firstName != null && firstName.length() > 0) {
        userid.append(Character.toLowerCase(firstName.charAt(0)));
      }
      userid.append(stripAccents(lastName.toLowerCase()));
      // i advances only when a character is kept, because deleteCharAt shifts the rest left; from
      // index 8 on every character is deleted, so the result has at most 8 letters.
      for (int i = 0; i < userid.length();) {
        if (!Character.isAlphabetic(userid.charAt(i)) || i >= 8) {
          userid.deleteCharAt(i);
        }
        else {
          i++;
        }
      }
      p.userid = userid.toString();
    }

    // iswetenschapper: true when the last digit of the id is 5 or higher
    if (id % 10 < 5) {
      // Example: id 270 ends in 0, so this is not a scientist; id 275 ends in 5, so it is. A
      // negative id gives a negative remainder and so always yields false.
      p.iswetenschapper = false;
    }
    else {
      p.iswetenschapper = true;
    }

    // titulatuur: based on last digit of the anr
    //  0: none
    //  1: ing.
    //  2: drs.ing.
    //  3: Bsc
    //  4: Msc
    //  5: mr
    //  6: dr.
    //  7: dr.ir.
    //  8: mr.ir.
    //  9: prof.dr.ir.
    switch (p.anr.charAt(p.anr.length() - 1)) {
    // For a non-negative id the last anr character equals the last digit of id, e.g. anr "100275"
    // ends in '5' and gets "mr".
    case '0':
      p.titulatuur = new Titulatuur(null, null);
      break;
    case '1':
      p.titulatuur = new Titulatuur("ing.", null);
      break;
    case '2':
      p.titulatuur = new Titulatuur("drs.ing.", null);
      break;
    case '3':
      p.titulatuur = new Titulatuur(null, "Bsc");
      break;
    case '4':
      p.titulatuur = new Titulatuur(null, "Msc");
      break;
    case '5':
      p.titulatuur = new Titulatuur("mr", null);
      break;
    case '6':
      p.titulatuur = new Titulatuur("dr.", null);
      break;
    case '7':
      p.titulatuur = new Titulatuur("dr.ir.", null);
      break;
    case '8':
      p.titulatuur = new Titulatuur("mr.ir.", null);
      break;
    case '9':
      p.titulatuur = new Titulatuur("prof.dr.ir.", null);
      break;
    default:
      break;
    }

    // initialen, voornaam, voorvoegsel
    if (firstName != null && firstName.length() > 0) {
      // Only the first character is used, so "Anna Maria" gets "A.".
      p.initialen = firstName.charAt(0) + ".";
    }
    p.voornaam = firstName;

    //  handle lastName: need to extract the voorvoegsels
    if (lastName != null) {
      // The pattern puts everything before the first ASCII capital into group 1 and the rest into
      // group 2: "van der Berg" gives voorvoegsel "van der" and name "Berg". A name with no A-Z
      // capital, or one starting with an accented capital such as "Émile", ends up entirely in
      // group 1.
      Matcher m = voorvoegselsAchternaamPattern.matcher(lastName);
      if (m.find()) {
        // handle the voorvoegsels
        String voorvoegsels = m.group(1);
        // An empty prefix leaves voorvoegsel unset rather than "".
        if (voorvoegsels.length() > 0) {
          p.voorvoegsel = voorvoegsels.trim();
        }

        // handle the key name
        String voorkeursachternaam = m.group(2);
        p.voorkeursachternaam = voorkeursachternaam.trim();
      }
      else {
        p.voorkeursachternaam = lastName;
      }
    }

    // weergavenaam
    {
      // smartAppend skips null or empty parts and separates the rest with single spaces, e.g.
      // "dr." + "Jan" + "van der" + "Berg" gives "dr. Jan van der Berg"; p.titulatuur is set for
      // every digit, so it is non-null here.
      StringBuffer weergavenaam = new StringBuffer();
      smartAppend(weergavenaam, p.titulatuur.voor);
      smartAppend(weergavenaam, p.voornaam);
      smartAppend(weergavenaam, p.voorvoegsel);
      smartAppend(weergavenaam, p.voorkeursachternaam);
      smartAppend(weergavenaam, p.titulatuur.achter);
      p.weergavenaam = weergavenaam.toString();
    }

    // foto
    if (gender == Gender.MALE) {
      p.foto = new Foto(manFotoUrl);
    }
    else if (gender == Gender.FEMALE) {
      p.foto = new Foto(vrouwFotoUrl);
    }

    // kamernummer
    {
      // Example: lastName "van der Berg" and id 270 give "V 270"; a null or empty lastName gives
      // "Q 270".
      StringBuffer kamernummer = new StringBuffer();
      if (lastName != null && lastName.length() > 0) {
        kamernummer.append(Character.toUpperCase(lastName.charAt(0)));
      }
      else {
        kamernummer.append("Q");
      }
      kamernummer.append(" ");
      kamernummer.append(id);
      p.kamernummer = kamernummer.toString();
    }

    // vakken
    p.vakken = new ArrayList<Vakken>();
    // Scientists get two course lists, "nl" and "en", each holding every entry of vakkenlijst;
    // others get an empty list.
    if (p.iswetenschapper) {
      Vakken nl = new Vakken("nl");
      vulVakken(nl);
      p.vakken.add(nl);
      Vakken en = new Vakken("en");
      vulVakken(en);
      p.vakken.add(en);
    }

    // publicaties
    p.publicaties = new Publicaties();
    // For non-negative ids: digit 6 adds three recent publications, 7 adds five recent, 8 adds
    // three "voorkeur" and 9 adds five "voorkeur". Digits 0 to 5 leave an empty Publicaties with
    // no type, so a scientist whose id ends in 5 gets none.
    switch (p.anr.charAt(p.anr.length() - 1)) {
    case '0':
    case '1':
    case '2':
    case '3':
    case '4':
    case '5':
      // add nothing
      break;
    case '6':
      p.publicaties.type = "recent";
      addPublicaties(p, 3);
      break;
    case '7':
      p.publicaties.type = "recent";
      addPublicaties(p, 5);
      break;
    case '8':
      p.publicaties.type = "voorkeur";
      addPublicaties(p, 3);
      break;
    case '9':
      p.publicaties.type = "voorkeur";
      addPublicaties(p, 5);
      break;
    default:
      break;
    }

    // publicatielijsten
    p.publicatielijsten = new ArrayList<Publicatielijst>();
    // Only scientists with gender MALE or FEMALE get lists; both languages point to the same URL.
    if (p.iswetenschapper) {
      if (gender == Gender.MALE) {
        p.publicatielijsten.add(new Publicatielijst("nl", manPublicatielijstUrl));
        p.publicatielijsten.add(new Publicatielijst("en", manPublicatielijstUrl));
      }
      else if (gender == Gender.FEMALE) {
        p.publicatielijsten.add(new Publicatielijst("nl", vrouwPublicatielijstUrl));
        p.publicatielijsten.add(new Publicatielijst("en", vrouwPublicatielijstUrl));
      }
    }

    // volledigeprofielen
    p.volledigeprofielen = new ArrayList<VolledigProfiel>();
    if (p.iswetenschapper) {
      if (gender == Gender.MALE) {
        p.volledigeprofielen.add(new VolledigProfiel("nl", manProfielUrl));
        p.volledigeprofielen.add(new VolledigProfiel("en", manProfielUrl));
      }
      else if (gender == Gender.FEMALE) {
        p.volledigeprofielen.add(new VolledigProfiel("nl", vrouwProfielUrl));
        p.volledigeprofielen.add(new VolledigProfiel("en", vrouwProfielUrl));
      }
    }

    // telefoonnummers
    p.telefoonnummers = new ArrayList<TelefoonNummer>();
    // Numbers that are blank after trimming are skipped; kept numbers are stored untrimmed, the
    // first labelled "werk" and the second "bgg".
    if (telephoneNumber1 != null && telephoneNumber1.trim().length() > 0) {
      p.telefoonnummers.add(new TelefoonNummer("werk", telephoneNumber1));
    }
    if (telephoneNumber2 != null && telephoneNumber2.trim().length() > 0) {
      p.telefoonnummers.add(new TelefoonNummer("bgg", telephoneNumber2));
    }

    // emailAdres
    //  'mailnaam' is the portion of the email address up to the '@' with trailing digits removed, or else
    //  the first and last name (spaces changed to dashes) joined by a dot; then append '@university.example'.
    {
      StringBuffer mailnaam = new StringBuffer();

      if (emailAddress != null && emailAddress.length() > 0) {
        int atPos = emailAddress.indexOf('@');
        if (atPos > 0) {
          mailnaam.append(emailAddress.substring(0, atPos));
          while (mailnaam.length() > 1 && Character.isDigit(mailnaam.charAt(mailnaam.length() - 1))) {
            mailnaam.deleteCharAt(mailnaam.length() - 1);
          }
        }
      }
      else {
        // Example: "Anna Maria" and "van Dijk" give "Anna-Maria.van-Dijk"; with no last name the
        // trailing dot of "Anna." is removed below.
        if (firstName != null && firstName.length() > 0) {
          mailnaam.append(firstName.replaceAll(" ", "-"));
          mailnaam.append(".");
        }
        if (lastName != null && lastName.length() > 0) {
          mailnaam.append(lastName.replaceAll(" ", "-"));
        }
        if (mailnaam.length() > 0 && mailnaam.charAt(mailnaam.length() - 1) == '.') {
          mailnaam.deleteCharAt(mailnaam.length() - 1);
        }
      }

      // When nothing could be built, both mailnaam and emailAdres stay unset.
      if (mailnaam.length() > 0) {
        p.mailnaam = mailnaam.toString();
        p.emailAdres = p.mailnaam + "@university.example";
      }
    }

    // functies
    p.functies = new ArrayList<Functie>();
    {
      // Every person gets exactly one function, chosen from id and the scientist flag.
      Functie functie = getFunctie(id, p.iswetenschapper);
      p.functies.add(functie);
    }

    // nevenwerkzaamheden
    p.nevenwerkzaamheden = new ArrayList<VolledigProfiel>();
    // Filled with the same profile URLs as volledigeprofielen, under the same scientist and gender
    // conditions.
    if (p.iswetenschapper) {
      if (gender == Gender.MALE) {
        p.nevenwerkzaamheden.add(new VolledigProfiel("nl", manProfielUrl));
        p.nevenwerkzaamheden.add(new VolledigProfiel("en", manProfielUrl));
      }
      else if (gender == Gender.FEMALE) {
        p.nevenwerkzaamheden.add(new VolledigProfiel("nl", vrouwProfielUrl));
        p.nevenwerkzaamheden.add(new VolledigProfiel("en", vrouwProfielUrl));
      }
    }

    return p;
  }

  // ---------------------------------------------------------------------------------- addPublicaties(p, aantal)

  private static void addPublicaties(Persoon p, int aantal) {
    // Takes the first aantal publications in load order; aantal must not exceed the five loaded
    // entries, or get throws IndexOutOfBoundsException.
    for (int i = 0; i < aantal; i++) {
      p.publicaties.publicaties.add(new Publicatie(publicatieURLs.get(i), publicatieTitels.get(i), publicatieReferenties
          .get(i)));
    }
  }

  // ---------------------------------------------------------------------------------- getFunctie(id, iswetenschapper)
  private static Functie getFunctie(int id, boolean iswetenschapper) {
    // Example: with 3 organisations, id 7 picks index 1. A negative id gives a negative index and
    // throws, and an empty list throws ArithmeticException from the modulo.
    String orgId = organisatieIds.get(id % organisatieIds.size());
    Organisatie organisatie = organisaties.get(orgId);
    Organisatie parentOrganisatie = null;
    // A parent id that is not present in the map leaves parentOrganisatie null.
    if (organisatie.parentId != null) {
      parentOrganisatie = organisaties.get(organisatie.parentId);
    }
    Functie functie;
    if (iswetenschapper) {
      // Uses the same id-modulo selection as the organisation, but with the list size of the
      // chosen category, so title and organisation vary independently.
      functie = new Functie(functiesWetenschappelijk.get(id % functiesWetenschappelijk.size()), organisatie,
          parentOrganisatie);
    }
    else {
      functie = new Functie(functiesOndersteunend.get(id % functiesOndersteunend.size()), organisatie, parentOrganisatie);
    }

    return functie;
  }

  // ---------------------------------------------------------------------------------- parseCSV
  public static List<PasPatPatient> parseCSV(InputStream is, int max) throws IOException {
    List<PasPatPatient> list = new ArrayList<PasPatPatient>();

    Reader in = new InputStreamReader(is, "UTF-8");
    try {
      // Fields are split on ';' and matched to these names by position; with explicit names the
      // first line is data, not a header.
      Iterable<CSVRecord> records = CSVFormat.DEFAULT.withDelimiter(';').withHeader("id", "patientNumber", "firstName",
          "lastName", "dateOfBirth", "gender", "nationality", "city", "street", "postalCode", "houseNumber",
          "telephoneNumber1", "telephoneNumber2", "emailAddress", "nationalIdentificationNumber", "healthInsuranceNumber",
          "religion", "bankAccountNumber", "lastModified").parse(in);
      int count = 0;
      for (CSVRecord record : records) {
        PasPatPatient p = new PasPatPatient();

        // A non-numeric id throws NumberFormatException, which propagates out of this method.
        p.id = Integer.parseInt(record.get("id"));
        p.patientNumber = record.get("patientNumber");
        p.firstName = record.get("firstName");
        p.lastName = record.get("lastName");
        if (record.get("dateOfBirth") != null && record.get("dateOfBirth").length() > 0) {
          // Both date columns hold epoch milliseconds; an empty value leaves the date null.
          long ms = Long.parseLong(record.get("dateOfBirth"));
          p.dateOfBirth = new Date(ms);
        }
        if (record.get("gender") != null && record.get("gender").length() > 0) {
          // Only the first letter counts, case-insensitively: "female" and "f" give FEMALE, any
          // other letter gives OTHER, and an empty value leaves gender null.
          String recordgender = record.get("gender").substring(0, 1).toUpperCase();
          if (recordgender.equals("F")) {
            p.gender = Gender.FEMALE;
          }
          else if (recordgender.equals("M")) {
            p.gender = Gender.MALE;
          }
          else {
            p.gender = Gender.OTHER;
          }
        }
        p.nationality = record.get("nationality");
        p.city = record.get("city");
        p.street = record.get("street");
        p.postalCode = record.get("postalCode");
        p.houseNumber = record.get("houseNumber");
        p.telephoneNumber1 = record.get("telephoneNumber1");
        p.telephoneNumber2 = record.get("telephoneNumber2");
        p.emailAddress = record.get("emailAddress");
        p.nationalIdentificationNumber = record.get("nationalIdentificationNumber");
        p.healthInsuranceNumber = record.get("healthInsuranceNumber");
        p.religion = record.get("religion");
        p.bankAccountNumber = record.get("bankAccountNumber");
        if (record.get("lastModified") != null && record.get("lastModified").length() > 0) {
          long ms = Long.parseLong(record.get("lastModified"));
          p.lastModified = new Date(ms);
        }

        list.add(p);
        count++;

        if (max >= 0 && count >= max) {
          break;
        }
      }
    }
    finally {
      if (in != null) {
        // Closing the reader also closes the caller's stream.
        in.close();
      }
    }

    return list;
  }

  // ---------------------------------------------------------------------------------- Utilities
  private static void smartAppend(StringBuffer buf, String s) {
    // Null or empty parts add neither text nor a separator.
    if (s != null && s.length() > 0) {
      if (buf.length() > 0) {
        buf.append(" ");
      }
      buf.append(s);
    }
  }

  public static String stripAccents(String s) {
    // NFD splits accented letters into base letter plus combining mark, and the marks are then
    // removed, so "Müller" becomes "Muller"; letters without a decomposition, such as "ø", are
    // kept.
    s = Normalizer.normalize(s, Normalizer.Form.NFD);
    s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
    return s;
  }

  private static void vulVakken(Vakken vakken) {
    // Entries follow HashMap iteration order, not insertion order, and each Vakken gets the same
    // entries whatever its language.
    for (Map.Entry<String, String> vak : vakkenlijst.entrySet()) {
      try {
        // The course code fills the cursus parameter; a code that produced a malformed URL would
        // be skipped without notice.
        URL url = new URL(String.format(
            "https://catalogus.example/osiris_student/OnderwijsCatalogusSelect.do?selectie=cursus&taal=en&collegejaar=2017&cursus=%s#",
            vak.getKey()));
        vakken.vakken.add(new Vak(vak.getValue(), url));
      }
      catch (MalformedURLException e) {
        // should not occur; can be ignored
      }
    }
  }
}
