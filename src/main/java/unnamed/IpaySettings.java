/*
 * Holds IPay amount settings as text: a name returned as the title, minimum and maximum amounts, a
 * display message and a validation message. The fields start as empty strings and "0", so the
 * getters return those instead of null until the setters run.
 */
package unnamed;

public class IpaySettings extends BaseRequest {

    private String name = "", minAmount = "0", maxAmount = "0", displayMessage = "", validationMessage = "";

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    /**
     * The minimum-amount and maximum-amount messages both return the same validationMessage.
     */
    public String getMinAmountMessage() {
        return validationMessage;
    }

    public String getMaxAmountMessage() {
        return validationMessage;
    }

    public void setValidationMessage(String validationMessage) {
        this.validationMessage = validationMessage;
    }
}
