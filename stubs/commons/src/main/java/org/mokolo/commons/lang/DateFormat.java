/*
 * Stand-in for the maker's commons library (org.mokolo.commons), which is not to be had: only the
 * members that PF calls, written from its callers.
 */
package org.mokolo.commons.lang;

import java.text.SimpleDateFormat;

/**
 * Date patterns; each call hands out a new SimpleDateFormat, since those are not thread-safe.
 */
public enum DateFormat {
	YYYY_MM_DD("yyyy-MM-dd"),
	ISO_TZ("yyyy-MM-dd'T'HH:mm:ssZ"),
	ISO_MS_TZ("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	private final String pattern;

	private DateFormat(String pattern) {
		this.pattern = pattern;
	}

	public SimpleDateFormat getSimpleDateFormat() {
		return new SimpleDateFormat(pattern);
	}
}
