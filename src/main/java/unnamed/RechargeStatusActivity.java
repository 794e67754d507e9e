/*
 * Translates the numeric status codes returned for a recharge into upper-case message text through
 * one static method, so callers need no activity instance.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class RechargeStatusActivity extends Activity {

    /**
     * Exact string match on the code: unlisted values, including 1001 and 1012, return null, which
     * callers have to check before showing the text, and a null code throws NullPointerException.
     */
    public static String getStatusMessage(Context context, String code) {
        if (code.equals("1000")) {
            return "SUCCESS";
        } else if (code.equals("1002")) {
            return "LOGIN FAILED";
        } else if (code.equals("1003")) {
            return "ACCESS DENIED";
        } else if (code.equals("1004")) {
            return "API NOT ASSIGNED";
        } else if (code.equals("1005")) {
            return "INVALID MOBILE NUMBER";
        } else if (code.equals("1006")) {
            return "INVALID AMOUNT";
        } else if (code.equals("1007")) {
            return "DUPLICATE REQID";
        } else if (code.equals("1008")) {
            return "NETWORK ERROR";
        } else if (code.equals("1009")) {
            return "FREQUEST RECHARGE";
        } else if (code.equals("1010")) {
            return "RECHARGE PENDING";
        } else if (code.equals("1011")) {
            return "INTERNAL ERROR";
        } else if (code.equals("1013")) {
            return "OPERATOR DOWN";
        } else if (code.equals("1014")) {
            return "REFUND";
        } else if (code.equals("1015")) {
            return "INSUFFICIENT BALANCE";
        } else if (code.equals("1016")) {
            return "INSUFFICIENT MINIMUM BALANCE";
        } else if (code.equals("1017")) {
            return "REFUND DECLINED";
        }

        return null;

    }
}
