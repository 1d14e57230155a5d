/*
 * An IOException subclass that carries only a message, used to signal a rejected request.
 */
package nl.mimevia.pf;

import java.io.IOException;

public class BadRequestException extends IOException {
  private static final long serialVersionUID = -9020779614019522177L;

  public BadRequestException(String message) {
    super(message);
  }
}
