/*
 * Queries a customer's transaction details and, on response code 0, fills a CustomerDetails
 * published as AppGlobals.customerDetails, stores the session ID, the name with the available
 * limit, and the gender in the SessionStore, then reports QR0. Other codes report "QR" followed by
 * the code. Parse failures and network errors are only logged and never reach the callback, so a
 * caller waiting on a result gets none in those cases.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class TransactionQueryManager implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "bdx";
    Context context;
    private CustomerDetails queryResult;

    private static TransactionQueryManager instance;
    RequestQueue requestQueue;
    ResultCallback callback;
    private static SessionStore session;
    private String lastRequest = "blank";

    private TransactionQueryManager(Context context) {
        this.context = context;
        this.requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    /**
     * The first call creates the shared instance and the static SessionStore; later context
     * arguments are unused.
     */
    public static TransactionQueryManager getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionQueryManager(context);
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
        // 300000 ms per attempt, one retry, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,
                1,
                1.0f));

        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            queryResult = new CustomerDetails();

            JSONObject object = new JSONObject(response);


            if (response.equals("null") || response.equals("") || response.equals("[]")) {


            } else {


                // These three keys are required; a missing one throws into the catch block, which
                // does not notify the callback.
                String responseCode = object.getString("ResponseCode");

                String SessionID = object.getString("SessionID");
                String ResponseMessage = object.getString("ResponseMessage");


                if (responseCode.equals("0")) {

                    // Name, AvailLimit and Gender are kept for the SessionStore calls below as
                    // well as for the CustomerDetails fields.
                    String Name = object.getString("Name");
                    String AvailLimit = object.getString("AvailLimit");
                    String gender = object.getString("Gender");

                    // All nineteen keys must be present; any missing key stops parsing before
                    // AppGlobals or the session are touched.
                    queryResult.setTransactionRefNo(object.getString("TransactionRefNo"));
                    queryResult.setQueryRefNo(object.getString("QueryRefNo"));
                    queryResult.setProductCode(object.getString("ProductCode"));
                    queryResult.setName(object.getString("Name"));
                    queryResult.setFirstName(object.getString("FirstName"));
                    queryResult.setMiddleName(object.getString("MiddleName"));
                    queryResult.setLastName(object.getString("LastName"));
                    queryResult.setGender(object.getString("Gender"));
                    queryResult.setMobile(object.getString("Mobile"));
                    queryResult.setEmail(object.getString("Email"));
                    queryResult.setAddress1(object.getString("Address1"));
                    queryResult.setAddress2(object.getString("Address2"));
                    queryResult.setMotherMaidenName(object.getString("MotherMaidenName"));
                    queryResult.setCity(object.getString("City"));
                    queryResult.setState(object.getString("State"));
                    queryResult.setPinCode(object.getString("PinCode"));
                    queryResult.setDateOfBirth(object.getString("DateOfBirth"));
                    queryResult.setTransactionStatus(object.getString("TransactionStatus"));
                    queryResult.setAvailLimit(object.getString("AvailLimit"));

                    // Published before the session updates, so both happen only after every field
                    // has parsed.
                    AppGlobals.customerDetails = queryResult;


                    session.setSessionId(SessionID);
                    session.setNameAndLimit(Name, AvailLimit);
                    session.setGender(gender);

                    callback.onResult("QR0", ResponseMessage);

                } else {
                    // The server's code is appended to QR, e.g. ResponseCode "3" reports "QR3".
                    callback.onResult("QR" + responseCode, ResponseMessage);
                }

            }
        } catch (Exception e) {

            // Only the exception's class name follows the request summary here; the response body
            // is not logged with it.
            Logger.logException(new Exception(lastRequest + " " + e.getClass().getSimpleName()));
            if (AppConstants.isEnabled) {
                Log.e(TAG, e.toString());
            }
        }


        // Logs the raw reply whatever the outcome.
        if (AppConstants.isEnabled) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network errors are only logged; the callback is not called.
        Logger.logException(new Exception(lastRequest + " " + error.toString()));
    }
}
