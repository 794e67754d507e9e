/*
 * Holds a provider code and a payment mode string. getProviderCode returns id, while getName,
 * getLabel and getCode all return the same paymentMode value.
 */
package unnamed;

public class OperatorRecord {

    private String id;
    private String paymentMode;

    public String getProviderCode() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return paymentMode;
    }

    public String getLabel() {
        return paymentMode;
    }

    public String getCode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }
}
