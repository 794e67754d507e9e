/*
 * Mutable holder for one payment request row, with every field a string filled by its setter. It
 * holds the request id, the user, the payment mode, the time, the type, the amount and the bank
 * account details.
 */
package unnamed;

public class RequestItem {

    private String prid;
    private String username;
    private String name;
    private String paymentMode;
    private String paymentModeId;
    private String timestamp;
    private String type;
    /**
     * The amount is kept as received text; nothing here parses it or checks its range.
     */
    private String amt;
    private String bankId;
    private String bank;
    private String accountNumber;

    /**
     * Returns prid.
     */
    public String getId() {
        return prid;
    }

    public void setPrid(String prid) {
        this.prid = prid;
    }

    public String getUserName() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getPaymentModeId() {
        return paymentModeId;
    }

    public void setPaymentModeId(String paymentModeId) {
        this.paymentModeId = paymentModeId;
    }

    /**
     * Returns the stored timestamp string, in whatever format the setter was given.
     */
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

    /**
     * Returns amt.
     */
    public String getAmount() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    /**
     * getBank returns the bank name text, and the bank id is held separately in bankId.
     */
    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    /**
     * The account number is a string, so leading zeros survive.
     */
    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}
