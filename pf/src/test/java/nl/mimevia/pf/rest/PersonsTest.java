/*
 * Tests the Persons resource and PureWSDAO's lookup of a person's publications by six-digit id,
 * UUID or mail name. The test servers are started once before any test. marshal writes any JAXB
 * result to XML, so the tests can check attributes and escaping. aFailedRequestLogsTheApiKeyMasked
 * attaches a log4j appender to the PureWSDAO logger for two failing calls. It removes the appender
 * in finally, so later tests log as before.
 */
package nl.mimevia.pf.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.JAXBContext;

import nl.mimevia.pf.Configuration;
import nl.mimevia.pf.PureWSDAO;
import nl.mimevia.pf.TestServers;
import nl.mimevia.pf.jaxb.pf.RestResultEncoded;
import nl.mimevia.pf.jaxb.pf.RestResultUnencoded;
import nl.mimevia.pf.jaxb.pure.Person;
import nl.mimevia.pf.jaxb.pure.Publication;
import nl.mimevia.pf.jaxb.pure.ResultItem;
import nl.mimevia.pf.jaxb.pure.StaffOrganisationAssociation;
import nl.mimevia.pf.jaxb.pure.Email;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

public class PersonsTest {

	private static final String DEKKER = "33333333-0000-4000-8000-000000000001";
	private static final String BROUWER = "33333333-0000-4000-8000-000000000002";
	private static final String BROUWERS = "33333333-0000-4000-8000-000000000003";

	@BeforeClass
	public static void startServers() throws Exception {
		TestServers.start();
	}

	private static String marshal(Object o) throws Exception {
		StringWriter writer = new StringWriter();
		JAXBContext.newInstance(o.getClass()).createMarshaller().marshal(o, writer);
		return writer.toString();
	}

	@Test
	public void uuidOfAMailName() {
		// The mail name k.dekker resolves to DEKKER's UUID as a string.
		assertEquals(DEKKER, new Persons().getPersonUUID("k.dekker"));
	}

	@Test
	public void recentPublicationsUnencoded() throws Exception {
		// A window of size 2 at offset 0: count reports all 4 publications, the list holds only
		// the first 2, and indexes start at 1.
		RestResultUnencoded result = new Persons().getPublicationsUnencoded("123456", 2);
		String xml = marshal(result);
		assertTrue(xml, xml.contains("count=\"4\" window-offset=\"0\" window-size=\"2\""));
		assertEquals(2, result.publications.list.size());
		assertTrue(xml, xml.contains("index=\"1\" encoded=\"false\" rendering=\"APAwithlinks\"><div>Dekker, K., &amp; Brouwer, T. (2026). Testing the tests"));
		assertTrue(xml, xml.contains("<i>Statistica Lowlandica</i>"));
	}

	@Test
	public void recentPublicationsEncoded() throws Exception {
		// With size 20 all 4 publications fit. Encoded means the div is escaped text, so the & in
		// the rendering appears as &amp;amp;: escaped once in the value and again by marshalling.
		RestResultEncoded result = new Persons().getPublicationsEncoded("k.dekker", 20);
		String xml = marshal(result);
		assertEquals(4, result.publications.list.size());
		assertTrue(xml, xml.contains("encoded=\"true\" rendering=\"APAwithlinks\">&lt;div&gt;Dekker, K., &amp;amp; Brouwer, T. (2026)"));
		assertTrue(xml, xml.contains("&lt;i&gt;Journal of Applied Measurement&lt;/i&gt;"));
	}

	/**
	 * Titles of at most 10 publications of the person, in the DAO's order; each item is cast to
	 * Publication.
	 */
	private static List<String> titles(PureWSDAO dao, String personId) {
		List<String> titles = new ArrayList<String>();
		for (ResultItem ri : dao.getPublicationsPerson(personId, 10).resultItems) {
			titles.add(((Publication) ri).getTitle());
		}
		return titles;
	}

	@Test
	public void sixDigitIdUuidAndMailNameGiveThePersonsPublications() {
		PureWSDAO dao = Configuration.getConfiguration().buildPureWSDAO();
		// The same person by id, UUID and mail name must give the same three titles in the same
		// order.
		List<String> byId = titles(dao, "234567");
		assertEquals(3, byId.size());
		assertEquals("Testing the tests: measurement invariance in panels", byId.get(0));
		assertEquals("Wage growth and job mobility", byId.get(2));
		assertEquals(byId, titles(dao, BROUWER));
		assertEquals(byId, titles(dao, "t.brouwer"));
	}

	@Test
	public void anUnknownPersonGivesNoResult() {
		PureWSDAO dao = Configuration.getConfiguration().buildPureWSDAO();
		// The DAO answers an unknown mail name or id with null rather than an exception; only the
		// resource turns this into a failed request.
		assertNull(dao.getPublicationsPerson("nobody", 5));
		assertNull(dao.getPublicationsPerson("999999", 5));
		assertNull(dao.getPersonUUID("nobody"));
		try {
			new Persons().getPublicationsUnencoded("nobody", 5);
			assertTrue("an unknown person must fail the request", false);
		} catch (RuntimeException e) {
			// the container answers with an error status
		}
	}

	@Test
	public void aFailedRequestLogsTheApiKeyMasked() {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger(PureWSDAO.class).addAppender(appender);
		// A random key the server does not know, so the second call is answered with 401.
		UUID otherKey = UUID.randomUUID();
		try {
			// An unknown person id; the log is expected to show a FileNotFoundException followed
			// by the https URL.
			Configuration.getConfiguration().buildPureWSDAO().getPublicationsPerson("999999", 5);
			new PureWSDAO(Configuration.getConfiguration().getProperty("pf.pure.host"), "ws/api/521", otherKey, null, null)
					.getPublicationsSeries("Economics Discussion Papers", "discussionpaper", 2015);
		} finally {
			Logger.getLogger(PureWSDAO.class).removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().contains("FileNotFoundException occurred. Msg=https://"));
		assertTrue(log.toString(), log.toString().contains("IOException occurred. Msg=Server returned HTTP response code: 401"));
		// Neither the configured key nor the random one may appear anywhere in the log.
		assertFalse(log.toString(), log.toString().contains(TestServers.API_KEY));
		assertFalse(log.toString(), log.toString().contains(otherKey.toString()));
	}

	@Test
	public void theMailNameMatchesIgnoringCaseAndDomain() {
		PureWSDAO dao = Configuration.getConfiguration().buildPureWSDAO();
		// "t.brouwer" is found in both t.brouwer@ and t.brouwers@; only the exact one counts.
		assertEquals(UUID.fromString(BROUWER), dao.getPersonUUID("T.BROUWER"));
		assertEquals(UUID.fromString(BROUWERS), dao.getPersonUUID("t.brouwers"));

		// A person built by hand with one association and one address. hasMailname compares the
		// part before @, ignoring case and domain, so a prefix or the full address fails.
		Person person = new Person();
		StaffOrganisationAssociation soa = new StaffOrganisationAssociation();
		Email email = new Email();
		email.value = "K.Dekker@other.example";
		soa.emails.add(email);
		person.staffOrganisationAssociations.add(soa);
		assertTrue(person.hasMailname("k.dekker"));
		assertFalse(person.hasMailname("k.dekk"));
		assertFalse(person.hasMailname("k.dekker@other.example"));
	}
}
