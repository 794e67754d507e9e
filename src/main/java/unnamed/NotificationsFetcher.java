/*
 * Fetches notification messages as a JSON array, keeps each entry's id, message and timestamp as a
 * Message in AppData.notifications, and tells a ResultCallback that loading finished. fetch stores
 * the callback and a request summary on the single instance before queuing. Volley then calls
 * onResponse or onErrorResponse, which use them. An empty reply is reported with the same code as
 * a full one.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsFetcher implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG;
    private static NotificationsFetcher instance;
    private static SessionStore userStore;
    ResultCallback callback;
    Context context;
    List<Message> messages;
    RequestQueue requestQueue;
    /**
     * URL plus parameter names of the latest request, used to label logged failures. Stays "blank"
     * until the first fetch.
     */
    private String requestLog = "blank";

    static {
        TAG = "bfj";
    }

    private NotificationsFetcher(Context context) {
        this.context = context;
        this.requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static NotificationsFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationsFetcher(context);
            userStore = new SessionStore(context);
        }
        return instance;
    }

    public void fetch(ResultCallback resultCallback, String url, Map<String, String> map) {
        this.callback = resultCallback;
        ApiRequest apiRequest = new ApiRequest(url, map, this, this);
        if (AppConstants.isEnabled) {
            Log.e(TAG, "" + url.toString() + map.toString());
        }
        this.requestLog = "" + url.toString() + map.keySet().toString();
        // One retry with a 300000 ms first timeout. With multiplier 1.0, Volley's policy lets the
        // retry wait 600000 ms.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        this.requestQueue.add(apiRequest);
    }

    @Override
    public void onResponse(String response) {
        try {
            this.messages = new ArrayList<>();
            // "null", "" or "[]" publish an empty list but still reach the "ND" callback below. A
            // caller can only tell empty from full by reading AppData.notifications.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                AppData.notifications = this.messages;
            } else {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element needs id, message and timestamp. One missing key sends the
                    // whole reply to the catch block as "ERROR".
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Message message = new Message();
                    message.setId(jsonObject.getString("id"));
                    message.setMessage(jsonObject.getString("message"));
                    message.setTimestamp(jsonObject.getString("timestamp"));
                    this.messages.add(message);
                }
                // Published only after every element has parsed, so a failure partway leaves the
                // previous list in AppData.
                AppData.notifications = this.messages;
            }
            // Reached from both branches. Only a parse failure reports "ERROR" instead.
            this.callback.onResult("ND", "Load");
        } catch (Exception e) {
            this.callback.onResult("ERROR", "Something wrong happening!!");
            // The logged exception carries the request summary and the raw body, not the parse
            // error.
            Logger.logException(new Exception(this.requestLog + " " + response));
            if (AppConstants.isEnabled) {
                Log.e(TAG, e.toString());
            }
        }
        if (AppConstants.isEnabled) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ResultCallback resultCallback;
        String message;
        try {
            NetworkResponse networkResponse = volleyError.networkResponse;
            // A failure without a response body, such as a timeout, gets the generic server title.
            if (networkResponse != null && networkResponse.data != null) {
                int i = networkResponse != null ? networkResponse.statusCode : 0;
                // Example: a 500 maps to the generic error message, and a 403 falls through to the
                // server title.
                if (i == 404) {
                    resultCallback = this.callback;
                    message = AppConstants.ERROR_NOT_FOUND_MESSAGE;
                } else if (i == 500) {
                    resultCallback = this.callback;
                    message = AppConstants.ERROR_GENERIC_MESSAGE;
                } else if (i == 503) {
                    resultCallback = this.callback;
                    message = AppConstants.MAINTENANCE_MESSAGE;
                } else if (i == 504) {
                    resultCallback = this.callback;
                    message = AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE;
                } else {
                    resultCallback = this.callback;
                    message = AppConstants.ERROR_SERVER_TITLE;
                }
                resultCallback.onResult("ERROR", message);
                if (AppConstants.isEnabled) {
                    Log.e(TAG, "onErrorResponse  :: " + volleyError.getMessage());
                }
            } else {
                this.callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }
        // Runs after every branch, so each network failure is logged with the request summary.
        Logger.logException(new Exception(this.requestLog + " " + volleyError.toString()));
    }
}
