/*
 * Queues a request with string parameters on the queue from VolleyHelper and hands the reply's own
 * statuscode and status text to a ResultCallback. getInstance keeps one shared instance with a
 * SessionStore. request stores the callback and a log line before queuing an ApiRequest built with
 * this object, whose onResponse and onErrorResponse handle the reply. Malformed replies and
 * network failures are reported as "ERROR" with a message.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class BeneficiaryRemoveValidator implements  Response.ErrorListener, Response.Listener<String> {


    public static final String TAG = "bba";

    Context context;
    private static BeneficiaryRemoveValidator instance;
    RequestQueue requestQueue;
    private static SessionStore prefs;
    private CustomerDetails result;

    private String requestLog = "blank";


    private BeneficiaryRemoveValidator(Context context) {
        this.context = context;
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    /**
     * The first context passed is the one kept; the queue and prefs are built only then.
     */
    public static BeneficiaryRemoveValidator getInstance(Context context) {
        if(instance == null){
            instance = new BeneficiaryRemoveValidator(context);
            prefs = new SessionStore(context);
        }
        return instance;
    }

    ResultCallback callback;

    /**
     * The stored callback and requestLog are overwritten each time, so a reply answers whoever
     * called request last.
     */
    public void request(ResultCallback callbacks, String url, Map<String, String> params) {
        this.callback = callbacks;
        ApiRequest request = new ApiRequest(url, params, this, this);
        if(AppConstants.isEnabled)Log.e(TAG, url.toString() + params.toString());

        // Only parameter names go into the log string, for example the URL followed by "[a, b]"
        // for keys a and b.
        requestLog = url.toString() + params.keySet().toString();
        // Five-minute initial timeout with one retry. With multiplier 1.0, Volley doubles the
        // timeout for that retry.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,
                1,
                1.0F));
        requestQueue.add(request);

    }

    @Override
    public void onResponse(String response) {

        try {
            result = new CustomerDetails();
            // The bodies "", "null" and "[]" are not JSON objects, so they throw here and reach
            // the catch.
            JSONObject object = new JSONObject(response);
            if(!response.equals("null") && !response.equals("") && !response.equals("[]")){
                String code = object.getString("statuscode");
                String msg = object.getString("status");

                // Both branches forward the pair unchanged, so a "TXN" reply arrives as ("TXN",
                // status).
                if(code.equals("TXN")){
                    callback.onResult(code, msg);
                }else{
                    callback.onResult(code, msg);
                }
            }
        } catch (Exception e) {
            callback.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(requestLog + " " + response));
            if(AppConstants.isEnabled)Log.e(TAG, e.toString());
        }
        if(AppConstants.isEnabled)Log.e(TAG, "Response  :: "+response);
    }

    /**
     * With a body present, 404 gives ERROR_NOT_FOUND_MESSAGE, 500 gives ERROR_GENERIC_MESSAGE, 503
     * gives MAINTENANCE_MESSAGE, 504 gives ERROR_GATEWAY_TIMEOUT_MESSAGE, and anything else gives
     * ERROR_SERVER_TITLE.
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
        // Runs after every error, whatever message was sent.
        Logger.log(new Exception(requestLog + " " + error.toString()));
    }
}
