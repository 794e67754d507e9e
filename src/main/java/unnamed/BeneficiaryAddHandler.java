/*
 * Sends a request with string parameters through the queue from VolleyHelper and turns the JSON
 * reply into a (code, message) pair for the caller's ResultCallback. getInstance creates one
 * shared instance together with its SessionStore. request stores the callback and a log line, then
 * queues an ApiRequest built with this object, whose onResponse and onErrorResponse handle the
 * reply. On a "TXN" reply the remitter id is saved and a beneficiary value is reported under
 * "ADD"; other codes pass through, and failures become "ERROR".
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class BeneficiaryAddHandler  implements  Response.ErrorListener, Response.Listener<String> {


    public static final String TAG = "bbb";

    Context context;
    private static BeneficiaryAddHandler instance;
    RequestQueue requestQueue;
    private static SessionStore prefs;
    private CustomerDetails result;

    private String requestLog = "blank";


    private BeneficiaryAddHandler(Context context) {
        this.context = context;
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first call's context is used. prefs is created together with the instance, so
     * onResponse can rely on it being set.
     */
    public static BeneficiaryAddHandler getInstance(Context context) {
        if(instance == null){
            instance = new BeneficiaryAddHandler(context);
            prefs = new SessionStore(context);
        }
        return instance;
    }

    ResultCallback callback;

    /**
     * Each call replaces callback and requestLog, so if two requests overlap, both replies go to
     * the newest callback. params must not be null, because its keySet is always read.
     */
    public void request(ResultCallback callbacks, String url, Map<String, String> params) {
        this.callback = callbacks;
        ApiRequest request = new ApiRequest(url, params, this, this);
        if(AppConstants.isEnabled)Log.e(TAG, url.toString() + params.toString());

        requestLog = url.toString() + params.keySet().toString();
        // Volley retry policy: 300000 ms (five minutes) initial timeout, one retry, and multiplier
        // 1.0, so the retry's timeout becomes 600000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,
                1,
                1.0F));
        requestQueue.add(request);

    }

    @Override
    public void onResponse(String response) {

        try {
            result = new CustomerDetails();
            // The body is parsed before the checks below, so an empty, "null" or "[]" body throws
            // here and the catch reports ERROR.
            JSONObject object = new JSONObject(response);
            if(!response.equals("null") && !response.equals("") && !response.equals("[]")){
                String code = object.getString("statuscode");
                String msg = object.getString("status");
                JSONObject data, remitter, beneficiary;
                if(code.equals("TXN")){
                    data = new JSONObject(object.getString("data"));
                    remitter = new JSONObject(data.getString("remitter"));
                    beneficiary = new JSONObject(data.getString("beneficiary"));

                    String remitter_id = remitter.getString("id");
                    prefs.setRemitterId(remitter_id);
                    String status = beneficiary.getString("status");
                    String id = beneficiary.getString("id");

                    // Status "0" with id "42" gives ("ADD", "42"). Status "1" gives ("ADD", "1").
                    // Any other status also sends the id.
                    if(status.equals("0"))
                        callback.onResult("ADD", id);
                    else if(status.equals("1"))
                        callback.onResult("ADD", status);
                    else
                        callback.onResult("ADD", id);
                }else{
                    callback.onResult(code, msg);
                }
            }
        } catch (Exception e) {
            callback.onResult("ERROR", "Something wrong happening!!");
            // The log entry pairs the URL and the parameter names with the raw body; parameter
            // values are not included.
            Logger.log(new Exception(requestLog + " " + response));
            if(AppConstants.isEnabled)Log.e(TAG, e.toString());
        }
        if(AppConstants.isEnabled)Log.e(TAG, "Response  :: "+response);
    }

    /**
     * 404, 500, 503 and 504 get their own messages, and any other code gets ERROR_SERVER_TITLE.
     * With no network response or no body, the same fallback is sent. The failure is logged in
     * every case.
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
