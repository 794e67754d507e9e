/*
 * Holds one history row as text: summary, deduction, balance, status, timestamp, two refund flags
 * and a transaction id. It derives the label of the row's refund button from the two flags.
 * Several setters come in pairs that write the same field, such as setTranid and setTranId.
 */
package unnamed;

public class HistoryItem {

    private String summary;
    private String deduction;
    private String balance;
    private String status;
    private String timestamp;
    private String isRefundRequest;
    private String isRefundProcessed;
    private String tranid;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDeduction() {
        return deduction;
    }

    public void setDeduction(String deduction) {
        this.deduction = deduction;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * getDateTime returns the timestamp field.
     */
    public String getDateTime() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The refund flags have setters only; they are read only through getRefundAction.
     */
    public void setIsRefundRequest(String isRefundRequest) {
        this.isRefundRequest = isRefundRequest;
    }

    public void setRefundRequest(String isRefundRequest) {
        this.isRefundRequest = isRefundRequest;
    }

    public void setIsRefundProcessed(String isRefundProcessed) {
        this.isRefundProcessed = isRefundProcessed;
    }

    public void setRefundProcessed(String isRefundProcessed) {
        this.isRefundProcessed = isRefundProcessed;
    }

    public String getTransactionId() {
        return tranid;
    }

    public void setTranid(String tranid) {
        this.tranid = tranid;
    }

    public void setTranId(String tranid) {
        this.tranid = tranid;
    }

    // label of the row's refund button, from the two refund flags
    public String getRefundAction() {
        // The processed flag is checked first, so a row with both flags true reads Refunded. Only
        // the exact text true counts, so null, TRUE or 1 fall through. For example,
        // isRefundRequest "true" with isRefundProcessed null gives Complained, and both null gives
        // Complain.
        if ("true".equals(isRefundProcessed)) {
            return "Refunded";
        } else if ("true".equals(isRefundRequest)) {
            return "Complained";
        }
        return "Complain";
    }
}
