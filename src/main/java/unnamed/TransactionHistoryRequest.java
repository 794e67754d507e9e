/*
 * Fetches transaction history through the VolleyHelper queue and stores it as TransferDetail
 * objects in AppData.transactionList. It then tells the ResultCallback with ("TD", status).
 * sendRequest records the callback and a request summary on the single instance and queues an
 * ApiRequest that answers to this object. SpTransactionAdapter reads the stored list when a row is
 * re-initiated, so the field mapping here and the display there must change together.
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

public class TransactionHistoryRequest implements Response.ErrorListener, Response.Listener<String> {


    public static final String TAG = "bgk";
    /**
     * Single instance; its Context comes from the first getInstance call.
     */
    private static TransactionHistoryRequest instance;
    private static SessionStore session;
    Context context;
    RequestQueue queue;
    ResultCallback callback;
    /**
     * Replaced by a new list at the start of each reply.
     */
    List<TransferDetail> transactions;
    private String lastRequest = "blank";

    private TransactionHistoryRequest(Context context) {
        this.context = context;
        queue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static TransactionHistoryRequest getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionHistoryRequest(context);
            session = new SessionStore(context);
        }
        return instance;
    }

    /**
     * Posts the parameters to the url and reports the outcome to the callback.
     *
     * @param callback
     */
    public void sendRequest(ResultCallback callback, String url, Map<String, String> params) {
        this.callback = callback;
        ApiRequest apiRequest = new ApiRequest(url, params, this, this);
        if (AppConstants.isEnabled)
            Log.e(TAG, url.toString() + params.toString());

        lastRequest = url.toString() + params.keySet().toString();
        // Timeout 300000 ms with one retry, so a slow request may be sent twice.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0F));
        queue.add(apiRequest);
    }

    @Override
    public void onResponse(String response) {
        try {
            transactions = new ArrayList<>();

            // Parsed before the emptiness test, so "", "null" or "[]" fail here as text that is
            // not an object and report ERROR rather than ELSE.
            JSONObject result = new JSONObject(response);
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                // A missing statuscode, status or transdetails key throws into the catch; the
                // value of statuscode does not change the outcome.
                String statuscode = result.getString("statuscode");
                String status = result.getString("status");
                JSONArray jsonArray = result.getJSONArray("transdetails");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject transactionsobj = jsonArray.getJSONObject(i);
                    TransferDetail transferDetail = new TransferDetail();
                    // Server names and setter names differ: AgentTransId goes to transactionId,
                    // MrTransId to status, TopupTransId to amount, TransDateTime to remark, Amount
                    // to referenceNo, Status to date, Reinitiate to senderName, BenefAccNo to
                    // receiverName, OriginalTransId to receiverAccount and Remark to receiverIfsc.
                    transferDetail.setTransactionId(transactionsobj.getString("AgentTransId"));
                    transferDetail.setStatus(transactionsobj.getString("MrTransId"));
                    transferDetail.setAmount(transactionsobj.getString("TopupTransId"));
                    transferDetail.setRemark(transactionsobj.getString("TransDateTime"));
                    transferDetail.setReferenceNo(transactionsobj.getString("Amount"));
                    transferDetail.setDate(transactionsobj.getString("Status"));
                    transferDetail.setSenderName(transactionsobj.getString("Reinitiate"));
                    transferDetail.setReceiverName(transactionsobj.getString("BenefAccNo"));
                    transferDetail.setReceiverAccount(transactionsobj.getString("OriginalTransId"));
                    transferDetail.setReceiverIfsc(transactionsobj.getString("Remark"));

                    transactions.add(transferDetail);

                }

                // Set only after every element parses, so a failure part way keeps the previous
                // list; an empty transdetails array sets an empty list.
                AppData.transactionList =transactions;

                // Sent after the list is stored, so the callback can already read
                // AppData.transactionList.
                callback.onResult("TD", status);
            }

        } catch (Exception e) {

            // The raw body is logged before the callback runs.
            Logger.log(new Exception(lastRequest + " " + response));
            callback.onResult("ERROR", "Something wrong happening!!");
            if (AppConstants.isEnabled)
                Log.e(TAG, e.toString());
        }
        if (AppConstants.isEnabled)
            Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse networkResponse = error.networkResponse;
            // Without an HTTP reply or body, ERROR_SERVER_TITLE is reported.
            if (networkResponse != null && networkResponse.data != null) {

                int statusCode = 0;


                if (networkResponse != null) {
                    statusCode = networkResponse.statusCode;
                }
                // 404, 500, 503 and 504 have dedicated messages; e.g. 502 falls to
                // ERROR_SERVER_TITLE.
                if (statusCode == 404) {
                    callback.onResult("ERROR", AppConstants.ERROR_NOT_FOUND_MESSAGE);
                } else if (statusCode == 500) {
                    callback.onResult("ERROR", AppConstants.ERROR_GENERIC_MESSAGE);

                } else if (statusCode == 503) {
                    callback.onResult("ERROR", AppConstants.MAINTENANCE_MESSAGE);

                } else if (statusCode == 504) {
                    callback.onResult("ERROR", AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE);

                } else {
                    callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
                }
                if (AppConstants.isEnabled)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());

            } else {
                callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }
        // Every error is logged with lastRequest after the callback.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
