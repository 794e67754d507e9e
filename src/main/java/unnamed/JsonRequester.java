package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Base for requests whose raw string reply a subclass parses. One instance serves one request at a
 * time: each call to request overwrites callback and requestLog, so a second request before the
 * first reply changes what the first reply reports and logs.
 */
public abstract class JsonRequester implements Response.ErrorListener, Response.Listener<String> {

    private final String tag;
    private final RequestQueue requestQueue;
    ResultCallback callback;

    private String requestLog = "blank";

    JsonRequester(Context context, String tag) {
        this.tag = tag;
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    void request(ResultCallback callbacks, String url, Map<String, String> params) {
        this.callback = callbacks;
        ApiRequest request = new ApiRequest(url, params, this, this);
        if(AppConstants.isEnabled)Log.e(tag, url.toString() + params.toString());

        // Keeps only the parameter names for the failure log, not their values.
        requestLog = url.toString() + params.keySet().toString();
        // Five-minute timeout with zero retries, so a slow or failed request is never resent
        // automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,
                0,
                1.0F));
        requestQueue.add(request);

    }

    abstract void parse(String response) throws Exception;

    @Override
    public void onResponse(String response) {

        try {
            parse(response);
        } catch (Exception e) {
            // Any parse failure, including a null response, reports "ERROR" to the callback. The
            // response is still logged below.
            callback.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(requestLog + " " + response));
            if(AppConstants.isEnabled)Log.e(tag, e.toString());
        }
        if(AppConstants.isEnabled)Log.e(tag, "Response  :: "+response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            // A failure with no response body, such as a timeout or no connection, gets the
            // generic server title rather than a status-specific message.
            if (response != null && response.data != null) {
                int errorCode = response.statusCode;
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

                if(AppConstants.isEnabled)Log.e(tag, "onErrorResponse  :: "+error.getMessage() );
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
