/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package app.di;

public class DiException extends RuntimeException {

    public DiException(String message) {
        super(message);
    }
}
