/*
 * Fetches a list of account entries from a server through a shared Volley queue, turns the JSON
 * array reply into AccountFill objects, publishes them in AppData.accountFills and reports the
 * outcome to a ResultCallback. A caller gets the single instance and calls fetch. Volley later
 * calls onResponse or onErrorResponse on the same object, which read the callback and request
 * summary that fetch stored. These fields are overwritten on each fetch, so a reply always goes to
 * whichever callback the latest fetch set.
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

public class AccountFillsFetcher implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG;
    /**
     * Single shared instance. It keeps the Context from the first getInstance call, and later
     * callers get this object whatever Context they pass.
     */
    private static AccountFillsFetcher instance;
    private static SessionStore userStore;
    ResultCallback callback;
    Context context;
    List<AccountFill> fills;
    RequestQueue requestQueue;
    /**
     * URL plus parameter names of the latest request, without values, so that logged failures can
     * name the request. Stays "blank" until the first fetch.
     */
    private String requestLog = "blank";

    static {
        TAG = "bfh";
    }

    private AccountFillsFetcher(Context context) {
        this.context = context;
        this.requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static AccountFillsFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new AccountFillsFetcher(context);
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
        // Volley's DefaultRetryPolicy gives a 300000 ms first timeout and one retry. On retry it
        // adds the timeout times the 1.0 multiplier, so the second attempt may wait 600000 ms.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        this.requestQueue.add(apiRequest);
    }

    @Override
    public void onResponse(String response) {
        try {
            this.fills = new ArrayList<>();
            // Only these three exact bodies count as no data and give "ELSE". A body such as "[ ]"
            // parses to zero entries and is reported as "PAYMENT" with an empty list.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                AppData.accountFills = this.fills;
                this.callback.onResult("ELSE", "Account fills not found!");
            } else {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AccountFill accountFill = new AccountFill();
                    // Every element must have all six keys. One missing key makes getString throw,
                    // and the whole reply becomes "ERROR".
                    accountFill.setId(jsonObject.getString("id"));
                    accountFill.setCredit(jsonObject.getString("credit"));
                    accountFill.setDebit(jsonObject.getString("debit"));
                    accountFill.setBalance(jsonObject.getString("balance"));
                    accountFill.setSummary(jsonObject.getString("summary"));
                    accountFill.setTimestamp(jsonObject.getString("timestamp"));
                    this.fills.add(accountFill);
                }
                // AppData is replaced only after every element has parsed, so a failure partway
                // leaves the previous list published.
                AppData.accountFills = this.fills;
                this.callback.onResult("PAYMENT", "Load");
            }
        } catch (Exception e) {
            this.callback.onResult("ERROR", "Something wrong happening!!");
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
            // A failure with no response body, such as a timeout or no connection, gets the
            // generic server title.
            if (networkResponse != null && networkResponse.data != null) {
                int i = networkResponse != null ? networkResponse.statusCode : 0;
                // Example: a 503 reply maps to the maintenance message, while a 401 falls through
                // to the generic server title.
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
