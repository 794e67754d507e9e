/*
 * Holds one fetched bill as text: amount, summary, due date, maximum amount and two payment flags.
 * BillRequestHelper fills it from the billamount, billsummary, duedate, maxbillamount,
 * acceptpayment and acceptpartpayment keys.
 */
package unnamed;

public class BillDetail {

    private String billAmount;
    private String billSummary;
    private String dueDate;
    private String maxBillAmount;
    private String acceptPayment;
    private String acceptPartPayment;

    public String getBillAmount() {
        return billAmount;
    }

    /**
     * getAmount is an alias of getBillAmount.
     */
    public String getAmount() {
        return billAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public String getBillSummary() {
        return billSummary;
    }

    /**
     * getStatus returns the bill summary; there is no separate status field.
     */
    public String getStatus() {
        return billSummary;
    }

    public void setBillSummary(String billSummary) {
        this.billSummary = billSummary;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getMaxBillAmount() {
        return maxBillAmount;
    }

    public void setMaxBillAmount(String maxBillAmount) {
        this.maxBillAmount = maxBillAmount;
    }

    public String getAcceptPayment() {
        return acceptPayment;
    }

    public void setAcceptPayment(String acceptPayment) {
        this.acceptPayment = acceptPayment;
    }

    public String getAcceptPartPayment() {
        return acceptPartPayment;
    }

    public void setAcceptPartPayment(String acceptPartPayment) {
        this.acceptPartPayment = acceptPartPayment;
    }
}
