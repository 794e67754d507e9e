package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemitterDetailsRequest implements Response.ErrorListener, Response.Listener<String> {


    public static final String TAG = "bbn";

    Context context;
    private static RemitterDetailsRequest instance;
    RequestQueue requestQueue;
    private static SessionStore prefs;

    private String requestLog = "blank";

    private RemitterDetailsRequest(Context context) {
        this.context = context;
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static RemitterDetailsRequest getInstance(Context context) {
        if(instance == null){
            instance = new RemitterDetailsRequest(context);
            prefs = new SessionStore(context);
        }
        return instance;
    }

    ResultCallback callback;

    public void send(ResultCallback callbacks, String url, Map<String, String> params) {
        this.callback = callbacks;
        ApiRequest request = new ApiRequest(url, params, this, this);
        if(AppConstants.isEnabled)Log.e(TAG, url.toString() + params.toString());

        requestLog = url.toString() + params.toString();
        request.setRetryPolicy(new DefaultRetryPolicy(300000,
                1,
                1.0F));
        requestQueue.add(request);

    }

    @Override
    public void onResponse(String response) {

        try {
            JSONObject object = new JSONObject(response);
            if(!response.equals("null") && !response.equals("") && !response.equals("[]")){
                String code = object.getString("statuscode");
                String msg = object.getString("status");
                JSONObject data, remitter;
                if(code.equals("TXN")){
                    data = new JSONObject(object.getString("data"));
                    remitter = new JSONObject(data.getString("remitter"));
                    prefs.saveIpayDetails(remitter.getString("id"), remitter.getString("name"), remitter.getString("mobile"),
                            remitter.getString("address"), remitter.getString("pincode"), remitter.getString("city"),
                            // kycdocs (REQUIRED/UPLOADED) is what getKycStatus() reads, kycstatus ("0"/"1") getKycFlag()
                            remitter.getString("state"), remitter.getString("kycdocs"), remitter.getString("kycstatus"),
                            remitter.getString("consumedlimit"), remitter.getString("remaininglimit"),
                            remitter.getString("is_verified"));
                    // IPayTransferActivity shows getSenderName()/getMonthlyLimit() after this answer
                    prefs.saveSenderDetails(remitter.getString("name"), remitter.getString("remaininglimit"));

                    List<BeneficiaryInfo> beneficiaries = new ArrayList<>();
                    JSONArray array = data.getJSONArray("beneficiary");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        BeneficiaryInfo beneficiary = new BeneficiaryInfo();
                        beneficiary.setBeneficiaryCode(obj.getString("id"));
                        beneficiary.setName(obj.getString("name"));
                        beneficiary.setAccountNumber(obj.getString("account"));
                        beneficiary.setBankName(obj.getString("bank"));
                        beneficiary.setIfscCode(obj.getString("ifsc"));
                        beneficiary.setStatus(obj.getString("status"));
                        beneficiaries.add(beneficiary);
                    }
                    // refilled in place: the adapters hold this list (beneficiaryList is the same list)
                    IpaySettingsHolder.beneficiaries.clear();
                    IpaySettingsHolder.beneficiaries.addAll(beneficiaries);
                    callback.onResult("TXN", msg);
                }else{
                    callback.onResult(code, msg);
                }
            }
        } catch (Exception e) {
            callback.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(requestLog + " " + response));
            if(AppConstants.isEnabled)Log.e(TAG, e.toString());
        }
        if(AppConstants.isEnabled)Log.e(TAG, "Response  :: "+response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                int errorCode = 0;
                if (response != null) {
                    errorCode = response.statusCode;
                }
                String message;
                if (errorCode == 404) {
                    message = AppConstants.ERROR_NOT_FOUND_MESSAGE;
                } else if (errorCode == 500) {
                    message = AppConstants.ERROR_GENERIC_MESSAGE;
                } else if (errorCode == 503){
                    message = AppConstants.MAINTENANCE_MESSAGE;
                }else if(errorCode == 504){
                    message = AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE;
                }else {
                    message = AppConstants.ERROR_SERVER_TITLE;
                }
                callback.onResult("ERROR", message);

                if(AppConstants.isEnabled)Log.e(TAG, "onErrorResponse  :: "+error.getMessage() );
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }
        Logger.log(new Exception(requestLog + " " + error.toString()));
    }
}
