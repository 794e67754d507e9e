/*
 * Posts a request through the VolleyHelper queue and reports the JSON reply to a ResultCallback.
 * sendRequest records the callback and a request summary in shared fields of the single instance
 * before queueing. The reply returns to onResponse or onErrorResponse here. A statuscode of "0" is
 * passed on with OTCReferenceCode, other codes come with the status text, and failures come as
 * "ELSE" or "ERROR".
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class OtcRequest implements Response.ErrorListener, Response.Listener<String> {


    public static final String TAG = "bgh";
    /**
     * Built on the first getInstance call with that Context; later Context arguments are ignored.
     */
    private static OtcRequest instance;
    private static SessionStore session;
    Context context;
    RequestQueue queue;
    ResultCallback callback;
    /**
     * Summary of the last request: the url followed by the parameter key set, e.g. U + "[a, b]",
     * with no values.
     */
    private String lastRequest = "blank";

    private OtcRequest(Context context) {
        this.context = context;
        queue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static OtcRequest getInstance(Context context) {
        if (instance == null) {
            instance = new OtcRequest(context);
            session = new SessionStore(context);
        }
        return instance;
    }

    /**
     * Posts the parameters to the url and reports the outcome to the callback.
     *
     * @param callback
     */
    public void sendRequest(ResultCallback callback, String url, Map<String, String> params) {
        this.callback = callback;
        ApiRequest apiRequest = new ApiRequest(url, params, this, this);
        if (AppConstants.isEnabled)
            Log.e(TAG, url.toString() + params.toString());

        lastRequest = url.toString() + params.keySet().toString();
        // Waits up to 300000 ms and retries once, so the same parameters may be posted twice.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0F));
        queue.add(apiRequest);
    }

    @Override
    public void onResponse(String response) {
        try {

            // The bodies "null", "" and "[]" report ("ELSE", "Server not Responding!"); a null
            // body throws into the catch.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                JSONObject result = new JSONObject(response);
                String statuscode = result.getString("statuscode");
                String status = result.getString("status");
                // OTCReferenceCode is read only on success, so a failure reply without it still
                // reports (statuscode, status).
                if (statuscode.equals("0")) {

                    String OTCReferenceCode = result.getString("OTCReferenceCode");

                    // E.g. statuscode "0" with OTCReferenceCode "R1" gives ("0", "R1"), where
                    // DeleteRequest would report "DEL" instead.
                    callback.onResult(statuscode, OTCReferenceCode);
                } else {
                    callback.onResult(statuscode, status);

                }
            } else {
                callback.onResult("ELSE", "Server not Responding!");

            }
        } catch (Exception e) {
            // Invalid JSON, or a missing statuscode or status, ends here.
            callback.onResult("ERROR", "Something wrong happening!!");
            if (AppConstants.isEnabled)
                Log.e(TAG, e.toString());

            Logger.log(new Exception(lastRequest + " " + response));
        }
        if (AppConstants.isEnabled)
            Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse networkResponse = error.networkResponse;
            // With no HTTP reply or no body the generic title is used; otherwise the status code
            // picks the message.
            if (networkResponse != null && networkResponse.data != null) {

                int statusCode = 0;


                if (networkResponse != null) {
                    statusCode = networkResponse.statusCode;
                }
                // E.g. 503 gives MAINTENANCE_MESSAGE and 504 the gateway timeout message; other
                // codes give the server title.
                if (statusCode == 404) {
                    callback.onResult("ERROR", AppConstants.ERROR_NOT_FOUND_MESSAGE);
                } else if (statusCode == 500) {
                    callback.onResult("ERROR", AppConstants.ERROR_GENERIC_MESSAGE);

                } else if (statusCode == 503) {
                    callback.onResult("ERROR", AppConstants.MAINTENANCE_MESSAGE);

                } else if (statusCode == 504) {
                    callback.onResult("ERROR", AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE);

                } else {
                    callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
                }
                if (AppConstants.isEnabled)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());

            } else {
                callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }
        // Logs every error with lastRequest, after the callback has been tried.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }

}
