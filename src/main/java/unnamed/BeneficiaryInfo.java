package unnamed;

public class BeneficiaryInfo {
    @JsonField
    @JsonKey(value = "Name") private String name;
    @JsonField
    @JsonKey(value = "BankName") private String bankName;
    @JsonField
    @JsonKey(value = "BankBranch") private String bankBranch;
    @JsonField
    @JsonKey(value = "BankCity") private String bankCity;
    @JsonField
    @JsonKey(value = "BankIfscode") private String ifscCode;
    @JsonField
    @JsonKey(value = "BankAccountNumber") private String accountNumber;
    @JsonField
    @JsonKey(value = "BeneficiaryType") private String beneficiaryType;
    @JsonField
    @JsonKey(value = "BeneficiaryCode") private String beneficiaryCode;
    @JsonField
    @JsonKey(value = "Status") private String status;
    @JsonField
    @JsonKey(value = "OrgTransRefNum") private String orgTransRefNum;
    @JsonField
    @JsonKey(value = "OrgAckNo") private String orgAckNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setBankCity(String bankCity) {
        this.bankCity = bankCity;
    }

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public String getStatus() {
        return status;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getOrgTransRefNum() {
        return orgTransRefNum;
    }

    public void setBeneficiaryType(String beneficiaryType) {
        this.beneficiaryType = beneficiaryType;
    }

    public String getOrgAckNo() {
        return orgAckNo;
    }

    public void setBeneficiaryCode(String beneficiaryCode) {
        this.beneficiaryCode = beneficiaryCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOrgTransRefNum(String orgTransRefNum) {
        this.orgTransRefNum = orgTransRefNum;
    }

    public void setOrgAckNo(String orgAckNo) {
        this.orgAckNo = orgAckNo;
    }
}
