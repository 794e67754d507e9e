/*
 * Represents one saved beneficiary, filled by BeneficiaryFetcher from the acnickname, benecode,
 * acnumber, acifsc, actype and bankname keys.
 */
package unnamed;

public class SpBeneficiaryItem extends BaseRequest {
    /**
     * All six fields are null until set and keep strings exactly as given.
     */
    private String nickname, beneficiaryCode, accountNumber, accountType, ifscCode, bankName;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public void setBeneficiaryCode(String beneficiaryCode) {
        this.beneficiaryCode = beneficiaryCode;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
