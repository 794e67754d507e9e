/*
 * Holds one operator's settings as text: provider code, name, logo URL, SMS code, enabled flag,
 * type, an account label, and a show flag, label and input type for each of two extra fields. Each
 * value has one setter but may have several getters under different names, and all of those
 * getters read the same field.
 */
package unnamed;

public class OperatorInfo {

    private String providerCode;
    private String providerName;
    private String logoUrl;
    private String smsCode;
    private String enabled;
    private String providerType;
    private String mnLabel;
    private String showField1;
    private String field1Label;
    private String field1Type;
    private String showField2;
    private String field2Label;
    private String field2Type;

    /**
     * getCode, getOperatorCode and getMappedCode all return providerCode unchanged.
     */
    public String getCode() {
        return providerCode;
    }

    public String getOperatorCode() {
        return providerCode;
    }

    public String getMappedCode() {
        return providerCode;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }

    public String getName() {
        return providerName;
    }

    public String getOperatorName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    /**
     * getIcon, getImage and getOperatorImage all return the same logoUrl.
     */
    public String getIcon() {
        return logoUrl;
    }

    public String getImage() {
        return logoUrl;
    }

    public String getOperatorImage() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * smsCode has a setter but no getter, so it is never read through this class.
     */
    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    /**
     * The enabled flag is kept as text and returned unchanged by getEnabled, getIsEnabled,
     * getStatus and getActive.
     */
    public String getEnabled() {
        return enabled;
    }

    public String getIsEnabled() {
        return enabled;
    }

    public String getStatus() {
        return enabled;
    }

    public String getActive() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    /**
     * getType, getCategory and getServiceType all return providerType.
     */
    public String getType() {
        return providerType;
    }

    public String getCategory() {
        return providerType;
    }

    public String getServiceType() {
        return providerType;
    }

    public void setProviderType(String providerType) {
        this.providerType = providerType;
    }

    /**
     * getAccountLabel returns mnLabel, written through setMnLabel.
     */
    public String getAccountLabel() {
        return mnLabel;
    }

    public void setMnLabel(String mnLabel) {
        this.mnLabel = mnLabel;
    }

    /**
     * Getter names use One where the fields and setters use 1. getFieldOneEnabled returns
     * showField1, a show flag kept as text rather than a boolean.
     */
    public String getFieldOneEnabled() {
        return showField1;
    }

    public void setShowField1(String showField1) {
        this.showField1 = showField1;
    }

    public String getFieldOneLabel() {
        return field1Label;
    }

    public void setField1Label(String field1Label) {
        this.field1Label = field1Label;
    }

    public String getFieldOneType() {
        return field1Type;
    }

    public void setField1Type(String field1Type) {
        this.field1Type = field1Type;
    }

    /**
     * Field two follows the same naming: getFieldTwoEnabled, getFieldTwoLabel and getFieldTwoType
     * return showField2, field2Label and field2Type.
     */
    public String getFieldTwoEnabled() {
        return showField2;
    }

    public void setShowField2(String showField2) {
        this.showField2 = showField2;
    }

    public String getFieldTwoLabel() {
        return field2Label;
    }

    public void setField2Label(String field2Label) {
        this.field2Label = field2Label;
    }

    public String getFieldTwoType() {
        return field2Type;
    }

    public void setField2Type(String field2Type) {
        this.field2Type = field2Type;
    }
}
