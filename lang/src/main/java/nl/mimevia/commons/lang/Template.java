package nl.mimevia.commons.lang;

import java.util.Map;

public class Template {

	private String template;
	private Cleaner cleaner1;
	private Cleaner cleaner2;

	public Template(String template) {
		this.template = template;
	}
	
	public void setCleaner1(Cleaner cleaner) {
		this.cleaner1 = cleaner;
	}
	
	public void setCleaner2(Cleaner cleaner) {
		this.cleaner2 = cleaner;
	}
	
	/**
	 * Two passes: $name is replaced first and cleaned by cleaner1, then $$name is replaced and
	 * cleaned by cleaner2. Unknown names are removed. For example, "a $x b" with x=1 gives "a 1
	 * b".
	 */
	public String getString(Map<String, String> record) {

		// First replace all $abc style variables.
		StringBuffer buf = new StringBuffer(template);
		int pos = 0;
		// Stops before the last character, since a trailing $ cannot start a name.
		while ((pos < buf.length() - 1)) {
			if (buf.charAt(pos) == '$') {
				// Skipping the name here leaves $$name intact for the second pass.
				if (buf.charAt(pos + 1) == '$') {
					// A 'dollar dollar' pair. Do not touch.
					// Go to next non-WORD char, probably to
					// next $$ combo, if any.
					int i = pos + 2;
					while ((i < buf.length()) && (WORD.indexOf(buf.charAt(i)) >= 0)) {
						i++;
					}
					pos = i;
				} else {
					// A 'dollar abc' pair. Get value from record.
					// First, see how far word extends.
					int i = pos + 1;
					while ((i < buf.length()) && (WORD.indexOf(buf.charAt(i)) >= 0)) {
						i++;
					}
					if (i == pos + 1) {
						// Was a lonely dollar sign. Skip it.
						pos++;
					} else {
						// Substitute variable.
						String key = buf.substring(pos + 1, i);
						String value = record.get(key);
						if (value != null) {
							buf.replace(pos, pos + key.length() + 1, value);
							if (cleaner1 != null) {
								cleaner1.cleanup(buf, pos, pos + value.length());
							}
							// Moves past the inserted value so text taken from the record is not
							// rescanned for variables.
							pos = pos + value.length();
						} else {
							// pos stays put because the next character now sits at pos.
							buf.delete(pos, pos + key.length() + 1);
							if (cleaner1 != null) {
								cleaner1.cleanup(buf, pos, pos);
							}
						}
					}
				}
			} else {
				pos++;
			}
		}
		
		// Cleanup.
		if (cleaner1 != null) {
			cleaner1.cleanup(buf);
		}

		// Now replace all $$abc style variables.
		pos = 0;
		while (pos < buf.length() - 1) {
			if ((buf.charAt(pos) == '$') && (buf.charAt(pos + 1) == '$')) {
				// OK, a 'dollar dollar' combination.
				// Go to end.
				int i = pos + 2;
				while ((i < buf.length()) && (WORD.indexOf(buf.charAt(i)) >= 0)) {
					i++;
				}
				// pos + 3 may pass the end; StringBuffer.delete clamps the end to the length.
				if (i == pos + 2) {
					// Was an empty '$$'; delete it along with the following character.
					buf.delete(pos, pos + 3);
				} else {
					// Have found named value.
					String key = buf.substring(pos + 2, i);
					String value = record.get(key);
					if (value != null) {
						buf.replace(pos, pos + key.length() + 2, value);
						pos = pos + value.length();
					} else {
						buf.delete(pos, pos + key.length() + 2);
					}
				}
			} else {
				pos++;
			}
		}
		
		// Cleanup.
		if (cleaner2 != null) {
			cleaner2.cleanup(buf);
		}
		
		return buf.toString();
	}

	/**
	 * Names are ASCII letters and digits only; any other character ends a name, so "$a_b" reads
	 * the key "a".
	 */
	private static String WORD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
}
