/*
 * Queries a remittance's status through the shared Volley queue and, on SUCCESS, publishes a
 * RemittanceDetail to AppData.remittanceDetail. A single instance is made on first getInstance
 * call. sendRequest stores the callback and a request label and queues an ApiRequest that reports
 * back here. onResponse reads status and remark, then fills the detail from the optional
 * MoneyRemittance, Beneficiary and BankDetail sections of the "json" member. onErrorResponse maps
 * HTTP failures to ERROR messages.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RemittanceStatusRequester implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = "bgq";
    /**
     * Replaced by each sendRequest, so a reply reaches the most recent caller only.
     */
    ResultCallback callback;
    private static RemittanceStatusRequester instance;
    Context context;
    RequestQueue requestQueue;
    /**
     * Rebuilt at the start of every reply, even one that later fails to parse.
     */
    RemittanceDetail details;
    private static SessionStore session;
    private RemittanceStatusRequester(Context context) {
        this.context = context;
        requestQueue = VolleyHelper.getInstance(this.context).getRequestQueue();
    }
    public static RemittanceStatusRequester getInstance(Context context) {
        if (instance == null) {
            instance = new RemittanceStatusRequester(context);
            session = new SessionStore(context);
        }
        return instance;
    }
    public void sendRequest(ResultCallback callback, String url, Map<String, String> map) {
        this.callback = callback;
        ApiRequest apiRequest = new ApiRequest(url, map, this, this);
        if(AppConstants.isEnabled)
            Log.e(TAG, url.toString() + map.toString());
        lastRequest = url.toString() + map.keySet().toString();
        // A 300000 ms timeout and one retry, whose timeout doubles to 600000 ms with backoff 1.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.MINUTES.toMillis(5),
                1,
                1f) );
        requestQueue.add(apiRequest);
    }
    /**
     * URL plus parameter names, used to label logged failures.
     */
    private String lastRequest = "blank";
    @Override
    public void onResponse(String s) {
        try {
            details = new RemittanceDetail();
            // A body that is not a JSON object, or any required key that is missing, throws into
            // the catch and is reported as ERROR.
            JSONObject server_response = new JSONObject(s);
            if (!s.equals("null") && !s.equals("") && !s.equals("[]")) {
                String  status                  = server_response.getString("status");
                String  remark                  = server_response.getString("remark");
                // Only the exact string "SUCCESS" counts. Any other status becomes the result
                // code, with remark as the message.
                if(status.equals("SUCCESS")) {
                    // org.json's getString returns the text "null" for a JSON null, so this test
                    // spots a null member. An absent member throws instead.
                    String  jsonData                = server_response.getString("json");
                    JSONObject jsonObject;
                    if (!jsonData.equals("null")) {
                        jsonObject = server_response.getJSONObject("json");
                        // Each section may be JSON null and is then skipped, but its key must be
                        // present. Example: Beneficiary filled and BankDetail null set the name,
                        // account and IFSC, while the bank fields stay "".
                        String moneyRemittance = jsonObject.getString("MoneyRemittance");
                        if (!moneyRemittance.equals("null")) {
                            JSONObject jsonRemittance = jsonObject.getJSONObject("MoneyRemittance");
                            details.setMessage(jsonRemittance.getString("Message"));
                        }

                        String beneficiary = jsonObject.getString("Beneficiary");
                        if (!beneficiary.equals("null")) {
                            JSONObject jsonBeneficiary = jsonObject.getJSONObject("Beneficiary");
                            details.setBeneficiaryName(jsonBeneficiary.getString("BeneficiaryName"));
                            details.setAccountNo(jsonBeneficiary.getString("AccountNo"));
                            details.setIfsc(jsonBeneficiary.getString("IFSC"));
                        }

                        String bankDetail = jsonObject.getString("BankDetail");
                        if (!bankDetail.equals("null")) {
                            JSONObject jsonBankDetail = jsonObject.getJSONObject("BankDetail");
                            details.setBankName(jsonBankDetail.getString("BankName"));
                            details.setBranchName(jsonBankDetail.getString("BranchName"));
                            details.setAddress(jsonBankDetail.getString("Address"));
                            details.setState(jsonBankDetail.getString("State"));
                            details.setCity(jsonBankDetail.getString("City"));
                        }
                    }
                    // Published even when "json" was null, in which case every field is "".
                    AppData.remittanceDetail = details;
                    // Success is reported as code "101" with the remark as message.
                    callback.onResult("101", remark);
                } else
                    callback.onResult(status, remark);
            } else {
                callback.onResult("ELSE", s);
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
            // With no network response the generic title is reported. Otherwise 404, 500, 503 and
            // 504 pick their own texts, and any other code keeps the title.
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
