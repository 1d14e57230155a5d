/*
 * Stand-in for the Pure research-information web service (its XML API under ws/api/521), which
 * can't be had here. It answers the requests that PF sends, computed from its data file
 * pure-data.xml or a document handed in.
 */
package nl.mimevia.pf.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Data: a pure element with the lists organisationalUnits, publishers, persons, researchOutputs
 * and projects. Persons, units and publishers have a uuid and an externalId; a unit names its
 * parent units, a research output its units, its publisher and its persons.
 */
public class PureStandIn extends StandInServer {

	private final String apiKey;

	public PureStandIn(Document data, String apiKey) {
		super(data);
		this.apiKey = apiKey;
	}

	@Override
	protected Node answer(String method, String path, Map<String, String> query, Document body) throws Status {
		if (!apiKey.equals(query.get("apiKey"))) {
			throw new Status(401, "Wrong or missing apiKey");
		}
		String[] parts = path.split("/");
		boolean byUuid = "uuid".equals(query.get("idClassification"));
		if ("GET".equals(method)) {
			if (path.equals("persons/active")) {
				return result(searchPersons(query.get("q")), 0, number(query.get("size"), 10));
			} else if (parts[0].equals("persons") && parts.length == 2) {
				return find("persons", parts[1], byUuid);
			} else if (parts[0].equals("persons") && parts.length >= 3 && parts[2].equals("research-outputs")) {
				String uuid = find("persons", parts[1], byUuid).getAttribute("uuid");
				boolean highlighted = parts.length == 4 && parts[3].equals("highlighted");
				List<Element> list = new ArrayList<Element>();
				for (Element output : children(list("researchOutputs"), null)) {
					if (hasPerson(output, uuid) && (!highlighted || "true".equals(text(output, "highlighted")))) {
						list.add(output);
					}
				}
				return result(newestFirst(list), 0, number(query.get("size"), 10));
			} else if (parts[0].equals("organisational-units") && parts.length == 2) {
				return find("organisationalUnits", parts[1], byUuid);
			} else if (parts[0].equals("research-outputs") && parts.length == 2) {
				return find("researchOutputs", parts[1], byUuid);
			}
		} else if ("POST".equals(method)) {
			Element q = body.getDocumentElement();
			if (path.equals("research-outputs")) {
				return queryResearchOutputs(q);
			} else if (path.equals("projects")) {
				return queryProjects(q);
			} else if (path.equals("publishers")) {
				return queryPublishers(q);
			}
		}
		throw new Status(404, "No such resource: " + method + " " + path);
	}

	/**
	 * Persons whose names or e-mail addresses hold the query, ignoring case.
	 */
	private List<Element> searchPersons(String q) {
		List<Element> list = new ArrayList<Element>();
		for (Element person : children(list("persons"), null)) {
			String searched = (text(person, "firstName") + " " + text(person, "lastName") + " " + texts(person, "email")).toLowerCase();
			if (q == null || searched.contains(q.toLowerCase())) {
				list.add(person);
			}
		}
		return list;
	}

	/**
	 * Both query forms: typeUri at any depth, published dates of which the year counts, and
	 * optionally units (with their sub-units to hierarchyDepth) or publishers.
	 */
	private Node queryResearchOutputs(Element q) {
		List<String> typeUris = texts(q, "typeUri");
		String after = text(q, "publishedAfterDate");
		String before = text(q, "publishedBeforeDate");
		Set<String> units = units(child(q, "forOrganisationalUnits"));
		Element forPublishers = child(q, "forPublishers");
		List<Element> list = new ArrayList<Element>();
		for (Element output : children(list("researchOutputs"), null)) {
			Element type = child(output, "type");
			int year = number(text(output, "year"), 0);
			if ((typeUris.isEmpty() || (type != null && typeUris.contains(type.getAttribute("uri"))))
					&& (after == null || year >= number(after.substring(0, 4), 0))
					&& (before == null || year <= number(before.substring(0, 4), 0))
					&& (units == null || intersects(units, uuids(child(output, "organisationalUnits"), "organisationalUnit")))
					&& (forPublishers == null || intersects(new HashSet<String>(texts(forPublishers, "uuid")), uuids(output, "publisher")))) {
				list.add(output);
			}
		}
		if (texts(q, "ordering").contains("-publicationYearAndAuthor")) {
			list = newestFirst(list);
		}
		return result(list, number(text(q, "offset"), 0), number(text(q, "size"), 10));
	}

	/**
	 * Projects of the units and their sub-units, of the asked status, the latest start first.
	 */
	private Node queryProjects(Element q) {
		Set<String> units = units(child(q, "forOrganisationalUnits"));
		String status = text(q, "projectStatus");
		List<Element> list = new ArrayList<Element>();
		for (Element project : children(list("projects"), null)) {
			if ((units == null || intersects(units, uuids(child(project, "organisationalUnits"), "organisationalUnit")))
					&& (status == null || status.equals(text(project, "status")))) {
				list.add(project);
			}
		}
		if (texts(q, "ordering").contains("-startDate")) {
			Collections.sort(list, new Comparator<Element>() {
				public int compare(Element a, Element b) {
					return text(b, "startDate").compareTo(text(a, "startDate"));
				}
			});
		}
		return result(list, 0, number(text(q, "size"), 10));
	}

	private Node queryPublishers(Element q) {
		List<String> names = texts(q, "name");
		List<Element> list = new ArrayList<Element>();
		for (Element publisher : children(list("publishers"), null)) {
			for (String name : names) {
				if (name.equalsIgnoreCase(text(publisher, "name"))) {
					list.add(publisher);
					break;
				}
			}
		}
		return result(list, 0, number(text(q, "size"), 10));
	}

	/**
	 * The asked units and, to hierarchyDepth levels, their sub-units; null when none are asked.
	 */
	private Set<String> units(Element forUnits) {
		if (forUnits == null) {
			return null;
		}
		Set<String> units = new HashSet<String>(texts(forUnits, "uuid"));
		int depth = number(text(forUnits, "hierarchyDepth"), 0);
		for (int level = 0; level < depth; level++) {
			for (Element unit : children(list("organisationalUnits"), null)) {
				if (intersects(units, uuids(child(unit, "parents"), "parent"))) {
					units.add(unit.getAttribute("uuid"));
				}
			}
		}
		return units;
	}

	private Element list(String name) {
		return child(data.getDocumentElement(), name);
	}

	/**
	 * The item of that list with that uuid, or else with that externalId.
	 */
	private Element find(String listName, String id, boolean byUuid) throws Status {
		for (Element item : children(list(listName), null)) {
			if (id.equals(item.getAttribute(byUuid ? "uuid" : "externalId"))) {
				return item;
			}
		}
		throw new Status(404, "Not found: " + listName + " " + id);
	}

	private static boolean hasPerson(Element output, String uuid) {
		for (Element association : children(child(output, "personAssociations"), "personAssociation")) {
			if (uuids(association, "person").contains(uuid)) {
				return true;
			}
		}
		return false;
	}

	private static Set<String> uuids(Element parent, String tag) {
		Set<String> uuids = new HashSet<String>();
		for (Element e : children(parent, tag)) {
			uuids.add(e.getAttribute("uuid"));
		}
		return uuids;
	}

	private static boolean intersects(Set<String> a, Set<String> b) {
		for (String s : b) {
			if (a.contains(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The latest publication year first; within a year the data's order stays.
	 */
	private static List<Element> newestFirst(List<Element> list) {
		List<Element> sorted = new ArrayList<Element>(list);
		Collections.sort(sorted, new Comparator<Element>() {
			public int compare(Element a, Element b) {
				return number(text(b, "year"), 0) - number(text(a, "year"), 0);
			}
		});
		return sorted;
	}

	private static int number(String s, int defaultValue) {
		return (s == null) ? defaultValue : Integer.parseInt(s.trim());
	}

	/**
	 * A result with the number of matches in count, and the page of them from offset.
	 */
	private static Document result(List<Element> matches, int offset, int size) {
		Document doc = newDocument();
		Element result = doc.createElement("result");
		doc.appendChild(result);
		Element count = doc.createElement("count");
		count.setTextContent(Integer.toString(matches.size()));
		result.appendChild(count);
		for (int i = offset; i < Math.min(matches.size(), offset + size); i++) {
			result.appendChild(doc.importNode(matches.get(i), true));
		}
		return doc;
	}

	private static Document newDocument() {
		try {
			return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
