/*
 * Sends a revalidation request through the shared Volley queue and hands back the parsed result as
 * a RechargeResponse on a BillCallback. sendRequest records the callback, picks up the current
 * AppConstants.reportTask handler and queues an ApiRequest with no retries. onResponse wraps the
 * body in brackets so that one JSON object parses as a one-element array. It copies that object's
 * seven string fields into a RechargeResponse, reports it under the RVB0 tag, then passes it with
 * the SessionStore to the handler. onErrorResponse maps HTTP status codes to ERROR messages with a
 * null result.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RevalidationClient implements Response.ErrorListener, Response.Listener<String>{


    public static final String LOG_TAG = "bei";
    private static RevalidationClient instance;
    RequestQueue requestQueue;
    Context context;
    private String lastRequest = "blank";
    BillCallback listener;
    /**
     * Captured at send time, so a handler set on AppConstants.reportTask after sendRequest is not
     * used for that reply.
     */
    ActionHandler actionHandler;
    /**
     * Static and created only with the first instance; it is handed to the action handler.
     */
    private static SessionStore session;


    public static RevalidationClient getInstance(Context context) {
        if (instance == null) {
            instance = new RevalidationClient(context);
            session = new SessionStore(context);
        }

        return instance;
    }

    private RevalidationClient(Context context) {
        this.context=context;
        //get volley request queue
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();

    }
    public void sendRequest(BillCallback listen, String urlname, Map<String, String> param){
        this.listener = listen;
        actionHandler = AppConstants.reportTask;
        ApiRequest req = new ApiRequest(urlname,param,this,this);
        if(AppConstants.isEnabled)Log.e(LOG_TAG,urlname.toString()+param.toString());
        lastRequest = urlname.toString()+param.keySet().toString();
        int socketTimeout = 300000;
        // Zero retries here: the request is sent once and waits up to 300000 ms.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        req.setRetryPolicy(policy);
        requestQueue.add(req);

    }
    /**
     * Keeps the latest parsed result after the callback returns; it is replaced on each successful
     * reply.
     */
    RechargeResponse response;
    @Override
    public void onResponse(String result) {
        try{

            // These exact strings are treated as no data and are never parsed.
            if(result.equals("null") || result.equals("") || result.equals("[]")){

                listener.onResult( "ELSE", "Server not Responding!",null);
            }else{

                // parsing data
                StringBuffer sb = new StringBuffer("[");
                // Example: the body {"reqid":"7",...} becomes [{"reqid":"7",...}], an array of
                // length 1. A body that is already an array becomes nested, so getJSONObject(0)
                // throws and the catch reports ERROR.
                sb.append(result);
                sb.append("]");
                JSONArray array = new JSONArray(sb.toString());

                response = new RechargeResponse();
                // Each element overwrites the same object, so if the wrapped body held several
                // objects only the last one's fields remain. Every key must exist or getString
                // throws.
                for ( int i = 0; i < array.length(); i++)
                {
                    JSONObject object = array.getJSONObject(i);
                    response.setReqId(object.getString("reqid"));
                    response.setStatus(object.getString("status"));
                    response.setRemark(object.getString("remark"));
                    response.setBalance(object.getString("balance"));
                    response.setMn(object.getString("mn"));
                    response.setField1(object.getString("field1"));
                    response.setEc(object.getString("ec"));
                }

                // RVB0 is sent whatever the status field holds; the caller reads the outcome from
                // the RechargeResponse.
                listener.onResult("RVB0", response.getRemark(), response);
                if(actionHandler != null) {
                    // Runs after the listener. If handle throws, the catch block calls the
                    // listener a second time with ERROR.
                    actionHandler.handle(session, response, "1", "2");
                }
            }

        }catch (Exception e){

            listener.onResult("ERROR", "Something wrong happening!!", null);
            Logger.logException(new Exception(lastRequest+" "+result));
            if(AppConstants.isEnabled)Log.e(LOG_TAG,e.toString());
        }

        if(AppConstants.isEnabled)Log.e(LOG_TAG,"Response  :: " + result);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {

            NetworkResponse networkResponse = error.networkResponse;

            // Without a response body, for instance on a timeout, the generic server title is sent
            // with a null result.
            if(networkResponse!=null && networkResponse.data!=null)
            {
                int code = 0;
                if(networkResponse != null)
                {
                    code = networkResponse.statusCode;
                }

                if(code==404){
                    listener.onResult( "ERROR", AppConstants.ERROR_NOT_FOUND_MESSAGE,null);
                }else if(code==500){
                    listener.onResult( "ERROR",AppConstants.ERROR_GENERIC_MESSAGE,null);
                }else if(code==503){
                    listener.onResult( "ERROR",AppConstants.MAINTENANCE_MESSAGE,null);
                }
                else if(code==504){
                    listener.onResult( "ERROR",AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE,null);
                }
                else{
                    listener.onResult( "ERROR",AppConstants.ERROR_SERVER_TITLE,null);
                }

                if(AppConstants.isEnabled)
                    Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
            }
            else
            {
                listener.onResult( "ERROR",AppConstants.ERROR_SERVER_TITLE,null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            listener.onResult( "ERROR",AppConstants.ERROR_SERVER_TITLE,null);

        }
        // Every error is reported with the request description, after the callback.
        Logger.logException(new Exception(lastRequest+" "+error.toString()));
    }


}
