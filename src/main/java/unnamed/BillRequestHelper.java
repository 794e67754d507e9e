package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BillRequestHelper implements Response.ErrorListener, Response.Listener<String> {


    public static final String TAG = "bbm";

    Context context;
    private static BillRequestHelper instance;
    RequestQueue requestQueue;

    private String requestLog = "blank";

    private BillRequestHelper(Context context) {
        this.context = context;
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static BillRequestHelper getInstance(Context context) {
        if(instance == null){
            instance = new BillRequestHelper(context);
        }
        return instance;
    }

    ResultCallback callback;

    public void sendRequest(ResultCallback callbacks, String url, Map<String, String> params) {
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
            List<BillDetail> details = new ArrayList<BillDetail>();
            if(!response.equals("null") && !response.equals("") && !response.equals("[]")){
                JSONObject object = new JSONObject(response);
                if(object.has("billamount")){
                    BillDetail detail = new BillDetail();
                    detail.setBillAmount(object.getString("billamount"));
                    detail.setBillSummary(object.getString("billsummary"));
                    detail.setDueDate(object.getString("duedate"));
                    detail.setMaxBillAmount(object.getString("maxbillamount"));
                    detail.setAcceptPayment(object.getString("acceptpayment"));
                    detail.setAcceptPartPayment(object.getString("acceptpartpayment"));
                    details.add(detail);
                    AppData.billDetailList = AppData.billDetails = details;
                    callback.onResult("BILL", "true");
                }else{
                    AppData.billDetailList = AppData.billDetails = details;
                    callback.onResult("BILL", "false");
                }
            }else{
                AppData.billDetailList = AppData.billDetails = details;
                callback.onResult("BILL", "false");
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
