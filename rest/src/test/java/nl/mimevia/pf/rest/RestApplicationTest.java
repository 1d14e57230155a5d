/*
 * Runs RestApplication in Jersey's JDK HTTP server on a free port under /pf and checks a few
 * endpoints over real HTTP. start writes a pf.conf into a temporary folder, points the pf.conf
 * system property at it and resets the configuration before the application is built. That order
 * is needed because the constructor reads the configuration. stop clears the property again. An
 * appender on the nl.mimevia.pf logger collects messages in log, which the first test reads.
 */
package nl.mimevia.pf.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import nl.mimevia.pf.Configuration;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The service as Jersey runs it, under /pf, configured by a pf.conf that -Dpf.conf names.
 */
public class RestApplicationTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static HttpServer server;
	private static String base;
	private static StringWriter log = new StringWriter();

	@BeforeClass
	public static void start() throws Exception {
		File conf = folder.newFile("pf.conf");
		FileWriter writer = new FileWriter(conf);
		// pure.host is the value shown on doc pages; the cron expression lies in a far year, so
		// the scheduled job set up by the constructor does not run during the tests.
		writer.write("log-level=NORMAL\npure.host=pure.test.example\nee-data.cron=0 0 0 1 1 ? 2099\n");
		writer.close();
		System.setProperty("pf.conf", conf.getPath());
		// The reset makes the new file take effect even if a configuration was loaded earlier in
		// the same JVM.
		Configuration.resetConfiguration();

		ResourceConfig config = ResourceConfig.forApplication(new RestApplication());
		Logger.getLogger("nl.mimevia.pf").addAppender(new WriterAppender(new PatternLayout("%p %m%n"), log));
		// Port 0 lets the system choose a free port; base is built from the port actually bound.
		server = JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:0/pf"), config);
		base = "http://localhost:" + server.getAddress().getPort() + "/pf/";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
		System.clearProperty("pf.conf");
	}

	private static HttpURLConnection get(String path) throws Exception {
		return (HttpURLConnection) new URL(base + path).openConnection();
	}

	private static String body(HttpURLConnection connection) throws Exception {
		// For codes of 400 and up the body is on the error stream, and getInputStream would throw;
		// a null stream is read as an empty body.
		InputStream is = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		return is == null ? "" : IOUtils.toString(is, "UTF-8");
	}

	@Test
	public void adminSaysHelloAndTheRequestIsLogged() throws Exception {
		assertEquals("Hello", body(get("admin")));
		// With PatternLayout "%p %m%n" the logging filter's line reads level, then "PF GET admin".
		assertTrue(log.toString(), log.toString().contains("INFO PF GET admin\n"));
	}

	@Test
	public void aDocPageIsHtmlWithTheConfigurationFilledIn() throws Exception {
		String page = body(get("doc/overview"));
		assertTrue(page, page.startsWith("<h1>PF</h1>"));
		assertTrue(page, page.contains("<code>pure.test.example</code>"));
		HttpURLConnection unknown = get("doc/unknown");
		// An unknown doc page answers 204 with an empty body, not 404.
		assertEquals(204, unknown.getResponseCode());
		assertEquals("", body(unknown));
	}

	@Test
	public void aFewPublicationsWithTheirStylesheet() throws Exception {
		String xml = body(get("tests/few"));
		// The stylesheet link is relative, one level up, which is why the next request fetches the
		// XSL from the service root.
		assertTrue(xml, xml.contains("<?xml-stylesheet type=\"text/xsl\" href=\"../pfpublications2html.xsl\"?>"));
		assertTrue(xml, xml.contains("<div>Hendriks, E. (2017). Measuring trust in survey research. <i>Survey Methods</i>"));
		assertTrue(xml, xml.contains("<div>Mulder, I. (2016). <i>Essays on household finance</i>"));
		String xsl = body(get("pfpublications2html.xsl"));
		assertTrue(xsl, xsl.contains("<xsl:template match=\"/pf:result\">"));
	}
}
