/*
 * Declares two void operations on a StringBuffer: one over a start and end range, one over the
 * whole buffer.
 */
package nl.mimevia.commons.lang;

public interface Cleaner {

	public void cleanup(StringBuffer in, int start, int end);
	public void cleanup(StringBuffer in);

}
