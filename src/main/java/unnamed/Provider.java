/*
 * Describes one provider's commission: its name, its code, whether the commission is a percentage,
 * and the commission text. It can also hold a list of Slab bands together with a count. Setters
 * fill the fields and getters return them as stored. getValue returns the commission string and
 * hasSlabs returns the slab flag.
 */
package unnamed;

import java.util.List;

public class Provider {

    private String providerName;
    private int providerCode;
    private boolean percent;
    private String commission;
    private boolean slab;
    /**
     * slabCount is set separately from slabs, so nothing here keeps it equal to slabs.size().
     */
    private int slabCount;
    private List<Slab> slabs;

    public String getName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setProviderCode(int providerCode) {
        this.providerCode = providerCode;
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

    public boolean hasSlabs() {
        return slab;
    }

    public void setSlab(boolean slab) {
        this.slab = slab;
    }

    public int getSlabCount() {
        return slabCount;
    }

    public void setSlabCount(int slabCount) {
        this.slabCount = slabCount;
    }

    public List<Slab> getSlabs() {
        return slabs;
    }

    public void setSlabs(List<Slab> slabs) {
        this.slabs = slabs;
    }
}
