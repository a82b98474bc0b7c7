/*
 * Receives one yes-or-no result as a boxed Boolean.
 */
package callbacks;

public interface BooleanCallback {
    void onResult(Boolean result);
}
