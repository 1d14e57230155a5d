/*
 * Root result element of the encoded response. The converting constructor copies the total count
 * and the requested window, then turns each Publication in the result into an encoded entry.
 */
package nl.mimevia.pf.jaxb.pf;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import nl.mimevia.pf.jaxb.pure.Publication;
import nl.mimevia.pf.jaxb.pure.Result;
import nl.mimevia.pf.jaxb.pure.ResultItem;

@XmlRootElement(name = "result", namespace = "http://www.tilburguniversity.edu/namespaces/purefacade")
public class RestResultEncoded {
	@XmlElement(namespace = "http://www.tilburguniversity.edu/namespaces/purefacade")
	public RestPublicationsEncoded publications = new RestPublicationsEncoded();

	public RestResultEncoded() {
		super();
	}

	public RestResultEncoded(Result result, int offset, int size) {
		this();
		publications.count = result.count;
		publications.offset = offset;
		publications.size = size;

		// Indexes start at offset+1 and rise only for Publication items, so offset 20 with three
		// publications gives 21, 22 and 23.
		int i = offset;
		for (ResultItem ri : result.resultItems) {
			if (ri instanceof Publication) {
				Publication publication = (Publication) ri;
				i++;
				RestPublicationEncoded restPublication = publication.toRestPublicationEncoded(i);
				publications.list.add(restPublication);
			}
		}
	}
}
