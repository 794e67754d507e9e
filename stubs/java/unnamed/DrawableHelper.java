// Stands in for support-v4's ContextCompat.getDrawable (renamed): the framework Context does the work.
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableHelper {

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
