/*
 * Checks an outcome reported by the server. onResponse reads statuscode and status from a JSON
 * object. It maps SUCCESS to the tag CRDR, FAILED to FAILED, and any other code to that code with
 * the fixed text "Server not Responding!". Unlike the sibling handlers, it sends each request once
 * with no retry and records lastRequest before building the request. The error path maps HTTP
 * statuses to ERROR messages as the others do.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public class StatusResponseHandler implements Response.ErrorListener, Response.Listener<String> {

    private static StatusResponseHandler instance = null;
    Context context;
    ResultCallback callback;
    private static SessionStore sessionStore;
    com.android.volley.RequestQueue requestQueue;
    public static final String TAG = "beo";
    private String lastRequest = "blank";
    private StatusResponseHandler(Context context){
        this.context=context;
        requestQueue= VolleyHelper.getInstance(context).getRequestQueue();
    }
    public static StatusResponseHandler getInstance(Context context){
        if(instance==null){
            instance=new StatusResponseHandler(context);
            sessionStore =new SessionStore(context);
        }
        return instance;
    }
    public void sendRequest(ResultCallback callback, String url, Map<String,String> params) {
        this.callback=callback;
        // Only the URL and the parameter names are kept for the failure log.
        lastRequest = url.toString() + params.keySet().toString();
        ApiRequest req = new ApiRequest(url,params, this,this);
        if(AppConstants.isEnabled) {
            Log.e(TAG,url.toString()+params.toString());
        }

        int socketTimeout=5*60*1000;// 5 minutes
        // Zero retries: a single attempt of up to 300000 ms, after which a timeout goes straight
        // to onErrorResponse.
        RetryPolicy policy= new DefaultRetryPolicy(socketTimeout, 0, 1f);
        req.setRetryPolicy(policy);
        requestQueue.add(req);

    }
    @Override public void onResponse(String response) {
        try{
            // Parsing precedes the emptiness check, so "", "[]" and "null" throw and report ERROR
            // rather than ELSE.
            JSONObject jsonObjectResponse = new JSONObject(response);
            if(!response.equals("null")&&!response.equals("")&&!response.equals("[]"))
            {
                // Both keys are required; a missing one reports ERROR.
                String statuscode=jsonObjectResponse.getString("statuscode");
                String  actualMessage=jsonObjectResponse.getString("status");
                // The comparison is exact and case-sensitive, so "success" falls into the last
                // branch.
                if(statuscode.equals("SUCCESS"))
                {
                    callback.onResult("CRDR", actualMessage);
                }
                else
                    {
                    if(statuscode.equals("FAILED")){

                        callback.onResult(statuscode, actualMessage);
                    }
                    else {
                        // For example, statuscode "PENDING" yields onResult("PENDING", "Server not
                        // Responding!"), and the server's status text is dropped.
                        callback.onResult(statuscode, "Server not Responding!");
                    }

                }

            }
            else
            {
                callback.onResult("ELSE","Server not Responding!");
            }
        }
        catch (Exception e){
            callback.onResult("ERROR", "Something wrong happening!!");
            // Logged on every parse failure, regardless of AppConstants.isEnabled.
            Logger.log(new Exception(lastRequest + " "+response));
            if(AppConstants.isEnabled) {
                Log.e(TAG, e.toString());
            }
        }

        if(AppConstants.isEnabled) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    @Override public void onErrorResponse(VolleyError error) {

        try{
            // No HTTP reply, as on a timeout or a lost connection, means a null networkResponse
            // and ERROR_SERVER_TITLE.
            NetworkResponse response = error.networkResponse;
            if(response != null && response.data != null){
                int statusCode = 0;
                if(response != null) {
                    statusCode = response.statusCode;
                }

                // 404, 500, 503 and 504 get dedicated messages; everything else gets
                // ERROR_SERVER_TITLE, always under the tag ERROR.
                if(statusCode == 404)
                {

                    callback.onResult("ERROR", AppConstants.ERROR_NOT_FOUND_MESSAGE);

                }
                else if(statusCode == 500)
                {

                    callback.onResult("ERROR", AppConstants.ERROR_GENERIC_MESSAGE);

                }
                else if(statusCode == 503)
                {

                    callback.onResult("ERROR", AppConstants.MAINTENANCE_MESSAGE);

                }
                else if(statusCode == 504)
                {

                    callback.onResult("ERROR", AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE);

                }
                else {
                    callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
                }
                if(AppConstants.isEnabled) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            }
            else {
                callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }
        }
        catch(Exception e){
            // Even if the callback itself throws above, one more ERROR_SERVER_TITLE result is
            // sent.
            e.printStackTrace();
            callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }
        // Logged for every error with the request identity.
        Logger.log(new Exception(lastRequest + " "+ error.toString()));
    }
}
