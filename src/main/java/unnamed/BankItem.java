/*
 * Holds a bank's name and IFSC as BankDetailsRequest fills them; getName returns the same name as
 * getBankName.
 */
package unnamed;

public class BankItem {

    private String bankName;
    private String ifsc;

    public String getBankName() {
        return bankName;
    }

    public String getName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }
}
