/*
 * Holds one recharge history record as strings: provider, mobile number, amount, operator
 * transaction id, status, time, refund fields, request id and transaction id. Setters fill the
 * fields and the getters return them unchanged.
 */
package unnamed;

public class TransactionItem2 {

    private String providerName;
    private String mobileNumber;
    private String amount;
    private String opTranId;
    private String status;
    private String timestamp;
    private String refundRequest;
    private String refundProcessed;
    private String requestId;
    private String transactionId;

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    /**
     * Returns the amount field.
     */
    public String getRechargeAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Returns opTranId, the value given to setOpTranId.
     */
    public String getOpTransId() {
        return opTranId;
    }

    public void setOpTranId(String opTranId) {
        this.opTranId = opTranId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns timestamp as the stored string, with no date formatting.
     */
    public String getTime() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setRefundRequest(String refundRequest) {
        this.refundRequest = refundRequest;
    }

    public void setRefundProcessed(String refundProcessed) {
        this.refundProcessed = refundProcessed;
    }

    /**
     * The request id is held apart from transactionId and opTranId; the three are never linked
     * here.
     */
    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Returns transactionId.
     */
    public String getTransId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
