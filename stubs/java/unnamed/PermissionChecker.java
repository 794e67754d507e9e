// Stands in for support-v4's ContextCompat (renamed): the framework Context does the work.
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PermissionChecker {

    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int check(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
