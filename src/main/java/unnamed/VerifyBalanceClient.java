/*
 * Sends a balance verification request through the shared Volley queue and reports the result to a
 * ResultCallback as a tag and a message. getInstance makes the singleton and its SessionStore on
 * first use. sendRequest records the callback and a request description and queues an ApiRequest
 * that answers back to this object. onResponse requires ResponseCode and ResponseMessage and
 * stores SessionID only when it is present, non-empty and not the text "null". It tags the result
 * VBR0 for code "0" or VBR1 otherwise, and onErrorResponse maps HTTP status codes to ERROR
 * messages.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class VerifyBalanceClient implements Response.ErrorListener, Response.Listener<String>{


    public static final String LOG_TAG = "bej";
    private static VerifyBalanceClient instance;
    RequestQueue requestQueue;
    Context context;
    /**
     * Each sendRequest replaces it, so replies reach the most recent callback.
     */
    ResultCallback listener;
    private String lastRequest = "blank";
    private static SessionStore session;


    /**
     * Returns the one instance; the Context passed in later calls is ignored.
     */
    public static VerifyBalanceClient getInstance(Context context) {
        if (instance == null) {
            instance = new VerifyBalanceClient(context);
            session = new SessionStore(context);
        }

        return instance;
    }

    private VerifyBalanceClient(Context context) {
        this.context=context;
        //get volley request queue
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();

    }
    public void sendRequest(ResultCallback listen, String urlname, Map<String, String> param){
        this.listener = listen;

        ApiRequest req = new ApiRequest(urlname,param,this,this);
        if(AppConstants.isEnabled)Log.e(LOG_TAG,urlname.toString()+param.toString());
        lastRequest = urlname.toString()+param.keySet().toString();
        int socketTimeout = 300000;
        // One retry after a 300000 ms timeout; with multiplier 1.0 the retry allows 600000 ms.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        req.setRetryPolicy(policy);
        requestQueue.add(req);

    }

    @Override
    public void onResponse(String result) {
        try{

            // Parsed before the empty checks, so input that is not a JSON object throws and is
            // reported as ERROR.
            JSONObject responseObject = new JSONObject(result);
            if(result.equals("null") || result.equals("") || result.equals("[]")){

                listener.onResult("ELSE", "Server not Responding!");
            }else{


                // Empty by default, so a reply lacking SessionID keeps the stored id unchanged.
                String sessionID = "";

                if(responseObject.has("SessionID")) {
                    sessionID = responseObject.getString("SessionID");
                }


                String responseCode = responseObject.getString("ResponseCode");

                String responseMessage = responseObject.getString("ResponseMessage");

                // Success is the exact text "0"; any other code, including "00", takes the VBR1
                // branch.
                if(responseCode.equals("0")){

                    // The stored id is replaced only by a non-empty value that is not "null", and
                    // this happens before the callback runs.
                    if(sessionID.length()!=0 && !sessionID.equals("null")) {
                        session.saveSessionId(sessionID);
                    }

                    listener.onResult("VBR0", responseMessage);

                }else {
                    if(sessionID.length()!=0 && !sessionID.equals("null")) {
                        session.saveSessionId(sessionID);
                    }

                    listener.onResult("VBR1", responseMessage);

                }



            }

        }catch (Exception e){

            listener.onResult("ERROR", "Something wrong happening!!");
            // Reports the request description and the raw body to Logger.
            Logger.logException(new Exception(lastRequest+" "+result));
            if(AppConstants.isEnabled)Log.e(LOG_TAG,e.toString());
        }

        if(AppConstants.isEnabled)Log.e(LOG_TAG,"Response  :: " + result);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {

            NetworkResponse networkResponse = error.networkResponse;

            // Code mapping applies only when a body arrived; otherwise the result is
            // ERROR_SERVER_TITLE.
            if(networkResponse!=null && networkResponse.data!=null)
            {
                int code = 0;
                if(networkResponse != null)
                {
                    code = networkResponse.statusCode;
                }

                if(code==404){
                    listener.onResult( "ERROR", AppConstants.ERROR_NOT_FOUND_MESSAGE);
                }else if(code==500){
                    listener.onResult( "ERROR",AppConstants.ERROR_GENERIC_MESSAGE);
                }else if(code==503){
                    listener.onResult( "ERROR",AppConstants.MAINTENANCE_MESSAGE);
                }
                else if(code==504){
                    listener.onResult( "ERROR",AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE);
                }
                else{
                    listener.onResult( "ERROR",AppConstants.ERROR_SERVER_TITLE);
                }

                if(AppConstants.isEnabled)
                    Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult( "ERROR",AppConstants.ERROR_SERVER_TITLE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            listener.onResult( "ERROR",AppConstants.ERROR_SERVER_TITLE);

        }
        // Reported for every error, after the callback has been called.
        Logger.logException(new Exception(lastRequest+" "+error.toString()));
    }


}
