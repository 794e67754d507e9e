/*
 * Fetches a JSON array of transaction records through the queue from VolleyHelper and converts
 * each element into a TransactionItem. It publishes the list in IpaySettingsHolder.transactions
 * before notifying a ResultCallback. getInstance keeps one shared instance with its SessionStore.
 * request stores the callback and a log line and queues an ApiRequest built with this object. The
 * callback receives "IPAYH0" for records, "IPAYH1" for an empty reply, and "ERROR" for parse or
 * network failures.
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

public class TransactionHistoryHandler implements Response.ErrorListener, Response.Listener<String>  {

    public static final String TAG = "bbg";

    Context context;
    private static TransactionHistoryHandler instance;
    RequestQueue requestQueue;
    private static SessionStore prefs;
    /**
     * Rebuilt on each reply; IpaySettingsHolder.transactions ends up referencing this same list
     * object.
     */
    private List<TransactionItem> records;

    private String requestLog = "blank";


    private TransactionHistoryHandler(Context context) {
        this.context = context;
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static TransactionHistoryHandler getInstance(Context context) {
        if(instance == null){
            instance = new TransactionHistoryHandler(context);
            prefs = new SessionStore(context);
        }
        return instance;
    }

    ResultCallback callback;

    /**
     * Replaces callback and requestLog, so overlapping requests both answer the latest callback.
     */
    public void request(ResultCallback callbacks, String url, Map<String, String> params) {
        this.callback = callbacks;
        ApiRequest request = new ApiRequest(url, params, this, this);
        if(AppConstants.isEnabled)Log.e(TAG, url.toString() + params.toString());

        requestLog = url.toString() + params.keySet().toString();
        // 300000 ms initial timeout, one retry, multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,
                1,
                1.0F));
        requestQueue.add(request);

    }

    @Override
    public void onResponse(String response) {

        try {
            records = new ArrayList<>();
            JSONArray array;
            // These are exact string checks: "[ ]" with a space passes them, parses as an empty
            // array, and gives IPAYH0 with zero items.
            if(!response.equals("null") && !response.equals("") && !response.equals("[]")){
                array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++){
                    // Each element needs all nine keys below. One missing key throws, so the
                    // holder keeps its previous list and ERROR is sent.
                    JSONObject jsonObject = array.getJSONObject(i);
                    TransactionItem item = new TransactionItem();

                    item.setAccountNo(jsonObject.getString("acno"));
                    item.setIfsc(jsonObject.getString("ifsc"));
                    item.setBank(jsonObject.getString("bank"));
                    item.setOpTxn(jsonObject.getString("optxn"));
                    item.setStatus(jsonObject.getString("status"));
                    item.setAmount(jsonObject.getString("amount"));
                    item.setTimestamp(jsonObject.getString("timestamp"));
                    item.setTranId(jsonObject.getString("tranid"));
                    item.setIpayId(jsonObject.getString("ipay_id"));

                    records.add(item);
                }
                // A two-element array stores a list of size 2 and sends ("IPAYH0", "").
                IpaySettingsHolder.transactions = records;
                callback.onResult("IPAYH0", "");
            }else{
                // Stores the new empty list, so readers see zero records rather than an earlier
                // result.
                IpaySettingsHolder.transactions = records;
                callback.onResult("IPAYH1",  "transaction record not found!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult("ERROR", "Something wrong happening!!");
            // Logs the URL, the parameter names and the raw body.
            Logger.log(new Exception(requestLog + " " + response));
            if(AppConstants.isEnabled)Log.e(TAG, e.toString());
        }
        if(AppConstants.isEnabled)Log.e(TAG, "Response  :: "+response);
    }

    /**
     * 404, 500, 503 and 504 map to their own messages, and anything else to ERROR_SERVER_TITLE.
     * IpaySettingsHolder.transactions is left unchanged on errors.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                int errorCode = 0;
                if (response != null) {
                    errorCode = response.statusCode;
                }
                String message;
                if (errorCode == 404) {
                    message = AppConstants.ERROR_NOT_FOUND_MESSAGE;
                } else if (errorCode == 500) {
                    message = AppConstants.ERROR_GENERIC_MESSAGE;
                } else if (errorCode == 503){
                    message = AppConstants.MAINTENANCE_MESSAGE;
                }else if(errorCode == 504){
                    message = AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE;
                }else {
                    message = AppConstants.ERROR_SERVER_TITLE;
                }
                callback.onResult("ERROR", message);

                if(AppConstants.isEnabled)Log.e(TAG, "onErrorResponse  :: "+error.getMessage() );
            } else {
                callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }
        Logger.log(new Exception(requestLog + " " + error.toString()));
    }
}
