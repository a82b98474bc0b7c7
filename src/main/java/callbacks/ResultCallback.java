package callbacks;

/**
 * Receives the answer of a background request, or null when it failed.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
