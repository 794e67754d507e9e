/*
 * Holds one bank account entry as text: id, bank name, account holder name, account number, branch
 * and IFSC. Several accessors are aliases for the same field, so code asking for a value, name,
 * label or code gets the id or the bank name.
 */
package unnamed;

public class Bank {

    private String id;
    private String bankName;
    private String accountName;
    private String accountNumber;
    private String branchName;
    private String ifsc;

    public String getId() {
        return id;
    }

    /**
     * getValue returns the same id as getId.
     */
    public String getValue() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    /**
     * getName, getLabel and getCode all return bankName, the same as getBankName. setName writes
     * that field too, exactly as setBankName does.
     */
    public String getName() {
        return bankName;
    }

    public String getLabel() {
        return bankName;
    }

    public String getCode() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }
}
