/*
 * Fetches a list of payment requests and publishes them as RequestItem objects in
 * AppData.paymentRequests. sendRequest registers the callback, tags the call and queues an
 * ApiRequest on the shared Volley queue. onResponse parses a JSON array of eleven-field objects,
 * while onErrorResponse turns HTTP failures into stock messages. An empty reply still replaces the
 * published list with an empty one, so readers of AppData see no old entries after a "No Payment
 * Requests" result.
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

public class PaymentRequestListRequest implements Response.Listener<String>, Response.ErrorListener {

    Context context;
    RequestQueue queue;
    List<RequestItem> paymentRequests;
    ResultCallback callback;
    private static PaymentRequestListRequest instance;
    private static SessionStore localStore;
    public static final String TAG = "bfr";

    private PaymentRequestListRequest(Context context) {
        this.context = context;
        queue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static PaymentRequestListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentRequestListRequest(context);
            localStore = new SessionStore(context);
        }
        return instance;
    }
    private String lastRequest = "blank";
    /**
     * The callback lands in a field of the shared instance. A call made before the previous reply
     * arrives redirects that earlier reply to the new callback as well.
     */
    public void sendRequest(ResultCallback callback, String url, Map<String, String> payload) {
        this.callback = callback;
        ApiRequest stringRequest = new ApiRequest(url, payload, this, this);

        if (AppConstants.isEnabled) Log.e(TAG, url.toString() + payload.toString());
        lastRequest = url.toString() + payload.keySet().toString();
        // The timeout is five minutes with one retry. Under multiplier 1.0, Volley doubles the
        // timeout for the retry, so the second attempt may wait 600000 ms and the server may see
        // the request twice.
        int socketTimeout = 300000;
        DefaultRetryPolicy policyApi = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policyApi);
        queue.add(stringRequest);
    }

    @Override
    public void onResponse(String response) {
        try {
            RequestItem requestItem;
            // A fresh list is created before the empty check so that both branches below publish a
            // list, never null.
            paymentRequests = new ArrayList<RequestItem>();
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONArray rechargeHistoryArray = new JSONArray(response);
                // For example, a two-element array yields two RequestItems in order. If the second
                // element lacks "bankid", getString throws and AppData keeps its previous list.
                for (int k = 0; k < rechargeHistoryArray.length(); k++) {
                    JSONObject obj2 = rechargeHistoryArray.getJSONObject(k);
                    requestItem = new RequestItem();
                    // All eleven values are read as strings, including amt and timestamp, and no
                    // numeric parsing happens here.
                    requestItem.setPrid(obj2.getString("prid"));
                    requestItem.setUsername(obj2.getString("username"));
                    requestItem.setName(obj2.getString("name"));
                    requestItem.setPaymentMode(obj2.getString("paymentmode"));
                    requestItem.setPaymentModeId(obj2.getString("paymentmodeid"));
                    requestItem.setTimestamp(obj2.getString("timestamp"));
                    requestItem.setType(obj2.getString("type"));
                    requestItem.setAmt(obj2.getString("amt"));
                    requestItem.setBankId(obj2.getString("bankid"));
                    requestItem.setBank(obj2.getString("bank"));
                    requestItem.setAccountNumber(obj2.getString("accountnumber"));
                    paymentRequests.add(requestItem);
                }
                AppData.paymentRequests = paymentRequests;
                callback.onResult("REQ", "Load");
            } else {
                AppData.paymentRequests = paymentRequests;
                // The empty case reports "ELSE" rather than "REQ" but still publishes the empty
                // list.
                callback.onResult("ELSE", "No Payment Requests");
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
            NetworkResponse response = error.networkResponse;
            // Without a body the status is not examined, so an empty 404 still reports the generic
            // server title.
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
        // Reported after the callback on every error path.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
