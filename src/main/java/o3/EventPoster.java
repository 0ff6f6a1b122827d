package o3;

public interface EventPoster {

    void post(Event<?> event);
}
