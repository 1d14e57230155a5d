/*
 * Stand-in for the maker's commons library (org.mokolo.commons), which is not to be had: only the
 * members that PF calls, written from its callers.
 */
package org.mokolo.commons.io.rrr;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.ws.rs.NotFoundException;

/**
 * The answer of an HttpRemote. The body is read through getInputStream and released by close.
 */
public class Response {

	private String remoteName;
	private HttpURLConnection connection;
	private int status;
	private InputStream inputStream;

	Response(String remoteName, HttpURLConnection connection, int status) {
		this.remoteName = remoteName;
		this.connection = connection;
		this.status = status;
	}

	/**
	 * 404 throws NotFoundException, any other status outside 2xx an IOException; both name the
	 * status and the request path.
	 */
	public void checkStatusAndThrowExceptionIfNotOK(Request request) throws IOException {
		if (status >= 200 && status < 300) {
			return;
		}
		String msg = remoteName + " " + request.getMethod() + " " + request.getPath() + " gave status " + status;
		if (status == 404) {
			throw new NotFoundException(msg);
		}
		throw new IOException(msg);
	}

	public InputStream getInputStream() throws IOException {
		if (inputStream == null) {
			inputStream = (status < 400) ? connection.getInputStream() : connection.getErrorStream();
		}
		return inputStream;
	}

	public void close() throws IOException {
		InputStream is = getInputStream();
		if (is != null) {
			is.close();
		}
	}
}
