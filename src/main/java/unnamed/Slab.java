/*
 * One commission band of a Provider: a min–max range, whether the commission is a percentage, and
 * the commission text. getStart returns min and getEnd returns max.
 */
package unnamed;

public class Slab {

    /**
     * No check here keeps min at or below max, and nothing decides whether the ends are inclusive.
     */
    private int min;
    private int max;
    private boolean percent;
    private String commission;

    public int getStart() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getEnd() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public boolean isPercent() {
        return percent;
    }

    public void setPercent(boolean percent) {
        this.percent = percent;
    }

    public String getValue() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }
}
