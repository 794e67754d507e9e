/*
 * Sends one request through the shared Volley queue and maps the JSON reply onto ResultCallback
 * results. A "SUCCESS" status code becomes "REJECT", "FAILED" passes through, and any other code
 * is passed on with a fixed message. One instance per process keeps the queue, the callback stored
 * by the latest sendRequest, and a request description for Logger.report. Network and HTTP errors
 * become "ERROR" results chosen by status code.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class RejectStatusRequest implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "bfv";
    /**
     * Created on the first getInstance call. Later calls reuse it and ignore the Context they
     * pass.
     */
    private static RejectStatusRequest instance = null;
    RequestQueue requestQueue;
    Context context;
    /**
     * Each sendRequest overwrites this, so overlapping requests all report to the newest callback.
     */
    ResultCallback callback;
    private static SessionStore sessionStore;

    /**
     * Holds the URL plus the parameter keys of the latest request, without the values, for error
     * reports.
     */
    private String lastRequestInfo="blank";

    private RejectStatusRequest(Context ctx) {
        this.context = ctx;
        requestQueue = VolleyHelper.getInstance(ctx).getRequestQueue();
    }

    public static RejectStatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RejectStatusRequest(context);
            sessionStore = new SessionStore(context);
        }
        return instance;
    }


    /**
     * Stores the callback before queueing, because either listener method may read it once Volley
     * answers.
     */
    public void sendRequest(ResultCallback callbackResult, String url, Map<String, String> params){
        this.callback = callbackResult;
        ApiRequest request = new ApiRequest(url,params,this, this);
        if(AppConstants.isEnabled) Log.e(TAG, "" + url.toString()+params.toString());
        lastRequestInfo=url.toString()+params.keySet().toString();
        // One retry. The first try waits 300000 ms and the retry 600000 ms, since multiplier 1.0
        // doubles the timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,1,1.0f));
        requestQueue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        try
        {
            NetworkResponse response = error.networkResponse;
            // A missing network response, such as a timeout, skips the status mapping and gets
            // ERROR_SERVER_TITLE.
            if(response != null && response.data != null){
                String errorString = "";
                int httpStatusCode = 0;
                if(response != null)
                    httpStatusCode = response.statusCode;

                // Example: HTTP 504 gives ("ERROR", ERROR_GATEWAY_TIMEOUT_MESSAGE), and HTTP 400
                // falls to ERROR_SERVER_TITLE.
                if(httpStatusCode == 404)
                {
                    errorString = AppConstants.ERROR_NOT_FOUND_MESSAGE;
                    callback.onResult("ERROR",errorString);
                }
                else if(httpStatusCode==500)
                {
                    errorString=AppConstants.ERROR_GENERIC_MESSAGE;
                    callback.onResult("ERROR",errorString);
                }
                else if(httpStatusCode==503)
                {
                    errorString=AppConstants.MAINTENANCE_MESSAGE;
                    callback.onResult("ERROR",errorString);
                }
                else if(httpStatusCode==504)
                {
                    errorString=AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE;
                    callback.onResult("ERROR",errorString);
                }
                else
                {
                    errorString=AppConstants.ERROR_SERVER_TITLE;
                    callback.onResult("ERROR",errorString);
                }
                if (AppConstants.isEnabled) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            }
            else
            {
                callback.onResult("ERROR",AppConstants.ERROR_SERVER_TITLE);
            }
        }
        catch (Exception e)
        {
            // If the callback itself throws above, control lands here and the callback is called a
            // second time.
            e.printStackTrace();
            callback.onResult("ERROR",AppConstants.ERROR_SERVER_TITLE);
        }
        // Runs after every branch, so each error is reported once.
        Logger.report(new Exception(lastRequestInfo+" "+error.toString()));


    }

    @Override
    public void onResponse(String response) {

        try {

            // The body must parse as a JSON object with both keys below, or control goes to the
            // catch.
            JSONObject jsonRootObject = new JSONObject(response);

            if(response.equals("null") || response.equals("") || response.equals("[]")){
                callback.onResult("ELSE","Server not Responding!");
            }else {

                String status_code = jsonRootObject.getString("statuscode");
                String msg = jsonRootObject.getString("status");
                // The match is exact and case-sensitive. "SUCCESS" gives ("REJECT", msg) and
                // "FAILED" gives ("FAILED", msg).
                if(status_code.equals("SUCCESS")){
                    callback.onResult("REJECT", msg);
                }else if(status_code.equals("FAILED")){
                    callback.onResult(status_code, msg);
                }else{
                    // Any other code, such as "PENDING", arrives as ("PENDING", "Server not
                    // Responding!"), and the server's status text is dropped.
                    callback.onResult(status_code,"Server not Responding!");
                }
            }
        }catch (Exception e){
            // Tells the callback, logs when enabled, then reports the raw body with the request
            // description.
            callback.onResult("ERROR","Something wrong happening!!");
            if(AppConstants.isEnabled) Log.e(TAG,""+e.toString());

            Logger.report(new Exception(lastRequestInfo+" "+response));
        }
        // Logs the raw body on every path when logging is enabled.
        if(AppConstants.isEnabled) Log.e(TAG,"Response  :: "+response);
    }


}
