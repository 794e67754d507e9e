/*
 * Holds one transfer history record as Gson reads it from JSON, with every value, amount and
 * timestamp included, kept as a string. The JSON keys mix cases, such as tranid, AckNo and
 * BankIfscode, and each must match the payload exactly or the field stays null.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RblTransaction {

    /**
     * The history adapter colours SUCCESS, PENDING and FAILED and shows the refund button only for
     * CLAIMREFUND, all compared case-sensitively.
     */
    @Expose
    @SerializedName(value = "status") private String status;
    @Expose
    @SerializedName(value = "amount") private String amount;
    /**
     * The adapter expects yyyy-MM-dd'T'HH:mm:ss or the literal text null.
     */
    @Expose
    @SerializedName(value = "timestamp") private String timestamp;
    @Expose
    @SerializedName(value = "tranid") private String tranId;
    @Expose
    @SerializedName(value = "AckNo") private String ackNo;
    /**
     * An empty value or the text null sends a CLAIMREFUND record straight to refund verification
     * instead of the refund screen.
     */
    @Expose
    @SerializedName(value = "BeneficiaryCode") private String beneficiaryCode;
    @Expose
    @SerializedName(value = "transfertype") private String transferType;
    @Expose
    @SerializedName(value = "BankAccountNumber") private String bankAccountNumber;
    @Expose
    @SerializedName(value = "BankIfscode") private String bankIfscCode;
    @Expose
    @SerializedName(value = "BankName") private String bankName;
    /**
     * UTR has only a setter here; Gson still fills and writes it by reflection.
     */
    @Expose
    @SerializedName(value = "UTR") private String utr;

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public String getBankIfscCode() {
        return bankIfscCode;
    }

    public void setBankIfscCode(String bankIfscCode) {
        this.bankIfscCode = bankIfscCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getStatus() {
        return status;
    }

    public void setUtr(String transactionId) {
        this.utr = transactionId;
    }

    public String getAmount() {
        return amount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTranId() {
        return tranId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getAckNo() {
        return ackNo;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setAckNo(String ackNo) {
        this.ackNo = ackNo;
    }

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public void setBeneficiaryCode(String beneficiaryCode) {
        this.beneficiaryCode = beneficiaryCode;
    }
}
