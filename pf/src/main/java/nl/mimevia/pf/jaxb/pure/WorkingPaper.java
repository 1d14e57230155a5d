/*
 * Maps a workingPaper element to a Publication with no fields of its own.
 */
package nl.mimevia.pf.jaxb.pure;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WorkingPaper extends Publication {}
