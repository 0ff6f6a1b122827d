package app.di;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Providers are held until the first get(), then turned into values. Providers added after that
 * are resolved at once.
 */
class SetProvider<T> implements Provider<Set<T>> {

    // Elements are added via providers initially until someone requires the value of this set.
    // At that point, the providers are consumed to populate the elements set.
    private volatile Set<Provider<T>> pending;
    private volatile Set<T> resolved = null;

    SetProvider(Collection<Provider<T>> initial) {
        // Set-backed, so adding the same provider twice still yields a single element. Equal
        // values produced by different providers also collapse to one.
        pending = Collections.newSetFromMap(new ConcurrentHashMap<>());
        pending.addAll(initial);
    }

    @SuppressWarnings("unchecked")
    static SetProvider<?> of(Collection<Provider<?>> initial) {
        // Unchecked raw cast. The elements are copied into the new pending set.
        return new SetProvider((Set) initial);
    }

    private synchronized void resolveAll() {
        // Filled before it is published, so no other thread sees a partly resolved set.
        Set<T> elements = Collections.newSetFromMap(new ConcurrentHashMap<>());
        for (Provider<T> provider : pending) {
            elements.add(provider.get());
        }
        resolved = elements;

        // Everything has been resolved, so dispose of the providers.
        pending = null;
    }

    synchronized void addProvider(Provider<T> provider) {
        if (resolved == null) {
            pending.add(provider);
        } else {
            resolved.add(provider.get());
        }
    }

    @Override
    public Set<T> get() {
        if (resolved == null) {
            // Resolve the set.
            synchronized (this) {
                if (resolved == null) {
                    resolveAll();
                }
            }
        }

        // The view is read-only, but it still shows values added later through addProvider.
        return Collections.unmodifiableSet(resolved);
    }
}
