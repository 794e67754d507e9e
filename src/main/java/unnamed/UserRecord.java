/*
 * Holds one downline user's username, name, balance, dmrBalance and user id as strings, set and
 * read through plain accessors.
 */
package unnamed;

public class UserRecord {

    private String username;
    private String name;
    /**
     * UserListAdapter shows this text after the rupee prefix; it is never parsed into a number
     * here.
     */
    private String balance;
    private String dmrBalance;
    private String userId;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDmrBalance() {
        return dmrBalance;
    }

    public void setDmrBalance(String dmrBalance) {
        this.dmrBalance = dmrBalance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
