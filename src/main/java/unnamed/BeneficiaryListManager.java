/*
 * Fetches the beneficiary list over Volley and hands the outcome to a caller's ResultCallback. A
 * caller gets the single shared instance through getInstance, then calls sendRequest, which queues
 * the request with this object as both success and error listener. onResponse parses the JSON into
 * BeneficiaryInfo objects, publishes them in AppGlobals.pendingList, saves the returned session ID
 * and reports a code; onErrorResponse maps HTTP failures to messages. The callback and request
 * summary are fields shared by all calls, so overlapping requests report to whichever callback was
 * set last.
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

public class BeneficiaryListManager implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "bec";
    Context context;
    private List<BeneficiaryInfo> beneficiaries;
    private static BeneficiaryListManager instance;
    RequestQueue requestQueue;
    ResultCallback callback;
    private static SessionStore session;

    /**
     * Summary of the most recent request (URL plus parameter names), prefixed to every exception
     * sent to Logger; stays "blank" until the first sendRequest.
     */
    private String lastRequest = "blank";

    private BeneficiaryListManager(Context context) {
        this.context = context;
        this.requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    /**
     * Creates the instance and the static SessionStore together on the first call only; later
     * calls ignore their context argument and reuse the first one.
     */
    public static BeneficiaryListManager getInstance(Context context) {
        if (instance == null) {
            instance = new BeneficiaryListManager(context);
            session = new SessionStore(context);
        }
        return instance;
    }

    public void sendRequest(ResultCallback obj, String url, Map<String, String> params) {
        callback = obj;

        ApiRequest request = new ApiRequest(url, params, this, this);

        // only parameter names are logged, the values carry session data
        if (AppConstants.isEnabled) {
            Log.e(TAG, url.toString() + params.keySet().toString());
        }
        lastRequest = url.toString() + params.keySet().toString();
        // Each attempt waits up to 300000 ms (five minutes), with one retry and a backoff
        // multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,
                1,
                1.0f));

        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {

        try {
            beneficiaries = new ArrayList<BeneficiaryInfo>();
            JSONObject object = new JSONObject(response);


            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE", "Server not Responding!");

            } else {


                // getString throws when a key is absent, so a reply lacking any of these three
                // fields goes to the catch block and reports ERROR.
                String responseCode = object.getString("ResponseCode");

                String SessionID = object.getString("SessionID");
                String ResponseMessage = object.getString("ResponseMessage");




                if (responseCode.equals("0")) {

                    // Reading the nested value through getString and parsing it again accepts
                    // BeneficiaryDetails whether it arrives as an object or as a JSON-encoded
                    // string.
                    JSONObject bendet = new JSONObject(object.getString("BeneficiaryDetails"));
                    JSONArray array = new JSONArray(bendet.getString("BeneficiaryDetail"));
                    // Every entry must carry all eleven keys; one missing key aborts the loop, so
                    // a partial list is never published. For example, two complete entries yield a
                    // two-item pendingList.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        BeneficiaryInfo beninfo = new BeneficiaryInfo();

                        beninfo.setName(obj.getString("Name"));
                        beninfo.setBankName(obj.getString("BankName"));
                        beninfo.setBankBranch(obj.getString("BankBranch"));
                        beninfo.setBankCity(obj.getString("BankCity"));
                        beninfo.setIfscCode(obj.getString("BankIfscode"));
                        beninfo.setAccountNumber(obj.getString("BankAccountNumber"));
                        beninfo.setBeneficiaryType(obj.getString("BeneficiaryType"));
                        beninfo.setBeneficiaryCode(obj.getString("BeneficiaryCode"));
                        beninfo.setStatus(obj.getString("Status"));
                        beninfo.setOrgTransRefNum(obj.getString("OrgTransRefNum"));
                        beninfo.setOrgAckNo(obj.getString("OrgAckNo"));

                        beneficiaries.add(beninfo);

                    }


                    // Stored only after every entry parsed, so a malformed list leaves the
                    // previous session ID in place.
                    session.setSessionId(SessionID);


                    AppGlobals.pendingList = beneficiaries;
                    callback.onResult("BDL0", ResponseMessage);
                } else {
                    // Non-zero codes still report BDL0, so only the message differs; pendingList
                    // becomes the empty list created at the top of onResponse.
                    AppGlobals.pendingList = beneficiaries;
                    session.setSessionId(SessionID);

                    callback.onResult("BDL0", ResponseMessage);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult("ERROR", "Something wrong happening!!");
            // Logs the request summary with the raw body so the failing reply can be inspected.
            Logger.logException(new Exception(lastRequest + " " + response));
            if (AppConstants.isEnabled) {
                Log.e(TAG, e.toString());
            }
        }


        if (AppConstants.isEnabled) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {

                int errorCode = 0;
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    errorCode = error.networkResponse.statusCode;
                }


                // 404, 500, 503 and 504 each map to their own message; any other status, such as
                // 502, falls back to ERROR_SERVER_TITLE.
                if (errorCode == 404) {
                    callback.onResult("ERROR", AppConstants.ERROR_NOT_FOUND_MESSAGE);

                } else if (errorCode == 500) {
                    callback.onResult("ERROR", AppConstants.ERROR_GENERIC_MESSAGE);

                } else if (errorCode == 503) {
                    callback.onResult("ERROR", AppConstants.MAINTENANCE_MESSAGE);

                } else if (errorCode == 504) {
                    callback.onResult("ERROR", AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE);

                } else {
                    callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);

                }
                if (AppConstants.isEnabled) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());

                }

            } else {
                // When Volley supplies no network response or no body, the generic server message
                // is reported.
                callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }


        } catch (Exception ex) {

            ex.printStackTrace();
            callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }

        // Every error, whichever branch ran, is logged with the request summary.
        Logger.logException(new Exception(lastRequest + " " + error.toString()));
    }

}
