/*
 * Loads the provider catalogue. sendRequest records the URL and parameter names in lastRequest and
 * queues the request on the shared Volley queue. onResponse turns the JSON array into OperatorInfo
 * objects plus flat field1 and field2 option lists, publishes them to AppData, saves the operators
 * through SessionStore and reports through the ResultCallback. onErrorResponse maps the HTTP
 * status to a message. Because the handler is a lazily created singleton, each reply goes to the
 * callback of the most recent sendRequest, and lastRequest names that latest request.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorLoadHandler implements Response.ErrorListener, Response.Listener<String> {

    private static OperatorLoadHandler instance = null;
    Context context;
    ResultCallback callback;
    private static SessionStore sessionStore;
    com.android.volley.RequestQueue requestQueue;

    public static final String TAG = "bep";
    /**
     * Holds the URL plus the parameter names, never their values, for the diagnostic log; it is
     * "blank" until the first request.
     */
    private String lastRequest = "blank";
    List<OperatorInfo> operators;
    List<Field1Option> field1Options;
    List<Field1Option> field2Options;

    private OperatorLoadHandler(Context context){
        this.context=context;
        requestQueue= VolleyHelper.getInstance(context).getRequestQueue();
    }
    public static OperatorLoadHandler getInstance(Context context){
        if(instance==null){
            instance=new OperatorLoadHandler(context);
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

        // Only keys are kept: params {a=1, b=2} become the URL followed by "[a, b]", in the map's
        // own iteration order.
        lastRequest=url.toString()+params.keySet().toString();
        // One retry: 300000 ms on the first attempt and, with a backoff multiplier of 1, up to
        // 600000 ms on the second.
        int socketTimeout=5*60*1000;// 5 minutes
        RetryPolicy policy= new DefaultRetryPolicy(socketTimeout, 1, 1f);
        req.setRetryPolicy(policy);
        requestQueue.add(req);

    }
    @Override public void onResponse(String response) {
        try{
            // This check runs before JSON parsing, so "", "[]" and "null" reach the ELSE result
            // rather than the catch.
            if(!response.equals("null")&&!response.equals("")&&!response.equals("[]"))
            {
                // New lists are built for each reply, so lists already handed to AppData by an
                // earlier reply are not altered.
                operators = new ArrayList<>();
                field1Options = new ArrayList<>();
                field2Options = new ArrayList<>();
                JSONArray jsonArray=new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    OperatorInfo op = new OperatorInfo();
                    op.setProviderCode(jsonObject.getString("providercode"));
                    op.setProviderName(jsonObject.getString("providername"));
                    // The logo URL is plain concatenation: SITE_URL, the saved image path, the
                    // provider name exactly as it arrives, then PNG_EXTENSION.
                    op.setLogoUrl(AppConstants.SITE_URL + sessionStore.getImagePath() + jsonObject.getString("providername") + AppConstants.PNG_EXTENSION);
                    op.setSmsCode(jsonObject.getString("providersmscode"));
                    op.setEnabled(jsonObject.getString("isenabled"));
                    op.setProviderType(jsonObject.getString("providertype"));
                    op.setMnLabel(jsonObject.getString("mnlabel"));
                    op.setShowField1(jsonObject.getString("showfield1"));
                    op.setField1Label(jsonObject.getString("field1label"));
                    op.setField1Type(jsonObject.getString("field1type"));
                    String field1Content = jsonObject.getString("field1content");
                    // Empty content skips option parsing; non-empty content must be a JSON array
                    // string of objects with name and value, or the whole load fails with ERROR.
                    if(!field1Content.equalsIgnoreCase("")&&field1Content!=null)
                    {
                        JSONArray jsonArray1=new JSONArray(field1Content);
                        for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(i1);
                            Field1Option o = new Field1Option();
                            // Each option carries its parent's providercode so the flat list can
                            // be filtered per operator.
                            o.setProviderCode(jsonObject.getString("providercode"));
                            o.setName(jsonObject1.getString("name"));
                            o.setValue(jsonObject1.getString("value"));
                            field1Options.add(o);
                        }
                    }
                    op.setShowField2(jsonObject.getString("showfield2"));
                    op.setField2Label(jsonObject.getString("field2label"));
                    op.setField2Type(jsonObject.getString("field2type"));
                    String field2Content = jsonObject.getString("field2content");
                    if(!field2Content.equalsIgnoreCase("")&&field2Content!=null)
                    {
                        JSONArray jsonArray2=new JSONArray(field2Content);
                        for (int i2 = 0; i2 < jsonArray2.length(); i2++) {
                            JSONObject jsonObject2 = jsonArray2.getJSONObject(i2);
                            // Field2 options use the same Field1Option type and the same
                            // providercode tagging.
                            Field1Option o = new Field1Option();
                            o.setProviderCode(jsonObject.getString("providercode"));
                            o.setName(jsonObject2.getString("name"));
                            o.setValue(jsonObject2.getString("value"));
                            field2Options.add(o);
                        }
                    }
                    operators.add(op);
                }
                // Each chained assignment points three AppData fields at one list object, so a
                // change made through one name shows through the other two.
                AppData.operators = AppData.operatorList = AppData.typedCodeTranslations = operators;
                AppData.field1Options = AppData.fieldOneOptionList = AppData.codeTranslations = field1Options;
                AppData.field2Options = AppData.fieldTwoOptionList = AppData.altCodeTranslations = field2Options;
                // The operators are saved before the callback fires, so the listener sees the
                // stored catalogue.
                sessionStore.saveOperators(operators);
                callback.onResult("OP", "Operator Load");
            }
            else
            {
                callback.onResult("ELSE","Server not Responding!");
            }
        }
        catch (Exception e){
            callback.onResult("ERROR", "Something wrong happening!!");
            // Logs the request identity and the raw body on every parse failure, whether or not
            // AppConstants.isEnabled.
            Logger.log(new Exception(lastRequest + " "+response));
            if(AppConstants.isEnabled) {
                Log.e(TAG, e.toString());
            }
        }

        if(AppConstants.isEnabled) {
            Log.e(TAG, "Response  :: " + response.toString());
        }
    }

    @Override public void onErrorResponse(VolleyError error) {

        try{
            // networkResponse is null when no HTTP reply arrived, as on a timeout or a lost
            // connection, which yields ERROR_SERVER_TITLE.
            NetworkResponse response = error.networkResponse;
            if(response != null && response.data != null){
                int statusCode = 0;
                if(response != null) {
                    statusCode = response.statusCode;
                }

                // Every result here carries the tag ERROR: 404, 500, 503 and 504 get their own
                // messages, and any other code, for example 401, gets ERROR_SERVER_TITLE.
                if(statusCode == 404)
                {

                    callback.onResult("ERROR", AppConstants.ERROR_NOT_FOUND_MESSAGE);

                }
                else if(statusCode == 500)
                {

                    callback.onResult("ERROR", AppConstants.ERROR_GENERIC_MESSAGE);

                }
                else if(statusCode == 503)
                {

                    callback.onResult("ERROR", AppConstants.MAINTENANCE_MESSAGE);

                }
                else if(statusCode == 504)
                {

                    callback.onResult("ERROR", AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE);

                }
                else {
                    callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
                }
                if(AppConstants.isEnabled) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            }
            else {
                callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }
        }
        catch(Exception e){
            // If anything above throws, including the callback itself, the caller is still sent
            // ERROR_SERVER_TITLE.
            e.printStackTrace();
            callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }
        // Every network error is logged with the request identity, whichever branch ran.
        Logger.log(new Exception(lastRequest + " "+ error.toString()));
    }
}
