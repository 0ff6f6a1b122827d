package app.di;

/**
 * Caches the factory's first result, even null, for every later call.
 */
public class MemoizedProvider<T> implements Provider<T> {

    /**
     * A private sentinel, so that a computed null counts as initialized.
     */
    private static final Object UNINITIALIZED = new Object();

    /**
     * The value held by this provider.  If this field is {@link #UNINITIALIZED}, then its real value
     * hasn't been calculated yet.
     */
    private volatile Object value = UNINITIALIZED;

    /**
     * The underlying factory used to compute this provider's value.  After this provider's value
     * has been initialized, it will be {@code null}.
     */
    private volatile Provider<T> factory;

    public MemoizedProvider(Provider<T> factory) {
        this.factory = factory;
    }

    /**
     * Retrieves the provided value.
     */
    @SuppressWarnings("unchecked") // Cast to T will always be safe.
    @Override
    public T get() {
        Object localValue = value;
        // Create function on first requst.
        if (localValue == UNINITIALIZED) {
            // Use a synchronized block for thread safety.
            synchronized (this) {
                localValue = value;
                // If factory.get() throws, value stays unset and factory is kept, so the next call
                // tries again.
                if (localValue == UNINITIALIZED) {
                    localValue = factory.get();
                    value = localValue;
                    // Garbage collect the factory now that we don't need it anymore.
                    factory = null;
                }
            }
        }
        return (T) localValue;
    }
}
