/*
 * Static helpers. isConnected asks ConnectivityManager whether there is an active, connected
 * network. isValidDate accepts a string only if it parses strictly and in full as one of two date
 * formats.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        boolean res = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                res = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return res;
    }

    // the screens fill dates as dd-MM-yyyy; the RBL sender screen as yyyy-MM-dd
    public static boolean isValidDate(String date) {
        return matches(date, AppConstants.DATE_FORMAT_DMY) || matches(date, AppConstants.DATE_FORMAT_YMD);
    }

    private static boolean matches(String date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        // Non-lenient parsing rejects out-of-range parts, such as a 31st of February, instead of
        // rolling them into the next month.
        dateFormat.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        // A null date returns false before parsing. The index check rejects trailing text, because
        // parse stops at the end of the pattern: with dd-MM-yyyy, "01-02-2020xyz" stops at index
        // 10 of 13 and fails.
        return date != null && dateFormat.parse(date, position) != null && position.getIndex() == date.length();
    }
}
