/*
 * Pairs a value with its display label; both are fixed in the constructor and read through
 * getters.
 */
package unnamed;

public class SpinnerOption {

    private String value;
    private String label;

    public SpinnerOption(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
