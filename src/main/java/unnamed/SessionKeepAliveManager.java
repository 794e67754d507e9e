/*
 * Sends a session keep-alive request and, when the reply carries ResponseCode, SessionID and
 * ResponseMessage with code 0, stores the new session ID. Unlike the other request managers it
 * never invokes the stored callback: parse failures and network errors are only logged, so callers
 * receive no result.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class SessionKeepAliveManager implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "beb";
    Context context;

    private static SessionKeepAliveManager instance;
    RequestQueue requestQueue;
    ResultCallback callback;
    private static SessionStore session;

    private String lastRequest = "blank";

    private SessionKeepAliveManager(Context context) {
        this.context = context;
        this.requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    /**
     * Single shared instance; the static SessionStore is created alongside it on the first call
     * only.
     */
    public static SessionKeepAliveManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionKeepAliveManager(context);
            session = new SessionStore(context);
        }
        return instance;
    }

    public void sendRequest(ResultCallback obj, String url, Map<String, String> params) {
        callback = obj;

        ApiRequest request = new ApiRequest(url, params, this, this);

        // only parameter names are logged, the values carry session data
        if (AppConstants.isEnabled) {
            Log.e(TAG, url.toString() + params.keySet().toString());
        }
        lastRequest = url.toString() + params.keySet().toString();
        // 300000 ms per attempt, one retry, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,
                1,
                1.0f));

        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {


            JSONObject object = new JSONObject(response);


            String ResponseCode = "";
            String ResponseMessage = "";
            String SessionID = "";


            if (response.equals("null") || response.equals("") || response.equals("[]")) {


            } else {
                // All three keys must be present; otherwise the reply is ignored without any
                // error.
                if (object.has("ResponseCode") && object.has("SessionID") && object.has("ResponseMessage")) {


                    ResponseCode = object.getString("ResponseCode");

                    SessionID = object.getString("SessionID");
                    ResponseMessage = object.getString("ResponseMessage");


                    // Only code 0 replaces the stored session ID; any other code keeps the current
                    // one.
                    if (ResponseCode.equals("0")) {
                        session.setSessionId(SessionID);

                    }

                }
            }
        } catch (Exception e) {
            // Logs the request summary and raw body; no callback is made.
            Logger.logException(new Exception(lastRequest + " " + response));

            if (AppConstants.isEnabled) {
                Log.e(TAG, e.toString());
            }
        }


        if (AppConstants.isEnabled) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {


        // Errors are logged with the request summary and never reported to the caller.
        Logger.logException(new Exception(lastRequest+" "+error.toString()));
    }

}
