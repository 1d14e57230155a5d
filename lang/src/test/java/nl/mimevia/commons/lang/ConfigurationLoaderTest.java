/*
 * Tests how ConfigurationLoader.getConfiguration merges sources for one application name: a file
 * in a hidden folder under user.home, then a file named by the system property "<name>.conf". Each
 * test points user.home and that property at a temporary folder. restore puts both back
 * afterwards, so no later test reads these files.
 */
package nl.mimevia.commons.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationLoaderTest {

	private static final String APP = "pf-loader-test";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Read when JUnit creates the test instance, before any test changes user.home, so restore can
	 * put back the real value.
	 */
	private String userHome = System.getProperty("user.home");

	@After
	public void restore() {
		System.setProperty("user.home", userHome);
		System.clearProperty(APP + ".conf");
	}

	private static void write(File file, String text) throws IOException {
		// The hidden folder under the fake home does not exist yet, so its parent folders are
		// created first.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	@Test
	public void theSystemPropertysFileOverridesTheHomeFile() throws Exception {
		File home = folder.newFolder("home");
		write(new File(home, "." + APP + "/" + APP + ".conf"), "a=home\nb=home\n");
		File conf = folder.newFile("given.conf");
		write(conf, "b=given\n");
		System.setProperty("user.home", home.getPath());
		System.setProperty(APP + ".conf", conf.getPath());

		// Key a is only in the home file. Key b is in both, and the given file wins. Key c is in
		// neither, so the default comes back.
		Configuration configuration = ConfigurationLoader.getConfiguration(APP);
		assertEquals("home", configuration.getString("a"));
		assertEquals("given", configuration.getString("b"));
		assertEquals("none", configuration.getString("c", "none"));
	}

	@Test
	public void aSystemPropertyNamingAMissingFileIsAnError() throws Exception {
		File missing = new File(folder.getRoot(), "missing.conf");
		System.setProperty(APP + ".conf", missing.getPath());
		try {
			ConfigurationLoader.getConfiguration(APP);
			fail();
		} catch (FileNotFoundException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(missing.getAbsolutePath()));
		}
		// An empty property value is not treated as a file name. Loading succeeds, and with
		// user.home left unchanged by this test, the result is expected to be empty.
		System.setProperty(APP + ".conf", "");
		assertTrue(ConfigurationLoader.getConfiguration(APP).isEmpty());
	}
}
