/*
 * Names a dependency by its class, whose fully qualified name is its text form, as cycle messages
 * show.
 */
package app.di;

public final class Dependency<T> {

    private final Class<T> type;

    public Dependency(Class<T> type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type.getName();
    }
}
