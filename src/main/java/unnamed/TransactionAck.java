/*
 * Holds a transaction acknowledgement: its reference number, acknowledgement number and
 * beneficiary code, mapped by Gson from the annotated JSON keys.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionAck {
    @Expose
    @SerializedName(value = "TransactionRefNo") private String transactionRefNo;
    /**
     * ackNo has no getter; Gson still reads and writes the field directly.
     */
    @Expose
    @SerializedName(value = "AckNo") private String ackNo;
    @Expose
    @SerializedName(value = "BeneficiaryCode") private String beneficiaryCode;

    public String getTransactionRefNo() {
        return transactionRefNo;
    }

    public void setTransactionRefNo(String transactionRefNo) {
        this.transactionRefNo = transactionRefNo;
    }

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public void setAckNo(String ackNo) {
        this.ackNo = ackNo;
    }

    public void setBeneficiaryCode(String beneficiaryCode) {
        this.beneficiaryCode = beneficiaryCode;
    }
}
