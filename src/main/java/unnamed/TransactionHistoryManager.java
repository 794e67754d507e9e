/*
 * Downloads the transaction history as a top-level JSON array, converts each element into an
 * RblTransaction and publishes the list as AppGlobals.recordList before reporting RGH0 to the
 * caller's ResultCallback. An empty, "null" or "[]" body reports RGH1, and parse or network
 * failures report ERROR. One shared instance serves all callers, and each sendRequest replaces the
 * callback that later replies go to. Unlike the other managers here, it reads and stores no
 * session ID.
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

public class TransactionHistoryManager implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "bea";
    Context context;
    private List<RblTransaction> records;

    private static TransactionHistoryManager instance;
    RequestQueue requestQueue;
    ResultCallback callback;
    private static SessionStore session;

    private String lastRequest = "blank";

    private TransactionHistoryManager(Context context) {
        this.context = context;
        this.requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    /**
     * Creates the instance and the static SessionStore on the first call; the first context is
     * kept.
     */
    public static TransactionHistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionHistoryManager(context);
            session = new SessionStore(context);
        }
        return instance;
    }

    public void sendRequest(ResultCallback obj, String url, Map<String, String> params) {
        callback = obj;

        ApiRequest request = new ApiRequest(url, params, this, this);

        // only parameter names are logged, the values carry session data
        if (AppConstants.isEnabled) {
            Log.e(TAG, url.toString() + params.keySet().toString());
        }
        lastRequest = url.toString() + params.keySet().toString();
        // Allows 300000 ms (five minutes) per attempt, with one retry at multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,
                1,
                1.0f));

        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            // A fresh list each time, so records from an earlier reply never mix with new ones.
            records = new ArrayList<RblTransaction>();

            // These checks run before any parsing, so an empty history reports RGH1 instead of
            // failing; e.g. "[]" gives RGH1, while an array of two complete objects gives a
            // two-item list and RGH0.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("RGH1", "transaction record not found!");

            } else {
                JSONArray array = new JSONArray(response);


                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    RblTransaction tranStatus = new RblTransaction();

                    // Key casing is mixed: status, amount, timestamp, tranid and transfertype are
                    // lowercase and the rest capitalised; any missing key throws and the whole
                    // reply reports ERROR.
                    tranStatus.setBankAccountNumber(object.getString("BankAccountNumber"));
                    tranStatus.setBankIfscCode(object.getString("BankIfscode"));
                    tranStatus.setBankName(object.getString("BankName"));
                    tranStatus.setUtr(object.getString("UTR"));
                    tranStatus.setStatus(object.getString("status"));
                    tranStatus.setAmount(object.getString("amount"));
                    tranStatus.setTimestamp(object.getString("timestamp"));
                    tranStatus.setTranId(object.getString("tranid"));
                    tranStatus.setAckNo(object.getString("AckNo"));
                    tranStatus.setTransferType(object.getString("transfertype"));
                    tranStatus.setBeneficiaryCode(object.getString("BeneficiaryCode"));

                    records.add(tranStatus);

                }
                // Assigned only after every element parsed, so a failing reply leaves the previous
                // AppGlobals.recordList in place.
                AppGlobals.recordList = records;
                callback.onResult("RGH0", "");


            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult("ERROR", "Something wrong happening!!");
            // Logs the request summary with the raw body.
            Logger.logException(new Exception(lastRequest + " " + response));
            if (AppConstants.isEnabled) {
                Log.e(TAG, e.toString());
            }
        }


        if (AppConstants.isEnabled) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {

                int errorCode = 0;
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    errorCode = error.networkResponse.statusCode;
                }


                // 404, 500, 503 and 504 map to dedicated messages; other statuses, such as 502,
                // get ERROR_SERVER_TITLE.
                if (errorCode == 404) {
                    callback.onResult("ERROR", AppConstants.ERROR_NOT_FOUND_MESSAGE);

                } else if (errorCode == 500) {
                    callback.onResult("ERROR", AppConstants.ERROR_GENERIC_MESSAGE);

                } else if (errorCode == 503) {
                    callback.onResult("ERROR", AppConstants.MAINTENANCE_MESSAGE);

                } else if (errorCode == 504) {
                    callback.onResult("ERROR", AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE);

                } else {
                    callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);

                }
                if (AppConstants.isEnabled) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());

                }

            } else {
                // Without a network response or body, the generic server message is used.
                callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }


        } catch (Exception ex) {

            ex.printStackTrace();
            callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }

        // Logged for every error after the caller has been notified.
        Logger.logException(new Exception(lastRequest + " " + error.toString()));
    }

}
