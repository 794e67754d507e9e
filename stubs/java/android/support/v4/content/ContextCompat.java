// Stands in for support-v4's ContextCompat, which r7 lacks: the framework Context does the work.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * Calls Context.getDrawable on every API level, where support-v4 falls back below API 21.
     */
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
