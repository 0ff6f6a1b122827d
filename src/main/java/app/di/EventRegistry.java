/*
 * Registers a subscriber for one event type, either with an executor of its own for delivery or
 * without one.
 */
package app.di;

import java.util.concurrent.Executor;

public interface EventRegistry {

    <T> void subscribe(Class<T> type, Executor executor, Subscriber<? super T> subscriber);

    <T> void subscribe(Class<T> type, Subscriber<? super T> subscriber);
}
