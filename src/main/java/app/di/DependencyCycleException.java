/*
 * Exception signalling a dependency cycle; its message lists the cycle's dependencies in order
 * using Arrays.toString.
 */
package app.di;

import java.util.Arrays;
import java.util.List;

public class DependencyCycleException extends DiException {

    private final List<Dependency<?>> cycle;

    public DependencyCycleException(List<Dependency<?>> cycle) {
        super("Dependency cycle detected: " + Arrays.toString(cycle.toArray()));
        this.cycle = cycle;
    }
}
