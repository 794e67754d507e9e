/*
 * Holds one transfer record as strings: account number, IFSC, bank, opTxn, status, amount,
 * timestamp, tranId and ipayId. Setters fill the fields and getters return them unchanged.
 */
package unnamed;

public class TransactionItem {

    private String accountNo;
    private String ifsc;
    private String bank;
    private String opTxn;
    private String status;
    /**
     * amount and timestamp are kept as received text. Nothing here parses them, compares them or
     * formats them.
     */
    private String amount;
    private String timestamp;
    private String tranId;
    private String ipayId;

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setOpTxn(String opTxn) {
        this.opTxn = opTxn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Returns the stored text as is, so its format depends entirely on what setTimestamp was
     * given.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns tranId, which is held apart from opTxn and ipayId.
     */
    public String getTranId() {
        return tranId;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public void setIpayId(String ipayId) {
        this.ipayId = ipayId;
    }
}
