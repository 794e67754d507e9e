// Stands in for support-v4's ContextCompat.checkSelfPermission (renamed): the framework Context does the work.
package unnamed;

import android.content.Context;

public class PermissionUtils {

    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
