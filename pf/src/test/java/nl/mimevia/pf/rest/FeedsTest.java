/*
 * Calls the feed resources Series, Theses, Organisations and Publishers directly, without an HTTP
 * container, and checks the RSS they write. The test servers are started once by TestServers.start
 * before any test. assertOrder searches for each expected part after the end of the one before, so
 * a feed passes only when all parts appear in the given order. refusal runs a call and returns the
 * message of its 400 BadRequestException, or null when the call succeeds. The last test parses a
 * project to check its shortened title and portal link.
 */
package nl.mimevia.pf.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Calendar;

import javax.ws.rs.BadRequestException;

import nl.mimevia.pf.Configuration;
import nl.mimevia.pf.TestServers;
import nl.mimevia.pf.jaxb.pure.Project;

import org.junit.BeforeClass;
import org.junit.Test;

public class FeedsTest {

	/**
	 * Organisation UUIDs from the test data, passed as uuid matrix parameters.
	 */
	private static final String ECONOMICS = "11111111-0000-4000-8000-000000000001";
	private static final String ECONOMETRICS = "11111111-0000-4000-8000-000000000002";

	@BeforeClass
	public static void startServers() throws Exception {
		TestServers.start();
	}

	/**
	 * For example, parts "a", "b" pass on "a..b" but fail on "b..a", because the search for "b"
	 * starts after the "a" found.
	 */
	private static void assertOrder(String feed, String... parts) {
		int from = 0;
		for (String part : parts) {
			int at = feed.indexOf(part, from);
			assertTrue(part + " in order in " + feed, at >= 0);
			from = at + part.length();
		}
	}

	@Test
	public void seriesOfAYearNewestVolumeFirst() throws Exception {
		// The series name in mixed case still matches, and the feed title repeats it as given.
		// Expected: 2015 volumes newest first, author names escaped inside the description, and no
		// item of another series or year.
		String feed = TestServers.write(new Series().getSeries(2015, "discussionpaper", "economics DISCUSSION papers"));
		assertOrder(feed, "<title>Reports series economics DISCUSSION papers 2015</title>",
				"<title>2015 nr.012</title>", "publications/attrition-in-household-panels(", "&lt;i&gt;Dekker, Karin&lt;/i&gt;",
				"<title>2015 nr.007</title>", "<title>2015 nr.003</title>");
		assertFalse(feed, feed.contains("Pricing in two-sided markets"));
		assertFalse(feed, feed.contains("2016 nr.001"));
	}

	@Test
	public void thesesOfAYear() throws Exception {
		// The pubDate is written in RFC 822 form in GMT.
		String feed = TestServers.write(new Theses().getTheses(2025));
		assertOrder(feed, "<title>Theses 2025</title>", "<title>Three essays in applied econometrics (2025)</title>",
				"&lt;div&gt;de Wit, J. (2025). &lt;i&gt;Three essays in applied econometrics&lt;/i&gt;",
				"<pubDate>Thu, 20 Nov 2025 14:30:00 GMT</pubDate>");
		assertFalse(feed, feed.contains("Essays on labour mobility"));
	}

	@Test
	public void aSmallYearCountsFromThisYear() throws Exception {
		// Year 0 means this year and -10 ten years back, while 2015 is taken as is; the test reads
		// the clock, so a year change between this line and the calls would break it.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertTrue(TestServers.write(new Theses().getTheses(0)).contains("<title>Theses " + year + "</title>"));
		assertTrue(TestServers.write(new Theses().getTheses(-10)).contains("<title>Theses " + (year - 10) + "</title>"));
		assertTrue(TestServers.write(new Theses().getTheses(2015)).contains("<title>Theses 2015</title>"));
	}

	@Test
	public void publicationsOfAUnitAndItsSubUnits() throws Exception {
		// D100's feed also lists its sub-units' publications, newest year first. The Econometrics
		// Group feed lacks the handbook, so a parent's own publications do not appear under a
		// sub-unit.
		String feed = TestServers.write(new Organisations().getOrganisationPublicationsRSS(TestServers.segment("organisation", "id", "D100")));
		assertOrder(feed, "<title>Publications organisation Department of Economics</title>",
				"<title>Testing the tests: measurement invariance in panels (2026)</title>",
				"<title>Handbook of applied measurement (2024)</title>", "<title>Wage growth and job mobility (2015)</title>");

		feed = TestServers.write(new Organisations().getOrganisationPublicationsRSS(TestServers.segment("organisation", "uuid", ECONOMETRICS)));
		assertTrue(feed, feed.contains("<title>Publications organisation Econometrics Group</title>"));
		assertTrue(feed, feed.contains("Testing the tests"));
		assertFalse(feed, feed.contains("Handbook of applied measurement"));
	}

	@Test
	public void runningProjectsOfAUnit() throws Exception {
		// Only running projects appear; each link is built from the configured pure.host, the
		// project's pretty URL identifier and its UUID.
		String feed = TestServers.write(new Organisations().getOrganisationProjectsRSS(TestServers.segment("organisation", "uuid", ECONOMICS), "short"));
		String host = Configuration.getConfiguration().getString("pure.host");
		assertOrder(feed, "<title>Projects organisation Department of Economics</title>",
				"<title>Panel methods for small samples</title>",
				"<link>https://" + host + "/portal/en/projects/panel-methods-for-small-samples(55555555-0000-4000-8000-000000000002).html</link>",
				"<title>Labour mobility in Europe</title>");
		assertFalse(feed, feed.contains("Pricing platforms"));
	}

	@Test
	public void publicationsOfAPublisher() throws Exception {
		// The publisher is found by a lowercase name, yet the feed title shows PUB-APN rather than
		// the name given.
		String feed = TestServers.write(new Publishers().getPublisherPublicationsRSS(TestServers.segment("publisher", "name", "academic press north")));
		assertOrder(feed, "<title>Publications publisher PUB-APN</title>", "Testing the tests", "Handbook of applied measurement");
		assertFalse(feed, feed.contains("Panel data with missing waves"));
	}

	interface Call {
		void run() throws Exception;
	}

	/**
	 * Any other exception passes through and fails the test; a call that succeeds returns null,
	 * which makes the caller's assertEquals fail.
	 */
	private static String refusal(Call request) throws Exception {
		try {
			request.run();
		} catch (BadRequestException e) {
			assertEquals(400, e.getResponse().getStatus());
			return e.getMessage();
		}
		return null;
	}

	@Test
	public void matrixParametersAreChecked() throws Exception {
		// No matrix parameter, an unknown one, and a known one beside an unknown one. The accepted
		// names differ by resource: organisation projects take id or uuid, organisation
		// publications also mailname, and publishers only name.
		assertEquals("Geen id of uuid verstrekt",
				refusal(() -> new Organisations().getOrganisationPublicationsRSS(TestServers.segment("organisation"))));
		assertEquals("Onbekende matrix-parameter(s) verstrekt: foo; gebruik id of uuid",
				refusal(() -> new Organisations().getOrganisationProjectsRSS(TestServers.segment("organisation", "foo", "1"), "short")));
		assertEquals("Onbekende matrix-parameter(s) verstrekt: bar; gebruik id, uuid of mailname",
				refusal(() -> new Organisations().getOrganisationPublicationsRSS(TestServers.segment("organisation", "id", "D100", "bar", "2"))));
		assertEquals("Geen name verstrekt",
				refusal(() -> new Publishers().getPublisherPublicationsRSS(TestServers.segment("publisher"))));
		assertEquals("Onbekende matrix-parameter(s) verstrekt: id; gebruik name",
				refusal(() -> new Publishers().getPublisherPublicationsRSS(TestServers.segment("publisher", "id", "1"))));
	}

	@Test
	public void aProjectsTitleIsCutAndItLinksToThePortal() throws Exception {
		// A 300-character title starting with bold markup; its < signs are escaped before it goes
		// into the text element.
		StringBuilder title = new StringBuilder("<b>T</b>");
		while (title.length() < 300) {
			title.append('x');
		}
		Project project = Project.parseXml(new ByteArrayInputStream(("<project uuid=\"55555555-0000-4000-8000-000000000009\">"
				+ "<title><text>" + title.toString().replace("<", "&lt;") + "</text></title>"
				+ "<info><prettyURLIdentifiers><prettyURLIdentifier>a-project</prettyURLIdentifier></prettyURLIdentifiers></info>"
				+ "</project>").getBytes("UTF-8")));
		// The markup is stripped and the title is cut to 255 characters, ending in " […]".
		assertEquals(255, project.getTitle().length());
		assertTrue(project.getTitle().startsWith("Txxx"));
		assertTrue(project.getTitle().endsWith("x […]"));
		assertEquals("https://" + Configuration.getConfiguration().getString("pure.host")
				+ "/portal/en/projects/a-project(55555555-0000-4000-8000-000000000009).html", project.getPortalUrl().toExternalForm());

		// With no pretty URL identifier the portal link cannot be built, so getPortalUrl gives
		// null.
		project.info.prettyURLIdentifiers.clear();
		assertNull(project.getPortalUrl());
	}
}
