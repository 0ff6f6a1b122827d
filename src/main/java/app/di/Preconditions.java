/*
 * Returns its argument unchanged, and throws a NullPointerException with no message when the
 * argument is null.
 */
package app.di;

final class Preconditions {

    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
