/*
 * Collects the values for a transfer request as strings, stored without checks.
 */
package unnamed;

public class TransferParams extends BaseRequest {
    /**
     * Defaults: mode "IMPS", amount and limit "0", and an empty reference ID and remarks.
     */
    private String paymentMode = "IMPS", amount = "0", limit = "0", referenceId = "", remarks = "";

    public String getReferenceId() {
        return referenceId;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
