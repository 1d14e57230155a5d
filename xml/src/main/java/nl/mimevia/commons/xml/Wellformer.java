package nl.mimevia.commons.xml;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * An HTML 'wellformer'. Takes a jumble of HTML, that may not be terminated, and makes
 * a string of what can be placed inside a larger HTML 'body' element and that actually will parse
 * as valid XML if applied.
 */
public class Wellformer
{
    public static String wellformHtmlPart(String part)
    {
        Document doc = Jsoup.parseBodyFragment(part);                
        // Keeps Jsoup from adding line breaks and indentation to the output.
        doc.outputSettings().prettyPrint(false);
        Element body = doc.body();
        // Only the body's inner HTML is returned, without the html, head and body wrappers Jsoup
        // adds.
        return body.html();
    }
}
