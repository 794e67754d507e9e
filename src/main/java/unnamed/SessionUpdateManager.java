/*
 * Sends a session update request and reports DB0 for response code 0, DB1 for any other code, or
 * ERROR on a parse or network failure. getInstance yields one shared instance whose sendRequest
 * replaces the callback and request summary before queuing. Both success and failure codes refresh
 * the stored session ID, but only when the reply carries a usable one.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class SessionUpdateManager implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "bdz";
    Context context;

    private static SessionUpdateManager instance;
    RequestQueue requestQueue;
    ResultCallback callback;
    private static SessionStore session;

    private String lastRequest = "blank";

    private SessionUpdateManager(Context context) {
        this.context = context;
        this.requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    /**
     * The first call creates the instance and the static SessionStore; later contexts are ignored.
     */
    public static SessionUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionUpdateManager(context);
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
        // 300000 ms (five minutes) per attempt, one retry, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,
                1,
                1.0f));

        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);


            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE", "Server not Responding!");

            } else {

                // SessionID is optional here, unlike ResponseCode and ResponseMessage, which throw
                // into the catch block when missing; an absent SessionID stays empty.
                String SessionID ="";
                if(object.has("SessionID")){
                     SessionID = object.getString("SessionID");
                }
                String responseCode = object.getString("ResponseCode");
                String ResponseMessage = object.getString("ResponseMessage");

                if (responseCode.equals("0")) {

                    // An empty ID or the literal text "null" is not saved, so the previous session
                    // ID survives; e.g. a reply with SessionID "" and ResponseCode "0" reports DB0
                    // without touching the session.
                    if (!(SessionID.length() == 0)&& !SessionID.equals("null")) {
                        session.setSessionId(SessionID);
                    }

                    callback.onResult("DB0", ResponseMessage);
                } else {
                    if (!(SessionID.length() == 0)&& !SessionID.equals("null")) {
                        session.setSessionId(SessionID);
                    }
                    // Non-zero codes still save a usable session ID before reporting DB1.
                    callback.onResult("DB1", ResponseMessage);
                }

            }
        } catch (Exception e) {
            callback.onResult("ERROR", "Something wrong happening!!");
            // Records the request summary and raw body for the failed reply.
            Logger.logException(new Exception(lastRequest + " " + response));
            if (AppConstants.isEnabled) {
                Log.e(TAG, e.toString());
            }
        }


        // Logs the raw reply after either path.
        if (AppConstants.isEnabled) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {

                int errorCode = 0;
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    errorCode = error.networkResponse.statusCode;
                }


                // 404, 500, 503 and 504 have dedicated messages; other statuses, and errors
                // without a response body, get ERROR_SERVER_TITLE.
                if (errorCode == 404) {
                    callback.onResult("ERROR", AppConstants.ERROR_NOT_FOUND_MESSAGE);

                } else if (errorCode == 500) {
                    callback.onResult("ERROR", AppConstants.ERROR_GENERIC_MESSAGE);

                } else if (errorCode == 503) {
                    callback.onResult("ERROR", AppConstants.MAINTENANCE_MESSAGE);

                } else if (errorCode == 504) {
                    callback.onResult("ERROR", AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE);

                } else {
                    callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);

                }
                if (AppConstants.isEnabled) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());

                }

            } else {
                callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }


        } catch (Exception ex) {

            ex.printStackTrace();
            callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }

        // Every error is logged after the callback has run.
        Logger.logException(new Exception(lastRequest + " " + error.toString()));
    }

}
