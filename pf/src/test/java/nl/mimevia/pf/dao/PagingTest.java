/*
 * Builds a Pure research-output document of 250 working papers and 150 theses, all of 2015, serves
 * it on a free local port, and checks that the DAOs read results spread over several pages and
 * filter them. startServer runs once before the tests and stopServer once after, so every test
 * shares the same server and port. researchOutputsDAO builds a fresh DAO for the server on each
 * call. The last test checks that a query built from a year is validated against a schema.
 */
package nl.mimevia.pf.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import nl.mimevia.pf.TestServers;
import nl.mimevia.pf.jaxb.pure.Publication;
import nl.mimevia.pf.jaxb.pure.Result;
import nl.mimevia.pf.standin.PureStandIn;
import nl.mimevia.pf.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mokolo.commons.io.rrr.HttpRemote;
import org.mokolo.commons.io.rrr.Scheme;
import org.xml.sax.SAXException;

/**
 * Against a Pure stand-in with 250 discussion papers and 150 theses of 2015, more than one page
 * of 100 each.
 */
public class PagingTest {

	private static final String TYPES = "/dk/atira/pure/researchoutput/researchoutputtypes/";
	private static PureStandIn pure;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		TestServers.start();
		StringBuilder data = new StringBuilder("<pure><researchOutputs>");
		// Even-numbered papers go to "Even Papers" and odd ones to "Odd Papers", so each series
		// holds 125 papers; paper i gets volume "2015-i", e.g. paper 250 gets 2015-250.
		for (int i = 1; i <= 250; i++) {
			data.append("<workingPaper><title>Paper ").append(i).append("</title><type uri=\"").append(TYPES)
					.append("workingpaper/discussionpaper\"/><publicationStatuses><publicationStatus><publicationDate><year>2015")
					.append("</year></publicationDate></publicationStatus></publicationStatuses><publicationSeries><publicationSerie><name>")
					.append(i % 2 == 0 ? "Even Papers" : "Odd Papers").append("</name><volume>2015-").append(i)
					.append("</volume></publicationSerie></publicationSeries></workingPaper>");
		}
		// The 150 theses have type thesis/doc and carry no publication series.
		for (int i = 1; i <= 150; i++) {
			data.append("<thesis><title>Thesis ").append(i).append("</title><type uri=\"").append(TYPES)
					.append("thesis/doc\"/><publicationStatuses><publicationStatus><publicationDate><year>2015")
					.append("</year></publicationDate></publicationStatus></publicationStatuses></thesis>");
		}
		data.append("</researchOutputs></pure>");
		// The document is parsed once and served with TestServers.API_KEY; start(0, ...) lets the
		// system pick a free port, and the returned port is what both DAOs connect to.
		pure = new PureStandIn(StandInServer.parse(new ByteArrayInputStream(data.toString().getBytes("UTF-8"))), TestServers.API_KEY);
		port = pure.start(0, "ws/api/521");
	}

	@AfterClass
	public static void stopServer() {
		pure.stop();
	}

	private static ResearchOutputsDAO researchOutputsDAO() throws Exception {
		return new ResearchOutputsDAO(new HttpRemote("PURE", Scheme.HTTPS, "localhost:" + port, "ws/api/521"));
	}

	@Test
	public void everyPageOfASeriesIsReadAndFiltered() {
		// The lowercase "even papers" still selects the "Even Papers" series, giving 125 of the
		// 250 papers. Newest volume comes first: 2015-250 formats as "2015 nr.250" and 2015-2 as
		// "2015 nr.002", padded to three digits.
		Result result = TestServers.pureWSDAO(port).getPublicationsSeries("even papers", "discussionpaper", 2015);
		assertEquals(125, result.resultItems.size());
		assertEquals("2015 nr.250", ((Publication) result.resultItems.get(0)).getVolumeCentER());
		assertEquals("2015 nr.002", ((Publication) result.resultItems.get(124)).getVolumeCentER());
	}

	@Test
	public void everyPageOfTheThesesIsRead() throws Exception {
		// All 150 theses come back although a page holds 100, so a second page is read; item 149
		// being Thesis 150 shows the pages are joined in order.
		Result result = researchOutputsDAO().getTheses(2015);
		assertEquals(150, result.resultItems.size());
		assertEquals("Thesis 150", ((Publication) result.resultItems.get(149)).getTitle());
	}

	@Test
	public void theSchemaRefusesAWrongQuery() throws Exception {
		// For year 2015 the query document holds publishedAfterDate 2015-01-01, the first day of
		// that year.
		assertTrue(researchOutputsDAO().getPublicationsSeriesDocument("thesisdoc", 2015, 0).contains("<publishedAfterDate>2015-01-01<"));
		try {
			// Year 11 makes the date 11-12-31, which is no xs:date.
			researchOutputsDAO().getTheses(11);
			fail("the schema must refuse the query");
		} catch (SAXException e) {
			// The SAXException comes from schema validation, and its message quotes the rejected
			// end date.
			assertTrue(e.getMessage(), e.getMessage().contains("11-12-31"));
		}
	}
}
