/*
 * Holds one option tied to a provider code, with a name and a value. getCode and getOptionName
 * both return the name, and getTranslatedCode and getValue both return the value.
 */
package unnamed;

public class Field1Option {

    private String providerCode;
    private String name;
    private String value;

    public String getOperatorCode() {
        return providerCode;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }

    public String getCode() {
        return name;
    }

    public String getOptionName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTranslatedCode() {
        return value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
