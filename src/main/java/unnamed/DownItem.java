/*
 * Holds one transaction record as text: user name and display name, charged amount, number,
 * amount, status, provider name and type, operator transaction id, timestamp, request id and
 * transaction id. Getter names differ from the fields they read, and username has a setter but no
 * getter.
 */
package unnamed;

public class DownItem {

    private String username;
    private String uname;
    private String amountCharged;
    private String mn;
    private String amt;
    private String status;
    private String providerName;
    private String providerType;
    private String optranid;
    private String timestamp;
    private String reqid;
    private String tranid;

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns uname, written by setUname; the username field above is not returned by any getter.
     */
    public String getName() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    /**
     * getChargedAmount returns amountCharged, while getAmount below returns amt, a separate value.
     */
    public String getChargedAmount() {
        return amountCharged;
    }

    public void setAmountCharged(String amountCharged) {
        this.amountCharged = amountCharged;
    }

    /**
     * getNumber returns mn, written by setMn.
     */
    public String getNumber() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public String getAmount() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProvider() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    /**
     * getType returns providerType, written by setProviderType.
     */
    public String getType() {
        return providerType;
    }

    public void setProviderType(String providerType) {
        this.providerType = providerType;
    }

    /**
     * getOpTxnId returns optranid, getReqId returns reqid and getTxnId returns tranid: three
     * separate ids with their own setters.
     */
    public String getOpTxnId() {
        return optranid;
    }

    public void setOptranid(String optranid) {
        this.optranid = optranid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getReqId() {
        return reqid;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public String getTxnId() {
        return tranid;
    }

    public void setTranid(String tranid) {
        this.tranid = tranid;
    }
}
