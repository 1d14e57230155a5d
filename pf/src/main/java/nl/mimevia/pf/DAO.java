/*
 * Lookups against a publication source: a person's UUID by mail name, and publication results by
 * series or by person.
 */
package nl.mimevia.pf;

import java.util.UUID;

import nl.mimevia.pf.jaxb.pure.Result;

public interface DAO {

	UUID getPersonUUID(String mailName);

	Result getPublicationsSeries(String series, String documentType, int publicationYear);

	Result getPublicationsPerson(String personId, int windowSize);

}
