/*
 * Tests the staff data path against the servers that TestServers starts. It covers profile
 * redirects, GenerateEEDataJob writing and promoting its cache file, the EEStatistics bounds,
 * building a target person from PGPRD and Pure, and the names a Persoon derives. All tests share
 * the process-wide Configuration singleton. TestServers.start and configure write properties into
 * it, so values set by one test stay visible to the next unless overwritten. Cache files live in
 * each test's temporary folder.
 */
package nl.mimevia.pf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Response;

import nl.mimevia.pf.dao.PGPRDDAO;
import nl.mimevia.pf.dao.PersonsDAO;
import nl.mimevia.pf.jaxb.pf.EEStatistics;
import nl.mimevia.pf.jaxb.pf.Personen;
import nl.mimevia.pf.jaxb.pf.Persoon;
import nl.mimevia.pf.jaxb.pf.Titulatuur;
import nl.mimevia.pf.rest.Persons;
import nl.mimevia.pf.rest.Redirects;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StaffDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServers() throws Exception {
		TestServers.start();
	}

	/**
	 * Points both cache files at this test's temporary folder and sets the four bounds that the
	 * statistics check reports against.
	 */
	private void configure(int minCount, int maxCount, double minFraction, double maxFraction) {
		Configuration conf = Configuration.getConfiguration();
		conf.setProperty("ee-data.cache.newest", new File(folder.getRoot(), "newest.xml").getPath());
		conf.setProperty("ee-data.cache.latest-stable", new File(folder.getRoot(), "latest-stable.xml").getPath());
		conf.setProperty("ee-data.min-count", Integer.toString(minCount));
		conf.setProperty("ee-data.max-count", Integer.toString(maxCount));
		conf.setProperty("ee-data.min-fraction-scientific", Double.toString(minFraction));
		conf.setProperty("ee-data.max-fraction-scientific", Double.toString(maxFraction));
	}

	private static Personen read(File file) throws Exception {
		FileInputStream is = new FileInputStream(file);
		try {
			return Personen.parseXml(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Returns null when no person has the given anr.
	 */
	private static Persoon find(Personen personen, String anr) {
		for (Persoon p : personen.personen) {
			if (p.anr.equals(anr)) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void redirectToTheStaffPage() throws Exception {
		Response response = new Redirects().toWebsiteProfile(TestServers.segment("person", "id", "100126"));
		// 303 See Other sends the client on to the staff page with a GET.
		assertEquals(303, response.getStatus());
		assertEquals("https://www.university.example/staff/k-dekker", response.getLocation().toString());
	}

	@Test
	public void aRedirectWithoutAKnownIdIsRefused() throws Exception {
		try {
			// A segment without any matrix parameters is refused as a bad request.
			new Redirects().toWebsiteProfile(TestServers.segment("person"));
			fail();
		} catch (BadRequestException e) {
			assertEquals("Geen id verstrekt", e.getMessage());
		}
		try {
			new Redirects().toWebsiteProfile(TestServers.segment("person", "mailname", "x"));
			fail();
		} catch (BadRequestException e) {
			assertEquals("Onbekende matrix-parameter(s) verstrekt: mailname; gebruik id of mailname", e.getMessage());
		}
		try {
			// An id the register does not know ends in 404 rather than a bad request.
			new Redirects().toWebsiteProfile(TestServers.segment("person", "id", "999999"));
			fail();
		} catch (NotFoundException e) {
			assertEquals(404, e.getResponse().getStatus());
		}
	}

	@Test
	public void theJobWritesTheStaffDataAndCopiesAFileThatPasses() throws Exception {
		// The data holds 10 persons, inside the count bounds 5 to 1000. The check passes, and the
		// newest file is copied to latest stable.
		configure(5, 1000, 0.2, 0.8);
		new GenerateEEDataJob().execute(null);
		Configuration conf = Configuration.getConfiguration();
		Personen personen = read(conf.getEEDataCacheNewestFile());
		assertEquals(10, personen.personen.size());
		Persoon dekker = find(personen, "100126");
		assertEquals("dr. Karin Dekker", dekker.weergavenaam);
		assertEquals("voorkeur", dekker.publicaties.type);
		assertEquals("Testing the tests: measurement invariance in panels", dekker.publicaties.publicaties.get(0).titel);
		assertEquals("Mark.deVries12", find(personen, "100672").mailnaam);
		assertTrue(FileUtils.contentEquals(conf.getEEDataCacheNewestFile(), conf.getEEDataCacheLatestStableFile()));
	}

	@Test
	public void aFileThatFailsLeavesTheLatestStableOneInPlace() throws Exception {
		// A minimum count of 50 against 10 persons fails the check. The newest file is still
		// written, but the latest stable file written beforehand must stay untouched.
		configure(50, 1000, 0.2, 0.8);
		Configuration conf = Configuration.getConfiguration();
		FileUtils.writeStringToFile(conf.getEEDataCacheLatestStableFile(), "stable", "UTF-8");
		new GenerateEEDataJob().execute(null);
		assertEquals(10, read(conf.getEEDataCacheNewestFile()).personen.size());
		assertEquals("stable", FileUtils.readFileToString(conf.getEEDataCacheLatestStableFile(), "UTF-8"));
	}

	private EEStatistics statistics(int scientists, int others) throws Exception {
		Personen personen = new Personen();
		for (int i = 0; i < scientists + others; i++) {
			Persoon p = new Persoon();
			// The first "scientists" entries are marked as scientists and the rest are not; for
			// example, (1, 4) gives one scientist among five.
			p.iswetenschapper = i < scientists;
			personen.personen.add(p);
		}
		File file = folder.newFile();
		OutputStream os = new FileOutputStream(file);
		try {
			Personen.serializeToXml(personen, os);
		} finally {
			os.close();
		}
		// Serialized to a real file because EEStatistics.build reads from a file.
		return EEStatistics.build("Test", file);
	}

	@Test
	public void theStatisticsCheckEachBound() throws Exception {
		// The bounds are count 4 to 10 and scientist fraction 0.25 to 0.75. (2, 2) has count 4 and
		// fraction 0.5, so a count equal to the minimum passes. (1, 2) has count 3, (5, 6) has 11,
		// (1, 4) has 1/5 = 0.2 and (4, 1) has 4/5 = 0.8, so each breaks exactly one bound.
		configure(4, 10, 0.25, 0.75);
		EEStatistics okay = statistics(2, 2);
		assertTrue(okay.okay);
		assertEquals(Integer.valueOf(2), okay.countWetenschappelijk);
		assertEquals("Count .LT. 4", statistics(1, 2).notOkayReason);
		assertEquals("Count .GT. 10", statistics(5, 6).notOkayReason);
		assertEquals("Scientific / Count .LT. 0.25", statistics(1, 4).notOkayReason);
		assertEquals("Scientific / Count .GT. 0.75", statistics(4, 1).notOkayReason);
		assertFalse(statistics(4, 1).okay);
	}

	@Test
	public void targetPersonsOfScientistsAndSupportStaff() throws Exception {
		PGPRDDAO pgprd = new PGPRDDAO(PGPRDRemoteFactory.makeRemote());
		PersonsDAO pure = new PersonsDAO(PureRemoteFactory.makeRemote());

		// A scientist whom Pure knows, with no highlighted publications: the recent ones.
		Persoon brouwers = Persons.getTargetPersoon("100237", pgprd, pure);
		assertEquals("recent", brouwers.publicaties.type);
		assertEquals(3, brouwers.publicaties.publicaties.size());
		assertEquals("Handbook of applied measurement", brouwers.publicaties.publicaties.get(0).titel);
		assertTrue(brouwers.publicaties.publicaties.get(0).url.toString().contains("44444444-0000-4000-8000-000000000003"));

		// A scientist whom Pure does not know keeps what PGPRD gave.
		Persoon berg = Persons.getTargetPersoon("100348", pgprd, pure);
		assertEquals("Anna.vandenBerg18", berg.mailnaam);
		assertEquals("prof.dr. Anna van den Berg", berg.weergavenaam);
		assertEquals("Tax competition revisited", berg.publicaties.publicaties.get(0).titel);

		// Support staff get no publications; phone numbers and subjects are normalised.
		Persoon jansen = Persons.getTargetPersoon("100561", pgprd, pure);
		assertEquals("E.", jansen.voornaam);
		assertNull(jansen.publicaties);
		assertEquals("E.Jansen@univ-b.example", jansen.weergaveEmailAdres);

		Persoon dekker = Persons.getTargetPersoon("100126", pgprd, pure);
		// getClass is compared exactly, which checks the runtime type of the list entries; generic
		// types alone do not enforce that.
		assertEquals(nl.mimevia.pf.jaxb.pf.TelefoonNummer.class, dekker.telefoonnummers.get(1).getClass());
		assertEquals(nl.mimevia.pf.jaxb.pf.Vakken.class, dekker.vakken.get(0).getClass());
	}

	@Test
	public void aPersonsNamesAndMailNameAreDerived() {
		Persoon p = new Persoon();
		p.anr = "123456";
		p.titulatuur = new Titulatuur("dr.", "MSc");
		// An empty voornaam is replaced from initialen, giving "J.".
		p.voornaam = "";
		p.initialen = "J.";
		p.voorvoegsel = "van";
		p.voorkeursachternaam = "Brüggen";
		p.emailAdres = "J.vanBruggen@univ-a.example";
		p.checkAndCreateVoornaam();
		p.checkAndCreateWeergavenaam();
		p.checkAndCreateMail();
		assertEquals("J.", p.voornaam);
		// The display name puts the leading title first, then first name, prefix and preferred
		// surname, then the trailing title.
		assertEquals("dr. J. van Brüggen MSc", p.weergavenaam);
		// The mail name writes ü as u and joins prefix and surname without spaces. getDrupalId
		// lower-cases it and replaces the dot with a hyphen. The displayed address swaps the
		// univ-a domain for univ-b.
		assertEquals("J.vanBruggen16", p.mailnaam);
		assertEquals("j-vanbruggen16", p.getDrupalId());
		assertEquals("J.vanBruggen@univ-b.example", p.weergaveEmailAdres);

		Persoon nameless = new Persoon();
		nameless.checkAndCreateVoornaam();
		// A Persoon with no name fields at all gets the first name NN.
		assertEquals("NN", nameless.voornaam);
	}
}
