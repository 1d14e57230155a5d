/*
 * Stand-in for the PGPRD staff register, which can't be had here. It answers the two queries
 * that PF sends, from its data file pgprd-data.xml or a document handed in.
 */
package nl.mimevia.pf.standin;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Data: a personen element of persoon elements, each with its anr.
 */
public class PGPRDStandIn extends StandInServer {

	public PGPRDStandIn(Document data) {
		super(data);
	}

	/**
	 * ?type=personen&id=lijst gives every person, ?type=persoon&id=&lt;anr&gt; the one person.
	 */
	@Override
	protected Node answer(String method, String path, Map<String, String> query, Document body) throws Status {
		String type = query.get("type");
		String id = query.get("id");
		if ("personen".equals(type) && "lijst".equals(id)) {
			return data;
		} else if ("persoon".equals(type)) {
			for (Element persoon : children(data.getDocumentElement(), "persoon")) {
				if (text(persoon, "anr").equals(id)) {
					return persoon;
				}
			}
			throw new Status(404, "Persoon met anr '" + id + "' niet gevonden");
		}
		throw new Status(400, "Gebruik type=personen&id=lijst of type=persoon&id=<anr>");
	}
}
