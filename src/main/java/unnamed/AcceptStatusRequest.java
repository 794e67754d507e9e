/*
 * Sends one request through the shared Volley queue and turns the reply into a single
 * ResultCallback call. A reply that parses as a JSON object gives "ACCEPT" with its status text;
 * any failure gives "ERROR" with a message picked from AppConstants. One instance per process
 * holds the queue, the latest callback and a short description of the latest request. sendRequest
 * must run first, because both listeners read the callback it stores. Errors and parse failures
 * are also sent to Logger.report with that description.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class AcceptStatusRequest implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "bfu";
    /**
     * Created on the first getInstance call. Later calls reuse it and ignore the Context they
     * pass.
     */
    private static AcceptStatusRequest instance = null;
    RequestQueue requestQueue;
    Context context;
    /**
     * Each sendRequest overwrites this, so a second request started before the first answers sends
     * both answers to the newer callback.
     */
    ResultCallback callback;
    private static SessionStore sessionStore;
    /**
     * Holds the URL plus the parameter keys of the latest request, without the values, for error
     * reports.
     */
    private String lastRequestInfo="blank";

    private AcceptStatusRequest(Context ctx) {
        this.context = ctx;
        requestQueue = VolleyHelper.getInstance(ctx).getRequestQueue();
    }

    public static AcceptStatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new AcceptStatusRequest(context);
            sessionStore = new SessionStore(context);
        }
        return instance;
    }

    /**
     * This object is both the success and the error listener, so each reply reaches exactly one of
     * onResponse or onErrorResponse.
     */
    public void sendRequest(ResultCallback callbackResult, String url, Map<String, String> params){
        this.callback = callbackResult;
        ApiRequest request = new ApiRequest(url,params,this, this);
        if(AppConstants.isEnabled) Log.e(TAG, "" + url.toString()+params.toString());
        lastRequestInfo=url.toString()+params.keySet().toString();
        // Volley waits 300000 ms (five minutes) on the first try and retries once. With multiplier
        // 1.0 the retry timeout grows to 300000 + 300000 = 600000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,1,1.0f));
        requestQueue.add(request);
    }


    @Override
    public void onErrorResponse(VolleyError error)
    {
        try
        {
            NetworkResponse response = error.networkResponse;
            // An error with no network response, such as a timeout or no connection, skips the
            // status mapping and gets the generic server message.
            if(response != null && response.data != null){
                String errorString = "";
                int httpStatusCode = 0;
                if(response != null)
                    httpStatusCode = response.statusCode;

                // Example: HTTP 503 gives ("ERROR", MAINTENANCE_MESSAGE), while a 401 matches no
                // case and gives ERROR_SERVER_TITLE.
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
            } else {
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
        // Runs after every branch, so each error is reported once whatever the callback did.
        Logger.report(new Exception(lastRequestInfo+" "+error.toString()));


    }

    @Override
    public void onResponse(String response) {

        try {

            // The body must parse as a JSON object. A parse failure, like a missing key below,
            // ends in the catch with "ERROR".
            JSONObject jsonRootObject = new JSONObject(response);

            if(response.equals("null") || response.equals("") || response.equals("[]")){
                callback.onResult("ELSE","Server not Responding!");
            }else {

                // the status code is read only to make sure it is present
                jsonRootObject.getString("statuscode");
                String msg = jsonRootObject.getString("status");
                // The status code's value is never compared, so any reply holding both keys
                // reports "ACCEPT".
                callback.onResult("ACCEPT", msg);

            }
        }catch (Exception e){
            // Reports the raw body together with the request description before telling the
            // callback.
            Logger.report(new Exception(lastRequestInfo+" "+response));
            callback.onResult("ERROR","Something wrong happening!!");
            if(AppConstants.isEnabled) Log.e(TAG,""+e.toString());
        }
        if(AppConstants.isEnabled) Log.e(TAG,"Response  :: "+response);
    }


}
