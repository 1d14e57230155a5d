/*
 * Converts dates to and from text in the YYYY_MM_DD format for JAXB; a null date is written as the
 * literal string "null" and that string is read back as null.
 */
package nl.mimevia.pf.jaxb.pure;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.mokolo.commons.lang.DateFormat;

public class DateAdapter extends XmlAdapter<String, Date> {
    
    @Override
    public String marshal(Date v) throws Exception {
        if (v!=null) {
            return DateFormat.YYYY_MM_DD.getSimpleDateFormat().format(v);
        } else {
            return "null";
        }
    }

    @Override
    public Date unmarshal(String v) throws Exception {
        // Any other text goes to the parser, which throws ParseException when it does not match
        // the format.
        if (!v.equals("null")) {
            return DateFormat.YYYY_MM_DD.getSimpleDateFormat().parse(v);
        } else {
            return null;
        }
    }

}
