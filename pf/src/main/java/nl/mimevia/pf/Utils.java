/*
 * Static helpers shared across the package: filtering request parameter values, adding the
 * configured API key to a Request, building an Unmarshaller for Result, and logging exceptions.
 */
package nl.mimevia.pf;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import nl.mimevia.pf.jaxb.pure.Result;

import org.apache.log4j.Logger;
import org.mokolo.commons.io.rrr.Request;

public class Utils {

	private static final Logger log = Logger.getLogger(Utils.class);

	public static String filterParameterValue(String value) {
		// Keeps only letters, digits, space, underscore, hyphen, dot and slash; for example,
		// "a<b>/c" gives "ab/c".
		return value.replaceAll("[^a-zA-Z0-9 _\\-\\./]", "");
	}

	/**
	 * Adds the configured pure.api-key as query parameter apiKey, which the Pure web service asks
	 * of every request.
	 */
	public static void addApiKey(Request request) {
		request.addQueryParameter("apiKey", Configuration.getConfiguration().getString("pure.api-key"));
	}

	public static Unmarshaller getResultUnmarshaller() throws JAXBException {
		// Builds a new JAXBContext on every call, unlike the single context that PureWSDAO keeps.
		JAXBContext jaxbContext = JAXBContext.newInstance(Result.class);
		return jaxbContext.createUnmarshaller();
	}

	public static void handleException(Exception e) {
		// Logs the class and message, then prints the stack trace to standard error.
		log.error(e.getClass().getName() + " occurred. Msg = " + e.getMessage());
		e.printStackTrace();		
	}

}
