/*
 * Holds one user's balance reconciliation as text: opening balance, added balance, transfers, old
 * refunds, commission, surcharge, total recharge and closing balance, each read through a getter.
 * The role name, expected closing and difference have setters only.
 */
package unnamed;

public class BalanceSummary {

    private String user;
    private String rolename;
    private String openingBal;
    private String addBalance;
    private String balTransfer;
    private String addOldRefund;
    private String commission;
    private String surcharge;
    private String totalRecharge;
    private String closingBalance;
    private String expectedClosing;
    private String diff;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    /**
     * Read as getOpeningBalance but written with setOpeningBal; both act on the openingBal field.
     */
    public String getOpeningBalance() {
        return openingBal;
    }

    public void setOpeningBal(String openingBal) {
        this.openingBal = openingBal;
    }

    public String getAddBalance() {
        return addBalance;
    }

    public void setAddBalance(String addBalance) {
        this.addBalance = addBalance;
    }

    /**
     * Likewise read as getBalanceTransfer and written with setBalTransfer, both on balTransfer.
     */
    public String getBalanceTransfer() {
        return balTransfer;
    }

    public void setBalTransfer(String balTransfer) {
        this.balTransfer = balTransfer;
    }

    public String getAddOldRefund() {
        return addOldRefund;
    }

    public void setAddOldRefund(String addOldRefund) {
        this.addOldRefund = addOldRefund;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(String surcharge) {
        this.surcharge = surcharge;
    }

    public String getTotalRecharge() {
        return totalRecharge;
    }

    public void setTotalRecharge(String totalRecharge) {
        this.totalRecharge = totalRecharge;
    }

    public String getClosingBalance() {
        return closingBalance;
    }

    public void setClosingBalance(String closingBalance) {
        this.closingBalance = closingBalance;
    }

    /**
     * expectedClosing and diff, like rolename, are write-only through this class: no method here
     * returns them, so setting them changes nothing a caller of these getters can see.
     */
    public void setExpectedClosing(String expectedClosing) {
        this.expectedClosing = expectedClosing;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }
}
