/*
 * Takes an event for delivery to the subscribers of its type.
 */
package app.di;

public interface EventPoster {

    void post(Event<?> event);
}
