/*
 * Stand-in for the maker's commons library (org.mokolo.commons), which is not to be had: only the
 * members that PF calls, written from its callers.
 */
package org.mokolo.commons.jaxb;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.mokolo.commons.lang.DateFormat;

/**
 * Writes a timestamp with milliseconds and zone offset, e.g. "2017-03-01T10:15:30.123+0100", and
 * reads it back to the same instant.
 */
public class TimestampAdapter extends XmlAdapter<String, Date> {

	@Override
	public String marshal(Date v) throws Exception {
		return (v != null) ? DateFormat.ISO_MS_TZ.getSimpleDateFormat().format(v) : null;
	}

	@Override
	public Date unmarshal(String v) throws Exception {
		return (v != null) ? DateFormat.ISO_MS_TZ.getSimpleDateFormat().parse(v) : null;
	}
}
