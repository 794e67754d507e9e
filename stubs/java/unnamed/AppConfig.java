// Stands in for appcompat-v7's AppCompatDelegate (renamed): the vector-drawable switch, which the framework needs no help with.
package unnamed;

public class AppConfig {

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
