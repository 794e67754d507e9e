/*
 * Singleton requester over JsonRequester. send forwards to request. parse reads statuscode and
 * status from the JSON reply: TXN is reported as KYC, and any other code is passed on unchanged,
 * with status as the message.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public class KycRequester extends JsonRequester {

    private static KycRequester instance;

    private KycRequester(Context context) {
        super(context, "bbi");
    }

    /**
     * Creates the shared instance lazily from the first Context given; later calls ignore their
     * Context.
     */
    public static KycRequester from(Context context) {
        if(instance == null){
            instance = new KycRequester(context);
        }
        return instance;
    }

    public void send(ResultCallback callbacks, String url, Map<String, String> params) {
        request(callbacks, url, params);
    }

    @Override
    void parse(String response) throws Exception {
        JSONObject object = new JSONObject(response);
        if(!response.equals("null") && !response.equals("") && !response.equals("[]")){
            String code = object.getString("statuscode");
            String msg = object.getString("status");

            if(code.equals("TXN")){
                callback.onResult("KYC", msg);
            }else{
                callback.onResult(code, msg);
            }
        }
    }
}
