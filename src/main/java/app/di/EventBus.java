/*
 * Routes events to subscribers by exact event type and runs each delivery on the executor chosen
 * when subscribing. Events posted before dispatchQueued are held in a queue. That call replays
 * them in order and switches the bus to immediate delivery from then on. Subscribing and the queue
 * check take the bus lock, while deliveries are handed to executors outside it.
 */
package app.di;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements EventRegistry, EventPoster {

    private final Executor executor;
    /**
     * Maps each event type to its subscribers and their executors; the inner concurrent maps let
     * post iterate while subscribe adds entries.
     */
    private final Map<Class<?>, ConcurrentHashMap<Subscriber<Object>, Executor>> subscribers =
            new HashMap<>();

    /**
     * Non-null until dispatchQueued runs; once it is null, post delivers at once instead of
     * queueing.
     */
    private Queue<Event<?>> queue = new ArrayDeque<>();

    EventBus(Executor executor) {
        this.executor = executor;
    }

    private synchronized Set<Map.Entry<Subscriber<Object>, Executor>> getSubscribers(Event<?> event) {
        // Exact lookup by getType, so a subscriber registered for a supertype receives nothing.
        Map<Subscriber<Object>, Executor> matches = subscribers.get(event.getType());
        if (matches == null) {
            return Collections.emptySet();
        }

        return matches.entrySet();
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Map.Entry entry, Event event) {
        ((Subscriber) entry.getKey()).onEvent(event);
    }

    @Override
    public synchronized <T> void subscribe(
            Class<T> type, Executor executor, Subscriber<? super T> subscriber) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(executor);
        if (!subscribers.containsKey(type)) {
            subscribers.put(type, new ConcurrentHashMap<>());
        }
        // Registering the same subscriber again for a type replaces its executor rather than
        // adding a second delivery.
        subscribers.get(type).put((Subscriber) subscriber, executor);
    }

    @Override
    public <T> void subscribe(Class<T> type, Subscriber<? super T> subscriber) {
        subscribe(type, executor, subscriber);
    }

    // Delivers the events queued before this method was called; later events are delivered immediately.
    void dispatchQueued() {
        Collection<Event<?>> prevQueue;
        synchronized (this) {
            if (queue != null) {
                prevQueue = queue;
                queue = null;
            } else {
                prevQueue = null;
            }
        }

        if (prevQueue != null) {
            for (Event<?> event : prevQueue) {
                // The queue is now null, so each replayed event goes straight to subscribers; a
                // second dispatchQueued call finds null and does nothing.
                post(event);
            }
        }
    }

    public void post(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (queue != null) {
                queue.add(event);
                return;
            }
        }

        for (final Map.Entry<Subscriber<Object>, Executor> subscription : getSubscribers(event)) {
            subscription.getValue().execute(() -> deliver(subscription, event));
        }
    }
}
