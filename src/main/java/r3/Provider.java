package r3;

public interface Provider<T> {

    T get();
}
