/*
 * Sends a request whose JSON object reply carries "statuscode" and "status", and reports both to a
 * ResultCallback. Codes other than SUCCESS and FAILED are reported with a fixed message. send
 * builds a fresh ResultStatusLoader for each request and gives it that request's callback and
 * description. Volley's onResponse or onErrorResponse therefore runs on that per-request object.
 * The shared instance from getInstance only starts requests; its own callback and lastRequest
 * fields are overwritten by each send.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class ResultStatusLoader implements Response.ErrorListener, Response.Listener<String>
{
    ResultCallback callback;
    RequestQueue requestQueue;
    Context context;
    private static ResultStatusLoader instance;
    private static SessionStore helper;
    public static final String TAG = "beu";
    private String lastRequest = "blank";

    private ResultStatusLoader(Context context)
    {
        this.context = context;
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static ResultStatusLoader getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new ResultStatusLoader(context);
            helper = new SessionStore(context);
        }
        return instance;
    }

    public void send(ResultCallback callback,String url, Map<String,String> params)
    {
        this.callback=callback;
        // A separate handler per request ties each reply to the callback passed with it, even when
        // several sends overlap.
        ResultStatusLoader handler = new ResultStatusLoader(context);
        handler.callback = callback;
        ApiRequest request= new ApiRequest(url,params, handler, handler);
        if(AppConstants.isEnabled)
        {
            Log.e(TAG,url.toString()+params.toString());
        }
        lastRequest=url.toString()+params.keySet().toString();
        // Copied so the handler's failure logs name its own request rather than a later one.
        handler.lastRequest = lastRequest;
        // Five-minute timeout with one retry; the 1.0 multiplier makes the retry wait 600000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,1,1.0f));
        requestQueue.add(request);
    }



    @Override
    public void onResponse(String response) {
        try{
            // Parsing comes first. A body of "null" or "" is not a JSON object and throws here, so
            // it is reported as "ERROR".
            JSONObject jo = new JSONObject(response);
            if(!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                String stcode = jo.getString("statuscode");
                String status = jo.getString("status");
                // Example: {"statuscode":"FAILED","status":"Declined"} calls back
                // ("FAILED","Declined"). Any other code is reported with "Server not Responding!".
                if(stcode.equals("SUCCESS")) {
                    callback.onResult(stcode, status);
                }else if(stcode.equals("FAILED")) {
                    callback.onResult(stcode, status);
                }else
                {
                    callback.onResult(stcode, "Server not Responding!");
                }
            }
            else
            {
                callback.onResult("ELSE", "Server not Responding!");

            }

        }
        catch(Exception e)
        {
            // Reached for malformed JSON or a missing key. Runs on the per-request handler, so its
            // lastRequest is the matching request.
            callback.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequest+" "+response));
            if(AppConstants.isEnabled)
            {
                Log.e(TAG,e.toString());
            }
        }
        if(AppConstants.isEnabled)
        {
            Log.e(TAG,"Response  :: "+response);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse networkResponse = error.networkResponse;
            // No HTTP reply, as on a timeout, leaves networkResponse null and yields
            // ERROR_SERVER_TITLE.
            if (networkResponse != null && networkResponse.data != null)
            {
                int res=0;
                if(networkResponse!=null)
                {
                    res=networkResponse.statusCode;
                }
                // Example: a 404 reply reports ERROR_NOT_FOUND_MESSAGE. Codes not listed report
                // ERROR_SERVER_TITLE.
                if (res == 404) {
                    callback.onResult("ERROR", AppConstants.ERROR_NOT_FOUND_MESSAGE);
                } else if (res == 500) {
                    callback.onResult("ERROR", AppConstants.ERROR_GENERIC_MESSAGE);
                } else if (res == 503) {
                    callback.onResult("ERROR", AppConstants.MAINTENANCE_MESSAGE);
                }
                else if (res == 504) {
                    callback.onResult("ERROR", AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE);
                }
                else
                {
                    callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
                }
                if (AppConstants.isEnabled) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }

            }
            else
            {
                callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }
        }catch(Exception e)
        {

            e.printStackTrace();
            callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }
        // Logged after every error with this handler's own request description.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
