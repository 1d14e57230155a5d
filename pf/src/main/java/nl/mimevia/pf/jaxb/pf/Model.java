package nl.mimevia.pf.jaxb.pf;

import java.util.HashMap;

/**
 * A container for key-value pairs
 */
public class Model extends HashMap<String, Object> {
  // ---------------------------------------------------------------------------------- serialVersionUID
  private static final long serialVersionUID = 2894339765965621755L;
}
