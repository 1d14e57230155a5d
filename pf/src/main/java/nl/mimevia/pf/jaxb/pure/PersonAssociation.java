/*
 * Pairs a name with a role; getAuthorsEditors keeps the entries whose role value is Author or
 * Editor.
 */
package nl.mimevia.pf.jaxb.pure;

import javax.xml.bind.annotation.XmlElement;

public class PersonAssociation {
	@XmlElement
	public Name name;
	@XmlElement
	public Type personRole;

	public PersonAssociation() {
		super();
	}

	public PersonAssociation(Name name, Type personRole) {
		super();
		this.name = name;
		this.personRole = personRole;
	}

}
