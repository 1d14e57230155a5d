/*
 * Streams a ROME SyndFeed as a JAX-RS response body. write encodes the feed as UTF-8 text onto the
 * given stream, and a FeedException from ROME is rethrown as an IOException.
 */
package nl.mimevia.pf;

import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.SyndFeedOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.StreamingOutput;

public class SyndFeedStreamingOutput implements StreamingOutput {

	private SyndFeed syndFeed;

	public SyndFeedStreamingOutput(SyndFeed syndFeed) {
		this.syndFeed = syndFeed;
	}

	@Override
	public void write(OutputStream os) throws IOException,
			WebApplicationException {
		try {
			SyndFeedOutput syndFeedOutput = new SyndFeedOutput();
			PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
			syndFeedOutput.output(syndFeed, printWriter);			
		} catch (FeedException e) {
			// Wrapped because StreamingOutput.write may only throw IOException or
			// WebApplicationException.
			throw new IOException(e);
		}
	}
}
