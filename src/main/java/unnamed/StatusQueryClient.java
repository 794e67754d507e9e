/*
 * Sends a status query through the shared Volley queue and reports the result to a ResultCallback
 * as a tag and a message. getInstance creates the singleton and its SessionStore on first use.
 * sendRequest records the callback and a request description and queues an ApiRequest that answers
 * back to this object. onResponse needs ResponseCode, SessionID and ResponseMessage, stores the
 * session id in both branches, and tags the result SR0 for code "0" or SR1 otherwise.
 * onErrorResponse maps HTTP status codes to ERROR messages.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class StatusQueryClient implements Response.ErrorListener, Response.Listener<String> {
    public static final String LOG_TAG = "beg";
    Context context;
    /**
     * Shared across requests: each sendRequest replaces it, so replies go to the latest callback.
     */
    ResultCallback listener;
    private static StatusQueryClient instance;
    private static SessionStore session;
    RequestQueue requestQueue;
    private CustomerDetails details;

    private String lastRequest = "blank";

    private StatusQueryClient(Context context) {
        this.context=context;
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    /**
     * Later calls return the first instance and ignore their Context.
     */
    public static StatusQueryClient getInstance(Context context) {
        if (instance == null){
            instance = new StatusQueryClient(context);
            session = new SessionStore(context);
        }

        return instance;
    }

    public void sendRequest(ResultCallback listener,String urlname,Map<String, String> param){


        this.listener = listener;
        ApiRequest newReq = new ApiRequest(urlname,param,this,this);
        if(AppConstants.isEnabled)Log.e(LOG_TAG,urlname.toString()+param.toString());
        // Only parameter names are kept, so error reports leave out the values.
        lastRequest = urlname.toString()+param.keySet().toString();
        // 300000 ms with one retry. Volley adds the current timeout times 1.0, so the retry may
        // wait 600000 ms.
        int socketTimeout = 300000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        newReq.setRetryPolicy(policy);
        requestQueue.add(newReq);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {

            NetworkResponse networkResponse = error.networkResponse;

            // No response or no body, as on a timeout, skips the status mapping and sends
            // ERROR_SERVER_TITLE.
            if (networkResponse != null && networkResponse.data != null) {
                int code = 0;
                if (networkResponse != null) {
                    code = networkResponse.statusCode;
                }

                // Example: a 504 reply gives ERROR with ERROR_GATEWAY_TIMEOUT_MESSAGE, while 502
                // is not listed and falls to the default.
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

            details = new CustomerDetails();
            // The body is parsed before the empty checks; anything that is not a JSON object
            // throws and ends in the catch block.
            JSONObject responseObject = new JSONObject(response);
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                listener.onResult("ELSE","Server not Responding!");
            }else {

                String responseCode = responseObject.getString("ResponseCode");
                String sessionID = responseObject.getString("SessionID");
                String responseMessage = responseObject.getString("ResponseMessage");

                // In either branch the session id is saved before the listener runs, so it is
                // already in SessionStore when the callback reads it.
                if(responseCode.equals("0")){

                    //save response element
                    session.saveSessionId(sessionID);

                    listener.onResult("SR0", responseMessage);

                }else {

                    session.saveSessionId(sessionID);
                    listener.onResult("SR1", responseMessage);


                }

            }
        } catch (Exception ex) {
            listener.onResult("ERROR","Something wrong happening!!");
            // Reports the request description together with the raw body.
            Logger.logException(new Exception(lastRequest+" "+response));
            if(AppConstants.isEnabled)Log.e(LOG_TAG,ex.toString());

        }
        if(AppConstants.isEnabled)Log.e(LOG_TAG,"Response  :: " + response);

    }
}
