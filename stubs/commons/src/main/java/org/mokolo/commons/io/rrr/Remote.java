/*
 * Stand-in for the maker's commons library (org.mokolo.commons), which is not to be had: only the
 * members that PF calls, written from its callers.
 */
package org.mokolo.commons.io.rrr;

import java.io.IOException;

/**
 * A server that answers requests; the caller closes each response.
 */
public interface Remote {

	public Response call(Request request) throws IOException;

}
