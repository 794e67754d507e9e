/*
 * Keeps one process-wide Volley RequestQueue, created lazily on the first getRequestQueue call
 * from the application context.
 */
package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyHelper {

    private static VolleyHelper instance;
    private RequestQueue requestQueue;
    private Context context;

    private VolleyHelper(Context context) {
        // Storing the application context keeps the singleton from holding the caller's Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized VolleyHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyHelper(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
}
