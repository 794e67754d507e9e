/*
 * Holds app-wide mutable state in public static fields; ConfigLoadHandler replaces configStore
 * after each successful configuration load, and the other fields start empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class AppGlobals {
    public static CustomerDetails customerDetails = new CustomerDetails();
    public static TransactionAck transactionAck = new TransactionAck();
    public static List<BeneficiaryInfo> pendingList = new ArrayList<>();
    public static List<RblTransaction> recordList = new ArrayList<>();
    public static TransferRequest configStore = new TransferRequest();
}
