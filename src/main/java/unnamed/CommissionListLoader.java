/*
 * Loads commission settings grouped by provider type and stores them in AppData.commissions for
 * the rest of the app. send clears the stored value, stores the callback and queues the request.
 * onResponse walks three levels of JSON: groups, the providers inside each group, and the slabs of
 * each slab-based provider. It builds ProviderGroup, Provider and Slab objects from them and
 * reports "COMM" on success. Empty replies and parse failures report "ERROR". HTTP failures go
 * through onErrorResponse, which picks a message by status code.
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

public class CommissionListLoader implements Response.ErrorListener, Response.Listener<String>
{
    /**
     * Replaced by each send, so the most recent caller receives the result of whichever reply
     * arrives.
     */
    ResultCallback callback;
    RequestQueue requestQueue;
    Context context;
    private static CommissionListLoader instance;
    private static SessionStore helper;
    /**
     * These three lists are recreated at the start of each onResponse and kept on the singleton
     * afterwards.
     */
    List<ProviderGroup> providerGroups;
    List<Provider> providers;
    List<Slab> slabs;
    public static final String TAG = "bev";
    private String lastRequest = "blank";
    private CommissionListLoader(Context context)
    {
        this.context = context;
        requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static CommissionListLoader getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new CommissionListLoader(context);
            helper = new SessionStore(context);
        }
        return instance;
    }

    public void send(ResultCallback callback,String url, Map<String,String> params)
    {
        // Cleared before the request, so readers of AppData.commissions see null rather than stale
        // data until a reply parses successfully. It stays null after an empty or failing reply.
        AppData.commissions = null;
        this.callback=callback;
        ApiRequest request= new ApiRequest(url,params, this, this);
        if(AppConstants.isEnabled)
        {
            Log.e(TAG,url.toString()+params.toString());
        }
        // Records the URL with only the parameter names, for the failure logs below.
        lastRequest=url.toString()+params.keySet().toString();
        // Five-minute timeout with one retry; the 1.0 multiplier makes the retry's timeout 600000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(300000,1,1.0f));
        requestQueue.add(request);
    }
    @Override
    public void onResponse(String response) {
        try{
            providerGroups=new ArrayList<>();
            providers=new ArrayList<>();
            slabs = new ArrayList<>();
            // Unlike most other error paths here, an empty sentinel body reports "ERROR" rather
            // than "ELSE".
            if(!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                // The response is a bare array; wrap it so it can be read as a named field
                StringBuffer allProviderGroups = new StringBuffer("{"+"\"listview\":" + response + "}");
                String jsonString=allProviderGroups.toString();
                JSONObject jo = new JSONObject(jsonString);
                // If the body is not a JSON array, the wrapped text either fails to parse or
                // "listview" is not an array. Either way, control goes to the catch block.
                JSONArray jsonarray = jo.getJSONArray("listview");

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ProviderGroup providerGroup = new ProviderGroup();
                    providerGroup.setProviderType(jsonobject.getString("providertype"));
                    providerGroup.setIcon(jsonobject.getString("icon"));
                    // The "providerscount" value is stored as given and is not compared with the
                    // length of "data".
                    providerGroup.setProvidersCount(jsonobject.getInt("providerscount"));
                    JSONArray subJsonarray=jsonobject.getJSONArray("data");
                    for(int j=0;j<subJsonarray.length();j++)
                    {
                        JSONObject providersJsonObject=subJsonarray.getJSONObject(j);
                        Provider provider = new Provider();
                        provider.setProviderName(providersJsonObject.getString("providername"));
                        // getInt accepts a number or numeric text. Any other value for
                        // "providercode" aborts the whole reply into the catch block.
                        provider.setProviderCode(providersJsonObject.getInt("providercode"));
                        provider.setPercent(providersJsonObject.getBoolean("ispercent"));
                        provider.setCommission(providersJsonObject.getString("commission"));
                        provider.setSlab(providersJsonObject.getBoolean("isslab"));
                        provider.setSlabCount(providersJsonObject.getInt("slabcount"));

                        // Slabs are read only when "isslab" is true, so other providers need no
                        // "slab" key. The "slabcount" value is not checked against the array
                        // length.
                        if (providersJsonObject.getBoolean("isslab")) {

                            JSONArray slabsArray=providersJsonObject.getJSONArray("slab");
                            for (int k=0;k<slabsArray.length();k++) {
                                JSONObject slabObject=slabsArray.getJSONObject(k);
                                Slab slab = new Slab();
                                // Slab bounds are parsed as ints, so a fractional value in the
                                // JSON is truncated. For example, 99.5 becomes 99.
                                slab.setMin(slabObject.getInt("min"));
                                slab.setMax(slabObject.getInt("max"));
                                slab.setPercent(slabObject.getBoolean("ispercent"));
                                slab.setCommission(slabObject.getString("commission"));
                                slabs.add(slab);
                                provider.setSlabs(slabs);
                            }
                        }
                        providers.add(provider);
                        providerGroup.setProviders(providers);
                    }
                    providerGroups.add(providerGroup);


                }
                // Published only after every group has parsed. A failure partway through leaves
                // the null set by send.
                AppData.commissions=providerGroups;
                // The message argument is the four-character text "null". The parsed data is
                // reached through AppData.commissions.
                callback.onResult("COMM", "null");
            }
            else
            {
                callback.onResult("ERROR","Server not Responding!");
            }

        }
        catch(Exception e)
        {
            // Missing keys, wrong types and malformed JSON at any nesting level all end here.
            callback.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequest+" "+response));
            if(AppConstants.isEnabled)
            {
                Log.e(TAG,e.toString());
            }
        }
        if(AppConstants.isEnabled)
        {
            Log.e(TAG,"Response  :: "+response);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse networkResponse = error.networkResponse;
            // With no HTTP reply, for example on a timeout, networkResponse is null and the
            // generic server message is used.
            if (networkResponse != null && networkResponse.data != null)
            {
                int res=0;
                if(networkResponse!=null)
                {
                    res=networkResponse.statusCode;
                }
                // Example: a 500 reply reports ERROR_GENERIC_MESSAGE and a 504 reports
                // ERROR_GATEWAY_TIMEOUT_MESSAGE. Other codes report ERROR_SERVER_TITLE.
                if (res == 404) {
                    callback.onResult("ERROR", AppConstants.ERROR_NOT_FOUND_MESSAGE);
                } else if (res == 500) {
                    callback.onResult("ERROR", AppConstants.ERROR_GENERIC_MESSAGE);
                } else if (res == 503) {
                    callback.onResult("ERROR", AppConstants.MAINTENANCE_MESSAGE);
                }
                else if (res == 504) {
                    callback.onResult("ERROR", AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE);
                }
                else
                {
                    callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
                }
                if (AppConstants.isEnabled) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }

            }
            else
            {
                callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }
        }catch(Exception e)
        {

            e.printStackTrace();
            callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }
        // Logged after every error, with the last request's URL and parameter names.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
