/*
 * Sends a request and forwards the "status" field of the JSON object reply to a ResultCallback
 * under the code "COMP". The singleton from getInstance both sends the request and receives
 * Volley's callbacks. It keeps the latest callback and a description of the latest request as
 * shared state. Sentinel bodies report "ELSE", unreadable ones report "ERROR", and HTTP failures
 * report an "ERROR" message chosen by status code.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class CompletionStatusLoader implements Response.ErrorListener, Response.Listener<String>
{
    ResultCallback callback;
    RequestQueue requestQueue;
    Context context;
    private static CompletionStatusLoader instance;
    private static SessionStore helper;
    public static final String TAG = "bew";
    private String lastRequest = "blank";
    private CompletionStatusLoader(Context context)
    {
        this.context = context;
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static CompletionStatusLoader getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new CompletionStatusLoader(context);
            helper = new SessionStore(context);
        }
        return instance;
    }

    public void send(ResultCallback callback,String url, Map<String,String> params)
    {
        // Overwritten per send; the reply is delivered to the most recently supplied callback.
        this.callback=callback;
        ApiRequest request= new ApiRequest(url,params, this, this);
        if(AppConstants.isEnabled)
        {
            Log.e(TAG,url.toString()+params.toString());
        }
        // Only the parameter names are kept, so the failure logs carry no parameter values.
        lastRequest=url.toString()+params.keySet().toString();
        // Five-minute timeout with one retry; the retry's timeout becomes 600000 ms because of the
        // 1.0 multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,1,1.0f));
        requestQueue.add(request);
    }



    @Override
    public void onResponse(String response) {
        try{
            // The sentinel check runs before parsing, so "null", "" and "[]" report "ELSE" instead
            // of failing as JSON.
            if(!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jo = new JSONObject(response);
                if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                    // Example: {"status":"Completed"} calls back ("COMP","Completed"). An object
                    // without "status" throws into the catch block.
                    String status = jo.getString("status");
                    callback.onResult("COMP", status);
                }
            }else
            {
                callback.onResult("ELSE","Server not Responding!");
            }

        }
        catch(Exception e)
        {
            // Reached for malformed JSON or a missing "status" key.
            callback.onResult("ERROR", "Something wrong happening!!");
            if(AppConstants.isEnabled)
            {
                Log.e(TAG,e.toString());
            }
            Logger.log(new Exception(lastRequest+" "+response));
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
            // A timeout or lost connection leaves networkResponse null, which gets
            // ERROR_SERVER_TITLE.
            if (networkResponse != null && networkResponse.data != null)
            {
                int res=0;
                if(networkResponse!=null)
                {
                    res=networkResponse.statusCode;
                }
                // Example: a 503 reply reports MAINTENANCE_MESSAGE. Unlisted codes such as 400
                // report ERROR_SERVER_TITLE.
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
        // Runs after every error branch and logs the last request's URL and parameter names.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
