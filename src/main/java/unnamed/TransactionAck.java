package unnamed;

public class TransactionAck {
    @JsonField
    @JsonKey(value = "TransactionRefNo") private String transactionRefNo;
    @JsonField
    @JsonKey(value = "AckNo") private String ackNo;
    @JsonField
    @JsonKey(value = "BeneficiaryCode") private String beneficiaryCode;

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
