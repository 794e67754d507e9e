/*
 * Callback contract passing a request code, request id and status string.
 */
package unnamed;

public interface ActionCallback {
    void onAction(int requestCode, String requestId, String addStatus);
}
