/*
 * Adds transfer details on top of BaseRequest, with defaults so a fresh instance holds IMPS, an
 * amount and service charge of "0", and empty remarks and narration rather than nulls.
 */
package unnamed;

public class TransferRequest extends BaseRequest {

    private String transferType = "IMPS";
    /**
     * Amounts are strings, so the setters accept any text without numeric checks.
     */
    private String amount= "0";
    private String serviceCharge= "0";
    private String remarks = "";
    private String narration = "";


    public String getAmount() {
        return amount;
    }
    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public String getNarration() {
        return narration;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }
}
