/*
 * Mutable holder for one payment record, with every field kept as a string and filled through
 * setters. The getters return values unchanged: getId reads prId and getTime reads timestamp.
 */
package unnamed;

public class PaymentItem {

    /**
     * Amounts and timestamps are plain text, so this class does no parsing, range check or date
     * handling.
     */
    private String prId;
    private String amount;
    private String paymentMode;
    private String paymentModeId;
    private String paymentInfo;
    private String timestamp;
    private String type;
    private String status;

    public String getId() {
        return prId;
    }

    public void setPrId(String prId) {
        this.prId = prId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPaymentModeId(String paymentModeId) {
        this.paymentModeId = paymentModeId;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public String getTime() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
