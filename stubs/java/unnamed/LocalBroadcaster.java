// Stands in for support-v4's LocalBroadcastManager (renamed): r7's LocalBroadcastManager.
package unnamed;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

public class LocalBroadcaster {

    public static LocalBroadcastManager getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
