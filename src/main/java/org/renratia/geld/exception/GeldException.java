/*
 * Unchecked exception for the application's failures, such as the importer's I/O and parse errors,
 * carrying a message, a cause or both.
 */
package org.renratia.geld.exception;

public class GeldException extends RuntimeException {
    public GeldException(final String message) {
        super(message);
    }

    public GeldException(final Throwable cause) {
        super(cause);
    }

    public GeldException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
