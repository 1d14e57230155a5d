/*
 * Holds one value per language code in a map, with a default language that starts as "en". Each
 * language accepts a value only once, and a second put throws LanguageException. Lookups for a
 * language without a value fall back to the default language's value.
 */
package nl.mimevia.commons.lang;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Multilingual<O> implements Serializable {

	private static final long serialVersionUID = 12163263607456326L;
	
	private Map<String,O> translations = new HashMap<String,O>();
	private String defaultLanguage = "en";
	
	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	/**
	 * Changing the default does not move stored values. get() then looks up the new code, which
	 * may have no value and yield null.
	 */
	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}

	public void put(O o) throws LanguageException {
		// put(o) behaves as put(defaultLanguage, o) with the default in force at the time of the
		// call.
		if (translations.containsKey(defaultLanguage)) {
			throw new LanguageException("Translation for default language '"+defaultLanguage+"' already present; value '"+o+"' not accepted");
		}
		translations.put(defaultLanguage, o);
	}
	
	public void put(String language, O o) throws LanguageException {
		if (translations.containsKey(language)) {
			throw new LanguageException("Translation for language '"+language+"' already present; value '"+o+"' not accepted");
		}
		translations.put(language,o);
	}
	
	public O get() {
		return translations.get(defaultLanguage);
	}
	
	public O get(String language) {
		O o = translations.get(language);
		// A stored null also triggers the fallback, since only the looked-up result is tested.
		if (o==null) {
			o = get();
		}
		return o;
	}
	
	public List<String> getLanguages() {
		List<String> list = new ArrayList<String>();
		for(Map.Entry<String,O> entry: translations.entrySet()) {
			String language = entry.getKey();
			list.add(language);
		}
		return list;
	}
}
