/*
 * Holds one recharge reply as strings. RechargeService.parse fills it from the reqid, status,
 * remark, balance, mn, field1 and ec keys.
 */
package unnamed;

public class RechargeResponse {

    private String reqId;
    private String status;
    private String remark;
    private String balance;
    private String mn;
    private String field1;
    private String ec;

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Same value as getRemark: both return remark.
     */
    public String getMessage() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    /**
     * getBeneficiaryName and getName both return field1.
     */
    public String getBeneficiaryName() {
        return field1;
    }

    public String getName() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    /**
     * Returns the ec value from the reply.
     */
    public String getStatusCode() {
        return ec;
    }

    public void setEc(String ec) {
        this.ec = ec;
    }
}
