package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class RechargeService implements Response.ErrorListener, Response.Listener<String> {


    public static final String TAG = "bbk";

    Context context;
    private static RechargeService instance;
    RequestQueue requestQueue;

    private String requestLog = "blank";

    private RechargeService(Context context) {
        this.context = context;
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static RechargeService getInstance(Context context) {
        if(instance == null){
            instance = new RechargeService(context);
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
            if(!response.equals("null") && !response.equals("") && !response.equals("[]")){
                JSONObject object = new JSONObject(response);
                RechargeResponse result = new RechargeResponse();
                result.setReqId(object.getString("reqid"));
                result.setStatus(object.getString("status"));
                result.setRemark(object.getString("remark"));
                result.setBalance(object.getString("balance"));
                result.setMn(object.getString("mn"));
                result.setField1(object.getString("field1"));
                result.setEc(object.getString("ec"));

                if(result.getStatus().equals("SUCCESS")){
                    callback.onResult("SIPAY", result.getRemark());
                }else if(result.getStatus().equals("PENDING")){
                    callback.onResult("PIPAY", result.getRemark());
                }else{
                    callback.onResult(result.getStatus(), result.getRemark());
                }
            }else{
                callback.onResult("ELSE", "Server not Responding!");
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
