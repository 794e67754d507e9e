/*
 * Holds the remittance details parsed from a status reply: beneficiary name, account number, IFSC,
 * bank, branch, address, state, city and a message. Setters store values exactly as given, with no
 * checks.
 */
package unnamed;

public class RemittanceDetail extends BaseRequest {
    /**
     * Every field starts as "", so a section the reply omits reads as an empty string rather than
     * null. Passing null to a setter still stores null.
     */
    private String beneficiaryName = "", accountNo = "", ifsc = "", bankName = "", branchName = "", address = "", state = "", city = "", message = "";

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public void setBeneficiaryName(String beneficiaryName) {
        this.beneficiaryName = beneficiaryName;
    }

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

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
