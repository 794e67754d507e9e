/*
 * Holds one beneficiary record that Gson maps to and from JSON through the annotated keys, such as
 * BankIfscode and OrgAckNo. The accessors only read or write the matching field. Gson reaches the
 * fields by reflection, so a field without a getter or setter is still filled and written.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BeneficiaryInfo {
    @Expose
    @SerializedName(value = "Name") private String name;
    @Expose
    @SerializedName(value = "BankName") private String bankName;
    @Expose
    @SerializedName(value = "BankBranch") private String bankBranch;
    @Expose
    @SerializedName(value = "BankCity") private String bankCity;
    /**
     * The key must match the JSON name exactly, including the lowercase "code" in BankIfscode; a
     * differently cased key leaves ifscCode null.
     */
    @Expose
    @SerializedName(value = "BankIfscode") private String ifscCode;
    @Expose
    @SerializedName(value = "BankAccountNumber") private String accountNumber;
    @Expose
    @SerializedName(value = "BeneficiaryType") private String beneficiaryType;
    @Expose
    @SerializedName(value = "BeneficiaryCode") private String beneficiaryCode;
    @Expose
    @SerializedName(value = "Status") private String status;
    /**
     * OrgTransRefNum and OrgAckNo stay null when the payload omits them, since Gson leaves missing
     * keys at the field default.
     */
    @Expose
    @SerializedName(value = "OrgTransRefNum") private String orgTransRefNum;
    @Expose
    @SerializedName(value = "OrgAckNo") private String orgAckNo;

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
