/*
 * Stand-in for the maker's commons library (org.mokolo.commons), which is not to be had: only the
 * members that PF calls, written from its callers.
 */
package org.mokolo.commons.io.rrr;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * A remote reached over HTTP(S) at scheme://host[:port]/basePath/. Every request asks for
 * application/xml.
 */
public class HttpRemote implements Remote {

	private static final Logger log = Logger.getLogger(HttpRemote.class);

	private String name;
	private Scheme scheme;
	private String host;
	private Integer port;
	private String basePath;

	public HttpRemote(String name, Scheme scheme, String host, String path) {
		this(name, scheme, host, null, path);
	}

	/**
	 * A null port leaves the scheme's default port; a null base path puts requests at the root.
	 */
	public HttpRemote(String name, Scheme scheme, String host, Integer port, String basePath) {
		this.name = name;
		this.scheme = scheme;
		this.host = host;
		this.port = port;
		this.basePath = basePath;
	}

	private URL getUrl(Request request) throws IOException {
		StringBuilder buf = new StringBuilder();
		buf.append(scheme.name().toLowerCase()).append("://").append(host);
		if (port != null) {
			buf.append(':').append(port);
		}
		buf.append('/');
		if (basePath != null && basePath.length() > 0) {
			buf.append(basePath.replaceAll("^/+|/+$", "")).append('/');
		}
		buf.append(request.getPath());
		String query = request.getQueryString();
		if (query.length() > 0) {
			buf.append('?').append(query);
		}
		return new URL(buf.toString());
	}

	/**
	 * A POST sends the request's document as UTF-8 application/xml. Any status comes back as a
	 * Response; only a failing connection throws.
	 */
	@Override
	public Response call(Request request) throws IOException {
		URL url = getUrl(request);
		// The apiKey is kept out of the log.
		log.info(name + " " + request.getMethod() + " " + url.toExternalForm().replaceAll("apiKey=[^&]*", "apiKey=***"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(request.getMethod());
		connection.setRequestProperty("Accept", "application/xml");
		if (request.getDocument() != null) {
			connection.setRequestProperty("Content-Type", "application/xml");
			connection.setDoOutput(true);
			OutputStream os = connection.getOutputStream();
			try {
				os.write(request.getDocument().getBytes(StandardCharsets.UTF_8));
			} finally {
				os.close();
			}
		}
		return new Response(name, connection, connection.getResponseCode());
	}
}
