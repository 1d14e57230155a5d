/*
 * Stand-in for the maker's commons library (org.mokolo.commons), which is not to be had: only the
 * members that PF calls, written from its callers.
 */
package org.mokolo.commons.io.rrr;

public enum Scheme {
	HTTP,
	HTTPS
}
