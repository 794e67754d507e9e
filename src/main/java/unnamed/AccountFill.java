/*
 * Holds one account statement row as text: id, credit, debit, resulting balance, summary and
 * timestamp, each written by a setter and read back by the matching getter.
 */
package unnamed;

public class AccountFill {

    private String id;
    /**
     * Amounts stay as the strings received; nothing here parses or checks them.
     */
    private String credit;
    private String debit;
    private String balance;
    private String summary;
    private String timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
