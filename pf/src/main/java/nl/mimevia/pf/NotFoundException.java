/*
 * An IOException subclass with only a message; PureWSDAOImpl throws it when a person or
 * organisation lookup finds nothing.
 */
package nl.mimevia.pf;

import java.io.IOException;

public class NotFoundException extends IOException {
  private static final long serialVersionUID = -9020779614019522177L;

  public NotFoundException(String message) {
    super(message);
  }
}
