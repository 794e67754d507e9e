/*
 * Loads the transaction history as a JSON array and turns each element into a HistoryItem. It
 * stores the list in AppData.historyList before reporting "HISTORY" to the ResultCallback. The
 * shared instance from getInstance both queues the request and handles Volley's replies, so the
 * callback set by the most recent send receives the outcome. Sentinel bodies report "ELSE" with a
 * no-record message, malformed ones report "ERROR", and HTTP failures report an "ERROR" message
 * chosen by status code.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionHistoryLoader implements Response.ErrorListener, Response.Listener<String>
{
    ResultCallback callback;
    RequestQueue requestQueue;
    Context context;
    private static TransactionHistoryLoader instance;
    private static SessionStore helper;
    /**
     * Rebuilt on each reply; it is published to AppData only after a complete parse.
     */
    List<HistoryItem> history;
    public static final String TAG = "bey";
    private String lastRequest = "blank";
    private TransactionHistoryLoader(Context context)
    {
        this.context = context;
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static TransactionHistoryLoader getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new TransactionHistoryLoader(context);
            helper = new SessionStore(context);
        }
        return instance;
    }

    public void send(ResultCallback callback,String url, Map<String,String> params)
    {
        // Replaced on each send; the reply goes to the most recently supplied callback.
        this.callback=callback;
        ApiRequest request= new ApiRequest(url,params, this, this);
        if(AppConstants.isEnabled)
        {
            Log.e(TAG,url.toString()+params.toString());
        }
        // Stores the URL and only the parameter names, for the failure logs.
        lastRequest=url.toString()+params.keySet().toString();
        // Five-minute timeout with one retry; the 1.0 multiplier raises the retry's timeout to
        // 600000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,1,1.0f));
        requestQueue.add(request);
    }
    @Override
    public void onResponse(String response) {
        try{
            // A new list per reply, so items from an earlier load are never merged in.
            history=new ArrayList<>();
            // The bodies "null", "" and "[]" mean no history and report "ELSE" without parsing.
            if(!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                JSONArray jsonarray = new JSONArray(response);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    HistoryItem historyEntry = new HistoryItem();
                    // Every field is read with getString, so numeric values such as balance arrive
                    // as text. A missing key aborts the whole load into the catch block.
                    historyEntry.setSummary(jsonobject.getString("summary"));
                    historyEntry.setDeduction(jsonobject.getString("deduction"));
                    historyEntry.setBalance(jsonobject.getString("balance"));
                    historyEntry.setStatus(jsonobject.getString("status"));
                    historyEntry.setTimestamp(jsonobject.getString("timestamp"));
                    // The refund flags are kept as strings, so a JSON true is stored as the text
                    // "true".
                    historyEntry.setRefundRequest(jsonobject.getString("isrefundrequest"));
                    historyEntry.setRefundProcessed(jsonobject.getString("isrefundprocessed"));
                    historyEntry.setTranId(jsonobject.getString("tranid"));
                    history.add(historyEntry);


                }
                // Replaced only after every element has parsed. A failure leaves the previous
                // AppData.historyList in place.
                AppData.historyList=history;
                callback.onResult( "HISTORY", "Load");
            }else
            {
                callback.onResult("ELSE","No record found!");
            }

        }
        catch(Exception e)
        {
            // Reached for a body that is not a JSON array or an element missing any of the eight
            // keys.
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
            // Without an HTTP reply, as on a timeout, networkResponse is null and
            // ERROR_SERVER_TITLE is used.
            if (networkResponse != null && networkResponse.data != null)
            {
                int res=0;
                if(networkResponse!=null)
                {
                    res=networkResponse.statusCode;
                }
                // Example: a 504 reply reports ERROR_GATEWAY_TIMEOUT_MESSAGE. Codes not listed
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
        // Logged after every error with the last request's URL and parameter names.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
