/*
 * Fetches the user's beneficiary list through the shared Volley queue and publishes it to
 * AppData.beneficiaries. A single instance is created on first getInstance call. sendRequest
 * stores the callback and a request label, then queues an ApiRequest that reports back here.
 * onResponse rebuilds the list from the "beneficiaries" array only when statuscode is "0", then
 * passes statuscode and status to the callback. onErrorResponse turns HTTP failures into ERROR
 * with a message chosen by status code.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeneficiaryFetcher implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = "bgn";
    private static BeneficiaryFetcher instance;
    Context context;
    RequestQueue requestQueue;
    /**
     * Rebuilt on every reply, and also read from AppData once published.
     */
    List<SpBeneficiaryItem> beneficiaries;
    private static SessionStore session;
    /**
     * Replaced by each sendRequest, so only the latest caller is notified.
     */
    ResultCallback callback;
    private BeneficiaryFetcher(Context context) {
        this.context = context;
        requestQueue = VolleyHelper.getInstance(this.context).getRequestQueue();
    }
    public static BeneficiaryFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new BeneficiaryFetcher(context);
            session = new SessionStore(context);
        }
        return instance;
    }
    public void sendRequest(ResultCallback callback, String url, Map<String,String> map) {
        this.callback = callback;
        ApiRequest apiRequest = new ApiRequest(url, map, this, this);
        if(AppConstants.isEnabled)
            Log.e(TAG, url.toString() + map.toString());
        lastRequest = url.toString() + map.keySet().toString();
        // A 300000 ms timeout with one retry, at twice that timeout because the backoff multiplier
        // is 1.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.MINUTES.toMillis(5),
                1,
                1f) );
        requestQueue.add(apiRequest);
    }
    /**
     * The URL and parameter names only, used in failure logs.
     */
    private String lastRequest = "blank";
    @Override
    public void onResponse(String s) {
        try {
            // A new list is made for each reply, so entries from an earlier reply never carry
            // over, even when parsing then fails.
            beneficiaries = new ArrayList<>();
            // A body that is not a JSON object, or has no statuscode or status, throws into the
            // catch and is reported as ERROR.
            JSONObject server_response = new JSONObject(s);
            if (!s.equals("null") && !s.equals("") && !s.equals("[]")) {
                String  statuscode          = server_response.getString("statuscode");
                String  status              = server_response.getString("status");
                // Any other code reports the pair and leaves AppData as it was.
                if(statuscode.equals("0")) {
                    JSONArray arrayBene = server_response.getJSONArray("beneficiaries");
                    // Example: a two-element array yields two items in array order. Every element
                    // needs all six keys; one missing key sends the whole reply to the catch.
                    for(int i=0; i<arrayBene.length(); i++) {
                        JSONObject obj = arrayBene.getJSONObject(i);
                        SpBeneficiaryItem item = new SpBeneficiaryItem();
                        item.setNickname(obj.getString("acnickname"));
                        item.setBeneficiaryCode(obj.getString("benecode"));
                        item.setAccountNumber(obj.getString("acnumber"));
                        item.setAccountType(obj.getString("actype"));
                        item.setIfscCode(obj.getString("acifsc"));
                        item.setBankName(obj.getString("bankname"));
                        beneficiaries.add(item);
                    }
                    // Set only after every element parsed, so AppData never holds a partial list.
                    AppData.beneficiaries = beneficiaries;
                }
                callback.onResult(statuscode, status);
            }
        } catch (Exception e) {
            callback.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequest+" "+s));
            if(AppConstants.isEnabled)
                Log.e(TAG, e.toString());
        }
        if(AppConstants.isEnabled)
            Log.e(TAG, "Response  :: " + s);
    }
    @Override
    public void onErrorResponse(VolleyError e) {
        try {
            // No network response, as on a timeout, gives the generic title. Otherwise 404, 500,
            // 503 and 504 each pick their own message.
            if (e.networkResponse != null && e.networkResponse.data != null) {
                int statusCode = 0;
                if (e.networkResponse != null)
                    statusCode = e.networkResponse.statusCode;
                String text = AppConstants.ERROR_SERVER_TITLE;
                if(statusCode == 404)
                    text = AppConstants.ERROR_NOT_FOUND_MESSAGE;
                else if(statusCode == 500)
                    text = AppConstants.ERROR_GENERIC_MESSAGE;
                else if(statusCode == 503)
                    text = AppConstants.MAINTENANCE_MESSAGE;
                else if(statusCode == 504)
                    text = AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE;
                callback.onResult("ERROR", text);
                if(AppConstants.isEnabled)
                    Log.e(TAG, "onErrorResponse  :: "+e.getMessage());
            } else {
                callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }
        Logger.log(new Exception(lastRequest+" "+e.toString()));
    }
}
