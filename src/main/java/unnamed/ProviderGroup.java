/*
 * Groups Provider objects under one provider type, with an icon string and a stored count. getName
 * returns providerType.
 */
package unnamed;

import java.util.List;

public class ProviderGroup {

    private String providerType;
    private String icon;
    /**
     * providersCount is set on its own and is never derived from the length of providers.
     */
    private int providersCount;
    private List<Provider> providers;

    public String getName() {
        return providerType;
    }

    public void setProviderType(String providerType) {
        this.providerType = providerType;
    }

    /**
     * Returns the icon string, not a number.
     */
    public String getSize() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCount() {
        return providersCount;
    }

    public void setProvidersCount(int providersCount) {
        this.providersCount = providersCount;
    }

    public List<Provider> getProviders() {
        return providers;
    }

    public void setProviders(List<Provider> providers) {
        this.providers = providers;
    }
}
