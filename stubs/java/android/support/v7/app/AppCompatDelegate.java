// Stands in for appcompat-v7's AppCompatDelegate: the vector-drawable switch, which the framework needs no help with.
package android.support.v7.app;

public class AppCompatDelegate {

    /**
     * Does nothing here; appcompat records this flag.
     */
    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
