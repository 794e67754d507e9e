/*
 * Loads a list of id and name pairs as Bank objects and stores it in AppData.packageList, using
 * the shared Volley queue. sendRequest records the callback and request tag, then queues an
 * ApiRequest that calls back into onResponse or onErrorResponse here. Unlike the other fetchers,
 * an empty reply is not an error: it publishes an empty list and still reports "PK" with "Load".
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

public class PackageListRequest implements Response.Listener<String>, Response.ErrorListener {

    Context context;
    RequestQueue queue;
    List<Bank> banks;
    ResultCallback callback;
    private static PackageListRequest instance;
    private static SessionStore localStore;
    public static final String TAG = "bfl";

    private PackageListRequest(Context context) {
        this.context = context;
        queue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static PackageListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PackageListRequest(context);
            localStore = new SessionStore(context);
        }
        return instance;
    }
    private String lastRequest = "blank";
    /**
     * Each call replaces the stored callback, so if a second call is made before the first reply
     * arrives, both replies go to the second caller.
     */
    public void sendRequest(ResultCallback callback, String url, Map<String, String> payload) {
        this.callback = callback;
        ApiRequest stringRequest = new ApiRequest(url, payload, this, this);

        if (AppConstants.isEnabled) Log.e(TAG, url.toString() + payload.toString());
        lastRequest = url.toString() + payload.keySet().toString();
        int socketTimeout = 300000;
        DefaultRetryPolicy policyApi = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policyApi);
        queue.add(stringRequest);
    }

    @Override
    public void onResponse(String response) {
        try {
            Bank bank;
            // The list is rebuilt on every reply. AppData.packageList is only reassigned after the
            // loop, so a parse error part-way through leaves the earlier published list in place.
            banks = new ArrayList<Bank>();
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                // For example, a body of two objects with ids 1 and 2 yields two Bank entries in
                // that order. A body that is a JSON object rather than an array throws and reports
                // "ERROR".
                JSONArray bankArray = new JSONArray(response);
                for (int k = 0; k < bankArray.length(); k++) {
                    JSONObject obj2 = bankArray.getJSONObject(k);
                    bank = new Bank();
                    bank.setId(obj2.getString("id"));
                    bank.setName(obj2.getString("name"));
                    banks.add(bank);

                }
                AppData.packageList = banks;
                callback.onResult("PK", "Load");
            } else {
                AppData.packageList = banks;
                callback.onResult("PK", "Load");
            }
        } catch (Exception e) {
            callback.onResult("ERROR", "Something wrong happening!!");
            if (AppConstants.isEnabled) Log.e(TAG, e.toString());
            Logger.log(new Exception(lastRequest + " " + response));
        }
        if (AppConstants.isEnabled) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            // A reply with a status code but no body, or no reply at all, skips the status mapping
            // and reports the generic server title.
            if (response != null && response.data != null) {
                String msg = AppConstants.ERROR_SERVER_TITLE;
                int errorCode = 0;
                if (response != null) {
                    errorCode = response.statusCode;
                }
                if (errorCode == 404) {
                    msg = AppConstants.ERROR_NOT_FOUND_MESSAGE;
                } else if (errorCode == 500) {
                    msg = AppConstants.ERROR_GENERIC_MESSAGE;
                } else if (errorCode == 503) {
                    msg = AppConstants.MAINTENANCE_MESSAGE;
                } else if (errorCode == 504) {
                    msg = AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE;
                } else {
                    msg = AppConstants.ERROR_SERVER_TITLE;
                }
                callback.onResult("ERROR", msg);
                if (AppConstants.isEnabled) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }
        // Logged for every error, alongside the callback, with the request's URL and key names.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
