/*
 * Sends a transaction result request through the shared Volley queue and reports the outcome to a
 * ResultCallback as a tag and a message. getInstance builds the singleton and its SessionStore
 * once. sendRequest stores the callback and a request description and queues an ApiRequest that
 * answers back to this object. onResponse requires ResponseCode and ResponseMessage but saves
 * SessionID only when it is present and non-empty. It tags the result RT0 for code "0" or RT1
 * otherwise, and onErrorResponse maps HTTP status codes to ERROR messages.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class TransactionResultClient implements Response.ErrorListener, Response.Listener<String> {

    public static final String LOG_TAG = "bef";
    Context context;
    /**
     * Overwritten by each sendRequest; the reply goes to whichever callback was set last.
     */
    ResultCallback listener;
    private static TransactionResultClient instance;
    private static SessionStore session;
    RequestQueue requestQueue;
    /**
     * Holds the URL plus the parameter names for error reports; it reads "blank" until the first
     * request.
     */
    private String lastRequest = "blank";

    private TransactionResultClient(Context context) {
        this.context=context;
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first call's Context is used, both for the instance and for its SessionStore.
     */
    public static TransactionResultClient getInstance(Context context) {
        if (instance == null){
            instance = new TransactionResultClient(context);
            session = new SessionStore(context);
        }

        return instance;
    }

    public void sendRequest(ResultCallback listener,String urlname,Map<String, String> param){


        this.listener = listener;
        ApiRequest newReq = new ApiRequest(urlname,param,this,this);
        if(AppConstants.isEnabled)Log.e(LOG_TAG,urlname.toString()+param.toString());
        lastRequest = urlname.toString()+param.keySet().toString();
        // Five-minute timeout with one retry; a 1.0 multiplier lets the retry wait 600000 ms.
        int socketTimeout = 300000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        newReq.setRetryPolicy(policy);
        requestQueue.add(newReq);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {

            NetworkResponse networkResponse = error.networkResponse;

            // Status codes are read only when a body came back; otherwise the result is
            // ERROR_SERVER_TITLE.
            if (networkResponse != null && networkResponse.data != null) {
                int code = 0;
                if (networkResponse != null) {
                    code = networkResponse.statusCode;
                }

                // Example: 500 gives ERROR_GENERIC_MESSAGE, while 403 is unlisted and falls to
                // ERROR_SERVER_TITLE.
                if (code == 404) {
                    listener.onResult("ERROR", AppConstants.ERROR_NOT_FOUND_MESSAGE);
                } else if (code == 500) {
                    listener.onResult("ERROR",AppConstants.ERROR_GENERIC_MESSAGE);
                } else if (code == 503) {
                    listener.onResult("ERROR",AppConstants.MAINTENANCE_MESSAGE);
                } else if (code == 504) {
                    listener.onResult("ERROR",AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE);
                } else {
                    listener.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
                }

                if(AppConstants.isEnabled)
                    Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }

        Logger.logException(new Exception(lastRequest+" "+error.toString()));
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                listener.onResult("ELSE","Server not Responding!");
            }else {

                // Starts empty, so a reply without SessionID leaves the stored session id
                // untouched.
                String sessionID = "";

                // has() guards the read, so SessionID is optional here, while a missing
                // ResponseCode or ResponseMessage still throws.
                if(responseObject.has("SessionID")) {
                    sessionID = responseObject.getString("SessionID");
                }


                String responseCode = responseObject.getString("ResponseCode");

                String responseMessage = responseObject.getString("ResponseMessage");

                if(responseCode.equals("0")){

                    // Skips an empty id and the literal text "null", keeping the previously saved
                    // id in those cases.
                    if(sessionID.length()!=0 && !sessionID.equals("null")) {
                        session.saveSessionId(sessionID);
                    }

                    listener.onResult("RT0", responseMessage);

                }else {
                    if(sessionID.length()!=0 && !sessionID.equals("null")) {
                        session.saveSessionId(sessionID);
                    }

                    listener.onResult("RT1", responseMessage);

                }

            }
        } catch (Exception ex) {
            listener.onResult("ERROR","Something wrong happening!!");
            // The error report carries the request description and the raw body.
            Logger.logException(new Exception(lastRequest+" "+response));
            if(AppConstants.isEnabled)Log.e(LOG_TAG,ex.toString());

        }
        if(AppConstants.isEnabled)Log.e(LOG_TAG,"Response  :: " + response);

    }
}
