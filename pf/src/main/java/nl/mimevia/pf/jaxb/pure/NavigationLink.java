/*
 * Declares no fields, methods or JAXB annotations, so nothing here is mapped.
 */
package nl.mimevia.pf.jaxb.pure;

public class NavigationLink {
}
