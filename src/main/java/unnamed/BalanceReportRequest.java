/*
 * Fetches a balance breakdown over the shared Volley queue and publishes it to AppData.dmrAccount.
 * Callers get the single instance from getInstance, then call sendRequest with a callback, URL and
 * payload; Volley later invokes onResponse or onErrorResponse on this same object. A parsed JSON
 * object becomes a BalanceSummary reported as "RPD", while empty, malformed or failed replies
 * report "ELSE" or "ERROR" with a message. The callback sits in a field of the singleton, so any
 * reply arriving after a later sendRequest goes to that later callback.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class BalanceReportRequest implements Response.Listener<String>, Response.ErrorListener {

    Context context;
    RequestQueue queue;
    ResultCallback callback;
    private BalanceSummary balanceReport;
    private static BalanceReportRequest instance;
    private static SessionStore localStore;
    public static final String TAG = "bfp";

    private BalanceReportRequest(Context context) {
        this.context = context;
        queue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    /**
     * Builds the instance only on the first call. That context supplies the queue and the
     * SessionStore, and contexts passed on later calls are ignored.
     */
    public static BalanceReportRequest getInstance(Context context) {
        if (instance == null) {
            instance = new BalanceReportRequest(context);
            localStore = new SessionStore(context);
        }
        return instance;
    }

    /**
     * Holds the URL followed by the payload's key names only, not their values; for example, keys
     * a and b give the URL then "[a, b]". It tags the failure reports sent to Logger.
     */
    private String lastRequest = "blank";

    public void sendRequest(ResultCallback callback, String url, Map<String, String> payload) {
        this.callback = callback;
        ApiRequest stringRequest = new ApiRequest(url, payload, this, this);

        if (AppConstants.isEnabled) Log.e(TAG, url.toString() + payload.toString());
        lastRequest = url.toString() + payload.keySet().toString();

        // Timeouts are in milliseconds, so the first attempt waits 300000 ms, five minutes. With
        // one retry and multiplier 1.0, Volley adds 100% for the retry, giving 600000 ms, so an
        // unanswered request can take about fifteen minutes to reach onErrorResponse.
        int socketTimeout = 300000;
        DefaultRetryPolicy policyApi = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policyApi);
        queue.add(stringRequest);
    }

    @Override
    public void onResponse(String response) {
        JSONObject obj;
        try {
            balanceReport = new BalanceSummary();
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                obj = new JSONObject(response);
                BalanceSummary balanceReport;
                balanceReport = new BalanceSummary();
                // getString throws when a key is missing, so one absent key sends the whole reply
                // to the catch block and AppData.dmrAccount keeps its earlier value.
                balanceReport.setUser(obj.getString("user"));
                balanceReport.setRolename(obj.getString("Rolename"));
                balanceReport.setOpeningBal(obj.getString("openingbal"));
                balanceReport.setAddBalance(obj.getString("addbalance"));
                balanceReport.setBalTransfer(obj.getString("baltransfer"));
                balanceReport.setAddOldRefund(obj.getString("addoldrefund"));
                balanceReport.setCommission(obj.getString("commission"));
                balanceReport.setSurcharge(obj.getString("surcharge"));
                balanceReport.setTotalRecharge(obj.getString("totalrecharge"));
                balanceReport.setClosingBalance(obj.getString("closingbalance"));
                balanceReport.setExpectedClosing(obj.getString("expectedclosing"));
                balanceReport.setDiff(obj.getString("diff"));
                this.balanceReport = balanceReport;
                AppData.dmrAccount = this.balanceReport;
                callback.onResult("RPD", "");
            } else {
                callback.onResult("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            callback.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequest + " " + response));
            if (AppConstants.isEnabled) Log.e(TAG, e.toString());
        }
        if (AppConstants.isEnabled) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // networkResponse is null when no HTTP reply arrived, as on a timeout or a lost
            // connection, and that case gets the generic server title.
            NetworkResponse response = error.networkResponse;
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
        // Runs after every error path, so each network failure is reported once with the request
        // tag and Volley's error text.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
