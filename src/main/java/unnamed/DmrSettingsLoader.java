/*
 * Fetches a settings payload, saves its site, support and GST fields through SessionStore, and
 * publishes three payment-section objects to static holders before reporting "SET". One instance
 * per process holds the shared queue, the callback stored by the latest sendRequest, and a request
 * description used in FirebaseCrash reports. Each reply builds fresh TransferParams,
 * TransferRequest and IpaySettings objects. Nothing is saved or published unless every required
 * key parses. HTTP errors become "ERROR" results chosen by status code.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.util.Map;

import org.json.JSONObject;

public class DmrSettingsLoader implements Response.ErrorListener, Response.Listener<String>{

    public static final String TAG = "bfs";
    /**
     * Created on the first getInstance call. Its section-name fields therefore live across every
     * response the app receives.
     */
    private static DmrSettingsLoader instance = null;
    RequestQueue requestQueue;
    Context context;
    /**
     * Each sendRequest overwrites this, so overlapping requests report to the newest callback.
     */
    ResultCallback callback;

    private static SessionStore sessionStore;
    /**
     * Replaced on every response. A section missing from the reply publishes an object with none
     * of its values set.
     */
    private TransferParams spaSettings;
    private TransferRequest rblSettings;
    private IpaySettings ipaySettings;

    /**
     * Each name keeps the value from the last response that carried its section, or "IMPS" if none
     * has.
     */
    String spaName="IMPS",fundTransferMode="IMPS",bankTransferMode="IMPS",rblName="IMPS",ipayName="IMPS";
    /**
     * Holds the URL plus the parameter keys of the latest request, without the values, for crash
     * reports.
     */
    private String lastRequestInfo="blank";

    private DmrSettingsLoader(Context ctx) {
        this.context = ctx;
        requestQueue = VolleyHelper.getInstance(ctx).getRequestQueue();
    }

    public static DmrSettingsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DmrSettingsLoader(context);
            sessionStore = new SessionStore(context);
        }
        return instance;
    }


    /**
     * Stores the callback first, because onResponse and onErrorResponse both read it when Volley
     * answers.
     */
    public void sendRequest(ResultCallback callbackResult,String url, Map<String, String> params){
        this.callback = callbackResult;
        ApiRequest request = new ApiRequest(url,params,this, this);

        if(AppConstants.isEnabled) Log.e(TAG, "" + url.toString()+params.toString());
        lastRequestInfo=url.toString()+params.keySet().toString();
        // One retry. The first try waits 300000 ms and the retry 600000 ms, since multiplier 1.0
        // adds the current timeout again.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,1,1.0f));
        requestQueue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        try
        {
            NetworkResponse response = error.networkResponse;
            // With no network response, such as a timeout, the status mapping is skipped and the
            // generic server message is sent.
            if(response != null && response.data != null){
                String errorString = "";
                int httpStatusCode = 0;
                if(response != null)
                    httpStatusCode = response.statusCode;

                // Example: HTTP 404 gives ("ERROR", ERROR_NOT_FOUND_MESSAGE), and any unlisted
                // code gives ERROR_SERVER_TITLE.
                if(httpStatusCode == 404)
                {
                    errorString = AppConstants.ERROR_NOT_FOUND_MESSAGE;
                    callback.onResult("ERROR",errorString);
                }
                else if(httpStatusCode==500)
                {
                    errorString=AppConstants.ERROR_GENERIC_MESSAGE;
                    callback.onResult("ERROR",errorString);
                }
                else if(httpStatusCode==503)
                {
                    errorString=AppConstants.MAINTENANCE_MESSAGE;
                    callback.onResult("ERROR",errorString);
                }
                else if(httpStatusCode==504)
                {
                    errorString=AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE;
                    callback.onResult("ERROR",errorString);
                }
                else
                {
                    errorString=AppConstants.ERROR_SERVER_TITLE;
                    callback.onResult("ERROR",errorString);
                }
                if (AppConstants.isEnabled) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            }
            else
            {
                callback.onResult("ERROR",AppConstants.ERROR_SERVER_TITLE);
            }
        }
        catch (Exception e)
        {
            // If the callback itself throws, control lands here and the callback runs again with
            // the generic message.
            e.printStackTrace();
            callback.onResult("ERROR",AppConstants.ERROR_SERVER_TITLE);
        }
        // Reports straight through FirebaseCrash after every branch, with the request description
        // and the error text.
        FirebaseCrash.report(new Exception(lastRequestInfo+" "+error.toString()));


    }

    @Override
    public void onResponse(String response) {

        try {
            // All twelve values come from required root keys. getString throws on any missing one,
            // so control reaches the catch before anything is saved.
            String websiteName, supportContact, supportEmail, supportAddress, supportHours, showbackground, backgroundimagepath, isusernamemobilenumber,checkgst,forcegst,gstfieldsreadonly,allowgstskip;
            spaSettings=new TransferParams();
            rblSettings=new TransferRequest();
            ipaySettings=new IpaySettings();

            // The body must parse as a JSON object, or control goes straight to the catch.
            JSONObject jsonRootObject = new JSONObject(response);
            if(response.equals("null") || response.equals("") || response.equals("[]")){
                callback.onResult("ELSE","Server not Responding!");
            }else{
                // Websitename
                websiteName = jsonRootObject.getString("websitename");
                supportContact = jsonRootObject.getString("supportcontact");
                supportEmail = jsonRootObject.getString("supportemail");
                supportAddress = jsonRootObject.getString("supportaddress");
                supportHours = jsonRootObject.getString("supporthrs");
                showbackground = jsonRootObject.getString("showbackground");
                backgroundimagepath = jsonRootObject.getString("backgroundimagepath");
                isusernamemobilenumber = jsonRootObject.getString("isusernamemobilenumber");
                //GST
                checkgst = jsonRootObject.getString("checkgst");
                forcegst = jsonRootObject.getString("forcegst");
                gstfieldsreadonly = jsonRootObject.getString("gstfieldsreadonly");
                allowgstskip = jsonRootObject.getString("allowgstskip");


                // A section is read only when its key exists and its string form is not "null",
                // which also covers a JSON null. Inside, all five keys are required.
                if(jsonRootObject.has("spaisadmr") && !jsonRootObject.getString("spaisadmr").equals("null")){
                    JSONObject jsonObject = jsonRootObject.getJSONObject("spaisadmr");
                    // The name field changes before the amounts are read. If a later key here is
                    // missing, the new name stays on the instance even though the response fails.
                    spaName = jsonObject.getString("name");
                    spaSettings.setPaymentMode(jsonObject.getString("name"));
                    // minamt goes to the amount, maxamt to the limit, displaymessage to the
                    // reference id and validationmessage to the remarks.
                    spaSettings.setAmount(jsonObject.getString("minamt"));
                    spaSettings.setLimit(jsonObject.getString("maxamt"));
                    spaSettings.setReferenceId(jsonObject.getString("displaymessage"));
                    spaSettings.setRemarks(jsonObject.getString("validationmessage"));
                }
                if(jsonRootObject.has("rbldmr") && !jsonRootObject.getString("rbldmr").equals("null")){
                    JSONObject jsonObject = jsonRootObject.getJSONObject("rbldmr");
                    rblName = jsonObject.getString("name");
                    rblSettings.setTransferType(jsonObject.getString("name"));
                    rblSettings.setAmount(jsonObject.getString("minamt"));
                    // Here maxamt lands in the service charge, displaymessage in the remarks and
                    // validationmessage in the narration.
                    rblSettings.setServiceCharge(jsonObject.getString("maxamt"));
                    rblSettings.setRemarks(jsonObject.getString("displaymessage"));
                    rblSettings.setNarration(jsonObject.getString("validationmessage"));
                }

                if(jsonRootObject.has("ipaydmr") && !jsonRootObject.getString("ipaydmr").equals("null")){
                    JSONObject jsonObject = jsonRootObject.getJSONObject("ipaydmr");
                    ipayName = jsonObject.getString("name");
                    ipaySettings.setName(jsonObject.getString("name"));
                    ipaySettings.setMinAmount(jsonObject.getString("minamt"));
                    ipaySettings.setMaxAmount(jsonObject.getString("maxamt"));
                    ipaySettings.setDisplayMessage(jsonObject.getString("displaymessage"));
                    ipaySettings.setValidationMessage(jsonObject.getString("validationmessage"));
                }

                // The argument order differs from the read order: isusernamemobilenumber follows
                // allowgstskip, and the four names come last.
                sessionStore.saveSettings(websiteName, supportContact, supportEmail, supportAddress, supportHours, showbackground, backgroundimagepath, checkgst, forcegst, gstfieldsreadonly, allowgstskip, isusernamemobilenumber, spaName, fundTransferMode, bankTransferMode,ipayName);
                // The three holders are set only after saveSettings returns, each to an object
                // built from this response.
                TransferParamsHolder.transferParams = spaSettings;
                AppGlobals.configStore = rblSettings;
                IpaySettingsHolder.settings = ipaySettings;
                callback.onResult("SET","Setting");
            }
        }catch (Exception e){
            // Tells the callback first, then reports the raw body with the request description.
            callback.onResult("ERROR","Something wrong happening!!");
            FirebaseCrash.report(new Exception(lastRequestInfo+" "+response));

            if(AppConstants.isEnabled) Log.e(TAG,""+e.toString());
        }
        // Logs the raw body on every path when logging is enabled.
        if(AppConstants.isEnabled) Log.e(TAG,"Response  :: "+response);
    }


}
