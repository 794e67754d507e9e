/*
 * Submits a recharge and hands the parsed RechargeResponse both to a BillCallback and to the
 * ActionHandler held in AppConstants.balanceTask. sendRequest captures that handler at send time,
 * tags the call and queues an ApiRequest with no retry. onResponse wraps the reply in an array,
 * reads seven string fields, then notifies the callback before the handler. Every failure path
 * passes null as the BillCallback's third argument, so only a "RECHARGE" result carries a response
 * object.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeRequest implements Response.Listener<String>, Response.ErrorListener {

    Context context;
    RequestQueue queue;
    RechargeResponse rechargeResult;
    BillCallback callback;
    ActionHandler listener;
    private static RechargeRequest instance;
    private static SessionStore localStore;
    public static final String TAG = "bfo";

    private RechargeRequest(Context context) {
        this.context = context;
        queue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static RechargeRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RechargeRequest(context);
            localStore = new SessionStore(context);
        }
        return instance;
    }
    private String lastRequest = "blank";
    public void sendRequest(BillCallback callback, String url, Map<String, String> payload) {
        this.callback = callback;
        // The handler is read when the request is sent, so replacing AppConstants.balanceTask
        // afterwards does not affect this reply.
        listener = AppConstants.balanceTask;
        ApiRequest stringRequest = new ApiRequest(url, payload, this, this);

        if (AppConstants.isEnabled) Log.e(TAG, url.toString() + payload.toString());
        lastRequest = url.toString() + payload.keySet().toString();
        int socketTimeout = 300000;
        // With zero retries, the recharge is sent once and waits up to 300000 ms, five minutes. A
        // timeout goes straight to onErrorResponse instead of resubmitting the same recharge.
        DefaultRetryPolicy policyApi = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        stringRequest.setRetryPolicy(policyApi);
        queue.add(stringRequest);
    }

    @Override
    public void onResponse(String response) {
        try {
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                // the server returns a single object; wrap it so it parses as an array
                StringBuffer _res1 = new StringBuffer("[");
                _res1.append(response);
                _res1.append("]");
                // If the body were already an array, wrapping would nest it, getJSONObject would
                // throw on the inner array, and the reply would be reported as "ERROR".
                JSONArray recharge_result_array = new JSONArray(_res1.toString());

                // One RechargeResponse is shared across the loop, so with more than one element
                // each pass overwrites the fields and the last element's values win.
                rechargeResult = new RechargeResponse();
                for (int k = 0; k < recharge_result_array.length(); k++) {
                    JSONObject recharge_result_obj = recharge_result_array.getJSONObject(k);
                    // If any of the seven keys is missing, getString throws, so no partial result
                    // reaches the callback or the handler.
                    rechargeResult.setReqId(recharge_result_obj.getString("reqid"));
                    rechargeResult.setStatus(recharge_result_obj.getString("status"));
                    rechargeResult.setRemark(recharge_result_obj.getString("remark"));
                    rechargeResult.setBalance(recharge_result_obj.getString("balance"));
                    rechargeResult.setMn(recharge_result_obj.getString("mn"));
                    rechargeResult.setField1(recharge_result_obj.getString("field1"));
                    rechargeResult.setEc(recharge_result_obj.getString("ec"));

                }
                // The callback runs first. An exception from it skips the handler and lands in the
                // catch block below.
                callback.onResult("RECHARGE",rechargeResult.getReqId(),rechargeResult);
                // The handler receives the static SessionStore built in getInstance along with the
                // parsed result.
                if(listener!=null) listener.handle(localStore,rechargeResult,"1","2");
            } else {
                callback.onResult("ELSE", "Server not Responding!",null);
            }
        } catch (Exception e) {
            callback.onResult("ERROR", "Something wrong happening!!",null);
            Logger.log(new Exception(lastRequest + " " + response));
            if (AppConstants.isEnabled) Log.e(TAG, e.toString());
        }
        if (AppConstants.isEnabled) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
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
                callback.onResult("ERROR", msg,null);
                if (AppConstants.isEnabled) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE, null);
        }
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
