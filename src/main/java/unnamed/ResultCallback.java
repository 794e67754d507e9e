/*
 * Receives a request's result as a code string and a message string.
 */
package unnamed;

public interface ResultCallback {
    void onResult(String code, String message);
}
