/*
 * Callback with one onUpdate method that takes three strings.
 */
package unnamed;

public interface ErrorHandler {
    void onUpdate(String a, String b, String c);
}
