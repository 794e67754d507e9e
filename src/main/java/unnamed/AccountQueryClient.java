/*
 * Sends a customer account query through the shared Volley queue and reports the reply to a
 * ResultCallback as a tag and a message. Callers get the singleton with getInstance and then call
 * sendRequest, which records the callback and a short request description and queues an ApiRequest
 * whose success and error results come back to this object. On ResponseCode "0", onResponse fills
 * a CustomerDetails, publishes it in AppGlobals and stores the session id, name, limit and gender
 * in SessionStore before reporting QR0. On any other code it stores only the session id and
 * reports QR1. onErrorResponse maps HTTP status codes to message constants under the ERROR tag.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class AccountQueryClient implements Response.ErrorListener, Response.Listener<String> {
    public static final String LOG_TAG = "bed";
    Context context;
    /**
     * Each sendRequest overwrites this, so a reply is delivered to whichever callback was
     * registered last, even if that callback belongs to a later request.
     */
    ResultCallback listener;
    private static AccountQueryClient instance;
    /**
     * Static and created together with the instance, so it is bound to the Context of the first
     * getInstance call.
     */
    private static SessionStore session;
    RequestQueue requestQueue;
    /**
     * A new object is made on each response, and it reaches AppGlobals only after every field has
     * been read.
     */
    private CustomerDetails details;

    /**
     * Holds the URL plus the parameter names, without their values, to label the error reports
     * sent to Logger.
     */
    private String lastRequest = "blank";

    private AccountQueryClient(Context context) {
        this.context=context;
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    /**
     * The singleton and its SessionStore are created on the first call; later calls return the
     * same object and ignore their Context.
     */
    public static AccountQueryClient getInstance(Context context) {
        if (instance == null){
            instance = new AccountQueryClient(context);
            session = new SessionStore(context);
        }

        return instance;
    }

    public void sendRequest(ResultCallback listener,String urlname,Map<String, String> param){
        this.listener = listener;
        ApiRequest newReq = new ApiRequest(urlname,param,this,this);
        if(AppConstants.isEnabled)Log.e(LOG_TAG,urlname.toString()+param.toString());
        lastRequest = urlname.toString()+param.keySet().toString();
        // 300000 ms is five minutes. With one retry and a backoff multiplier of 1.0, Volley adds
        // the current timeout to itself, so the second attempt may wait up to 600000 ms.
        int socketTimeout = 300000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        newReq.setRetryPolicy(policy);
        requestQueue.add(newReq);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {

            NetworkResponse networkResponse = error.networkResponse;

            // Only a reply with a body carries a status code to map. With no response or no body,
            // as on a timeout or a lost connection, the generic server title is sent.
            if (networkResponse != null && networkResponse.data != null) {
                int code = 0;
                if (networkResponse != null) {
                    code = networkResponse.statusCode;
                }

                // Example: a 503 reply yields ERROR with MAINTENANCE_MESSAGE, while an unlisted
                // code such as 401 falls through to ERROR_SERVER_TITLE.
                if (code == 404) {
                    listener.onResult("ERROR", AppConstants.ERROR_NOT_FOUND_MESSAGE);
                } else if (code == 500) {
                    listener.onResult("ERROR",AppConstants.ERROR_GENERIC_MESSAGE);
                } else if (code == 503) {
                    listener.onResult("ERROR",AppConstants.MAINTENANCE_MESSAGE);
                } else if (code == 504) {
                    listener.onResult("ERROR",AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE);
                } else {
                    listener.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
                }

                if(AppConstants.isEnabled)
                    Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }

        // Runs after the callback for every error, including errors caught above, and reports the
        // request description with Volley's error text.
        Logger.logException(new Exception(lastRequest+" "+error.toString()));
    }

    @Override
    public void onResponse(String response) {
        try {

            details = new CustomerDetails();
            // The body is parsed before the empty checks, so text that is not a JSON object, such
            // as "[]", throws and ends in the catch block with the ERROR tag.
            JSONObject responseObject = new JSONObject(response);
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                listener.onResult("ELSE","Server not Responding!");
            }else {

                // All three keys are required; a missing one throws JSONException and the callback
                // gets ERROR instead.
                String responseCode = responseObject.getString("ResponseCode");
                String sessionID = responseObject.getString("SessionID");
                String responseMessage = responseObject.getString("ResponseMessage");

                // The code is compared as text, so only the exact string "0" counts as success.
                if(responseCode.equals("0")){

                    //get data
                    String name = responseObject.getString("Name");
                    String availableLimit = responseObject.getString("AvailLimit");
                    String gender = responseObject.getString("Gender");

                    // Every field is read with getString, so one missing key aborts the branch
                    // before AppGlobals or SessionStore is touched.
                    details.setTransactionRefNo(responseObject.getString("TransactionRefNo"));
                    details.setQueryRefNo(responseObject.getString("QueryRefNo"));
                    details.setProductCode(responseObject.getString("ProductCode"));
                    details.setName(responseObject.getString("Name"));
                    details.setFirstName(responseObject.getString("FirstName"));
                    details.setMiddleName(responseObject.getString("MiddleName"));
                    details.setLastName(responseObject.getString("LastName"));
                    details.setGender(responseObject.getString("Gender"));
                    details.setMobile(responseObject.getString("Mobile"));
                    details.setEmail(responseObject.getString("Email"));
                    details.setAddress1(responseObject.getString("Address1"));
                    details.setAddress2(responseObject.getString("Address2"));
                    details.setMotherMaidenName(responseObject.getString("MotherMaidenName"));
                    details.setCity(responseObject.getString("City"));
                    details.setState(responseObject.getString("State"));
                    details.setPinCode(responseObject.getString("PinCode"));
                    details.setDateOfBirth(responseObject.getString("DateOfBirth"));
                    details.setTransactionStatus(responseObject.getString("TransactionStatus"));
                    details.setAvailLimit(responseObject.getString("AvailLimit"));
                    // The session writes that follow happen before the callback, so the listener
                    // already sees the saved values.
                    AppGlobals.customerDetails = details;

                    //save response element
                    session.saveSessionId(sessionID);
                    session.saveNameAndLimit(name,availableLimit);
                    session.saveGender(gender);
                    listener.onResult("QR0", responseMessage);


                }else {
                    // A non-zero code still refreshes the stored session id before QR1 is
                    // delivered.
                    session.saveSessionId(sessionID);
                    listener.onResult("QR1", responseMessage);
                }


            }
        } catch (Exception ex) {
            listener.onResult("ERROR","Something wrong happening!!");
            // Only the exception's class name is reported here, not the request or the body.
            Logger.logException(new Exception(ex.getClass().getName()));
            if(AppConstants.isEnabled)Log.e(LOG_TAG,ex.toString());

        }
        // Logged on every path, after the callback has run.
        if(AppConstants.isEnabled)Log.e(LOG_TAG,"Response  :: " + response);

    }
}
