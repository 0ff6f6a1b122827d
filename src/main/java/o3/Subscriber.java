package o3;

public interface Subscriber<T> {

    void onEvent(Event<T> event);
}
