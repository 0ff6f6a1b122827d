/*
 * Receives each event that is posted under the type it subscribed to.
 */
package app.di;

public interface Subscriber<T> {

    void onEvent(Event<T> event);
}
