/*
 * Downloads site configuration and spreads it across the app. sendRequest queues an ApiRequest
 * with this singleton as both the success and the error listener. onResponse parses a JSON object,
 * saves support, GST and gateway-name settings through SessionStore, then publishes three freshly
 * built gateway settings objects to TransferParamsHolder, AppGlobals.configStore and
 * IpaySettingsHolder. Parse and network failures are only logged, so the holders and saved
 * settings keep whatever the last successful reply put there.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public class ConfigLoadHandler implements Response.ErrorListener, Response.Listener<String> {

    /**
     * Created by the first getInstance call together with the shared SessionStore; later calls
     * return it and ignore the Context they pass.
     */
    private static ConfigLoadHandler instance = null;
    Context context;
    ResultCallback callback;
    private static SessionStore sessionStore;
    com.android.volley.RequestQueue requestQueue;
    public static final String TAG = "ber";
    /**
     * Gateway names default to "IMPS" and are not reset per reply, so a later reply without a
     * block keeps the name from an earlier one; secondName and thirdName are never set from the
     * reply and are saved as "IMPS".
     */
    String spaisName="IMPS";
    String secondName="IMPS";
    String thirdName="IMPS";
    String rblName="IMPS";
    String ipayName="IMPS";
    private TransferParams spaisConfig;
    private TransferRequest rblConfig;
    private IpaySettings ipayConfig;
    private ConfigLoadHandler(Context context){
        this.context=context;
        requestQueue= VolleyHelper.getInstance(context).getRequestQueue();
    }
    public static ConfigLoadHandler getInstance(Context context){
        if(instance==null){
            instance=new ConfigLoadHandler(context);
            sessionStore =new SessionStore(context);
        }
        return instance;
    }
    public void sendRequest(ResultCallback callback, String url, Map<String,String> params) {
        this.callback=callback;
        ApiRequest req = new ApiRequest(url,params, this,this);
        if(AppConstants.isEnabled) {
            Log.e(TAG,url.toString()+params.toString());
        }
        // 300000 ms per attempt with one retry; with a backoff multiplier of 1, Volley adds the
        // current timeout on retry, so the second attempt may wait 600000 ms.
        int socketTimeout=5*60*1000;// 5 minutes
        RetryPolicy policy= new DefaultRetryPolicy(socketTimeout, 1, 1f);
        req.setRetryPolicy(policy);
        requestQueue.add(req);

    }
    @Override public void onResponse(String response) {
        try{
            // Built fresh before parsing, so a reply that lacks a gateway block still publishes an
            // empty settings object for it at the end.
            spaisConfig=new TransferParams();
            rblConfig=new TransferRequest();
            ipayConfig=new IpaySettings();
            // Parsing comes before the emptiness check, so any body that is not a JSON object,
            // including "", "[]" and "null", throws here and goes straight to the catch.
            JSONObject jsonObjectResponse = new JSONObject(response);
            if(!response.equals("null")&&!response.equals("")&&!response.equals("[]"))
            {
                // All twelve top-level keys read here are required; a missing one throws before
                // anything is saved or published.
                String websiteName=jsonObjectResponse.getString("websitename");
                String supportContact=jsonObjectResponse.getString("supportcontact");
                String supportEmail=jsonObjectResponse.getString("supportemail");
                String supportAddress=jsonObjectResponse.getString("supportaddress");
                String supportHrs=jsonObjectResponse.getString("supporthrs");
                String showBackground=jsonObjectResponse.getString("showbackground");
                String backgroundImagePath=jsonObjectResponse.getString("backgroundimagepath");
                String isUsernameMobile=jsonObjectResponse.getString("isusernamemobilenumber");
                String checkGST=jsonObjectResponse.getString("checkgst");
                String forceGST=jsonObjectResponse.getString("forcegst");
                String isGSTFieldsReadOnly=jsonObjectResponse.getString("gstfieldsreadonly");
                String allowgstSkip=jsonObjectResponse.getString("allowgstskip");
                // A block is read only when its key exists and is not JSON null, which getString
                // renders as "null"; inside a block all five keys are required.
                if(jsonObjectResponse.has("spaisadmr")&&!jsonObjectResponse.getString("spaisadmr").equals("null")){
                    JSONObject spaisO = jsonObjectResponse.getJSONObject("spaisadmr");
                    spaisName=spaisO.getString("name");
                    spaisConfig.setPaymentMode(spaisO.getString("name"));
                    // The values land in generic slots: minamt in amount, maxamt in limit,
                    // displaymessage in referenceId and validationmessage in remarks, which is
                    // where readers of TransferParamsHolder must look.
                    spaisConfig.setAmount(spaisO.getString("minamt"));
                    spaisConfig.setLimit(spaisO.getString("maxamt"));
                    spaisConfig.setReferenceId(spaisO.getString("displaymessage"));
                    spaisConfig.setRemarks(spaisO.getString("validationmessage"));
                }
                if(jsonObjectResponse.has("rbldmr")&&!jsonObjectResponse.getString("rbldmr").equals("null")){
                    JSONObject rblO = jsonObjectResponse.getJSONObject("rbldmr");
                    rblName=rblO.getString("name");
                    rblConfig.setTransferType(rblO.getString("name"));
                    // Here minamt goes to amount, maxamt to serviceCharge, displaymessage to
                    // remarks and validationmessage to narration.
                    rblConfig.setAmount(rblO.getString("minamt"));
                    rblConfig.setServiceCharge(rblO.getString("maxamt"));
                    rblConfig.setRemarks(rblO.getString("displaymessage"));
                    rblConfig.setNarration(rblO.getString("validationmessage"));
                }
                if(jsonObjectResponse.has("ipaydmr")&&!jsonObjectResponse.getString("ipaydmr").equals("null")){
                    JSONObject ipayO = jsonObjectResponse.getJSONObject("ipaydmr");
                    ipayName=ipayO.getString("name");
                    ipayConfig.setName(ipayO.getString("name"));
                    ipayConfig.setMinAmount(ipayO.getString("minamt"));
                    ipayConfig.setMaxAmount(ipayO.getString("maxamt"));
                    ipayConfig.setDisplayMessage(ipayO.getString("displaymessage"));
                    ipayConfig.setValidationMessage(ipayO.getString("validationmessage"));
                }
                // Arguments are positional and not in parse order: isUsernameMobile comes after
                // allowgstSkip, so any change to the signature must be matched here.
                sessionStore.saveConfig(websiteName,supportContact,supportEmail,supportAddress,
                        supportHrs,showBackground,backgroundImagePath,checkGST,forceGST,isGSTFieldsReadOnly,allowgstSkip,
                        isUsernameMobile,spaisName,secondName,thirdName
                ,ipayName);
                // Publishing runs only after the save succeeds, and all three holders are replaced
                // together.
                TransferParamsHolder.transferParams=spaisConfig;
                AppGlobals.configStore=rblConfig;
                IpaySettingsHolder.settings=ipayConfig;

            }

        }
        catch (Exception e){

            // Errors are only logged, and only when AppConstants.isEnabled.
            if(AppConstants.isEnabled) {
                Log.e(TAG, e.toString());
            }
        }

        if(AppConstants.isEnabled) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    /**
     * Network failures are only logged; holders and saved settings keep their previous values.
     */
    @Override public void onErrorResponse(VolleyError error) {

        if(AppConstants.isEnabled) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
    }
}
