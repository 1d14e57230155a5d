/*
 * Tests how a parsed Pure publication is turned into PF's REST and feed forms: its HTML rendering,
 * list indexes, modified date and working-paper volume. The helpers build publications from inline
 * XML through Publication.parseXml. article gives a journal contribution with an escaped APA
 * rendering, a portal URL and a given modified date. paper gives a working paper with a volume and
 * an optional publication year. No server is used, so these tests need no setup.
 */
package nl.mimevia.pf.jaxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;

import nl.mimevia.pf.jaxb.pf.RestPublicationEncoded;
import nl.mimevia.pf.jaxb.pf.RestResultEncoded;
import nl.mimevia.pf.jaxb.pf.RestResultUnencoded;
import nl.mimevia.pf.jaxb.pure.ContributionToJournal;
import nl.mimevia.pf.jaxb.pure.Publication;
import nl.mimevia.pf.jaxb.pure.Result;
import nl.mimevia.pf.jaxb.pure.ResultItem;
import nl.mimevia.pf.jaxb.pure.ReverseVolumeNumberComparator;

import org.junit.Test;

public class PublicationTest {

	/**
	 * The APA rendering escaped once, so it sits as text inside the rendering element; it holds
	 * spans, an em and a DOI link, which the tests expect to be reshaped.
	 */
	private static final String RENDERING = "&lt;div class=\"rendering rendering_apa\"&gt;&lt;span&gt;Dekker, K.&lt;/span&gt; (2026). "
			+ "&lt;span&gt;Title&lt;/span&gt;. &lt;em&gt;Journal&lt;/em&gt;, 1-2. DOI: "
			+ "&lt;a href=\"https://doi.org/10.5555/x\" class=\"apa-doi\"&gt;10.5555/x&lt;/a&gt;&lt;/div&gt;";

	private static Publication parse(String xml) throws Exception {
		return Publication.parseXml(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	private static Publication article(String modifiedDate) throws Exception {
		return parse("<contributionToJournal uuid=\"44444444-0000-4000-8000-000000000001\"><title>Title</title>"
				+ "<rendering>" + RENDERING + "</rendering><info><portalUrl>https://portal.example/p.html</portalUrl>"
				+ "<modifiedDate>" + modifiedDate + "</modifiedDate></info></contributionToJournal>");
	}

	private static Publication paper(String volume, Integer year) throws Exception {
		return parse("<workingPaper><volume>" + volume + "</volume>" + (year == null ? "" : "<publicationStatuses><publicationStatus>"
				+ "<publicationDate><year>" + year + "</year></publicationDate></publicationStatus></publicationStatuses>")
				+ "</workingPaper>");
	}

	@Test
	public void theRenderingIsCleanedUpAndOnlyTheListsLinkToPure() throws Exception {
		Publication p = article("2026-01-02T03:04:05+01:00");
		assertTrue(p instanceof ContributionToJournal);

		// From the expected string: spans are dropped, em becomes i, the DOI part is removed, and
		// a "more..." link to the portal URL is appended inside the div.
		String encoded = p.toRestPublicationEncoded(1).value;
		assertEquals("<div>Dekker, K. (2026). Title. <i>Journal</i>, 1-2.  "
				+ "<a title=\"Publication in Pure\" href=\"https://portal.example/p.html\">more...</a></div>", encoded);

		StringWriter xml = new StringWriter();
		Result result = new Result();
		result.resultItems.add(p);
		// Marshalling the unencoded result writes the div as XML elements, not escaped text; there
		// the link's attributes come out as href then title, so the check uses contains.
		JAXBContext.newInstance(RestResultUnencoded.class).createMarshaller().marshal(new RestResultUnencoded(result, 0, 1), xml);
		assertTrue(xml.toString(), xml.toString().contains("<div>Dekker, K. (2026). Title. <i>Journal</i>, 1-2.  "
				+ "<a href=\"https://portal.example/p.html\" title=\"Publication in Pure\">more...</a></div>"));

		// The feed description keeps the cleaned rendering but gets no portal link, unlike both
		// REST forms.
		String description = p.toSyndEntryDefault(null, null).getDescription().getValue();
		assertEquals("<div>Dekker, K. (2026). Title. <i>Journal</i>, 1-2.  </div>", description);

		// Line breaks and named entities still give a div that parses as XML.
		Publication breaks = parse("<contributionToJournal><rendering>&lt;div&gt;Dekker,&amp;nbsp;K.&lt;br&gt;Title&lt;/div&gt;"
				+ "</rendering></contributionToJournal>");
		// &nbsp; is no XML entity and br is left unclosed, so the rendering must be turned into
		// parseable XML before a div can be built from it.
		assertNotNull(breaks.toRestPublicationUnencoded().div);
	}

	@Test
	public void indexesCountOnFromTheOffsetAndSkipOtherItems() throws Exception {
		Result result = new Result();
		// count 42 stands for the total. With offset 20 the first publication gets index 21; the
		// plain ResultItem is left out without using an index, so the next publication gets 22 and
		// the list holds 2.
		result.count = 42;
		result.resultItems.add(article("2026-01-02T03:04:05+01:00"));
		result.resultItems.add(new ResultItem());
		result.resultItems.add(article("2026-01-02T03:04:05+01:00"));
		List<RestPublicationEncoded> list = new RestResultEncoded(result, 20, 5).publications.list;
		assertEquals(2, list.size());
		assertEquals(Integer.valueOf(21), list.get(0).index);
		assertEquals(Integer.valueOf(22), list.get(1).index);
	}

	@Test
	public void theModifiedDateIsReadWithAndWithoutMilliseconds() throws Exception {
		// One date without and one with milliseconds, in different UTC offsets; comparing epoch
		// milliseconds shows both the fraction and the offset are honoured.
		for (String date : new String[] { "2015-06-22T16:45:00+02:00", "2015-06-22T16:45:00.123+01:00" }) {
			assertEquals(date, OffsetDateTime.parse(date).toInstant().toEpochMilli(),
					article(date).toSyndEntryDefault(null, null).getPublishedDate().getTime());
		}
	}

	@Test
	public void volumesAreFormattedAndSortedNewestFirst() throws Exception {
		// "2015-7" carries its own year, "12" takes year 2015 from the status and is padded to
		// 012, the non-numeric "A3" stays unpadded, and "12" without any year gives null.
		assertEquals("2015 nr.007", paper("2015-7", null).getVolumeCentER());
		assertEquals("2015 nr.012", paper("12", 2015).getVolumeCentER());
		assertEquals("2015 nr.A3", paper("A3", 2015).getVolumeCentER());
		assertNull(paper("12", null).getVolumeCentER());

		List<ResultItem> list = new ArrayList<ResultItem>();
		list.add(paper("2015-7", null));
		list.add(paper("2015-12", null));
		list.add(paper("2014-30", null));
		list.add(paper("2015-3", null));
		// Sorted by year, then number, both descending: 2015-12, 2015-7, 2015-3, 2014-30. Numbers
		// compare as numbers, so 12 precedes 7 though "12" sorts after "7" as text.
		Collections.sort(list, new ReverseVolumeNumberComparator());
		List<String> volumes = new ArrayList<String>();
		for (ResultItem ri : list) {
			volumes.add(((Publication) ri).getVolumeCentER());
		}
		assertEquals("[2015 nr.012, 2015 nr.007, 2015 nr.003, 2014 nr.030]", volumes.toString());
		assertFalse(volumes.contains(null));
	}
}
