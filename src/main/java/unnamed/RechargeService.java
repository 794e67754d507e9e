/*
 * Sends recharge requests through JsonRequester and turns each JSON reply into a RechargeResponse,
 * which it reports through the inherited callback. A status of SUCCESS becomes code SIPAY and
 * PENDING becomes PIPAY. Any other status passes through unchanged, and an empty or null body
 * gives ELSE.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public class RechargeService extends JsonRequester {

    private static RechargeService instance;

    private RechargeService(Context context) {
        super(context, "bbk");
    }

    /**
     * The first call creates the shared instance. Later calls return that instance and ignore the
     * context they pass.
     */
    public static RechargeService getInstance(Context context) {
        if(instance == null){
            instance = new RechargeService(context);
        }
        return instance;
    }

    public void send(ResultCallback callbacks, String url, Map<String, String> params) {
        request(callbacks, url, params);
    }

    @Override
    void parse(String response) throws Exception {
        // The bodies "null", "" and "[]" count as no answer. Any other body must be a JSON object
        // with all seven keys, or getString throws out of parse.
        if(!response.equals("null") && !response.equals("") && !response.equals("[]")){
            JSONObject object = new JSONObject(response);
            RechargeResponse result = new RechargeResponse();
            result.setReqId(object.getString("reqid"));
            result.setStatus(object.getString("status"));
            result.setRemark(object.getString("remark"));
            result.setBalance(object.getString("balance"));
            result.setMn(object.getString("mn"));
            result.setField1(object.getString("field1"));
            result.setEc(object.getString("ec"));

            // Example: status "SUCCESS" with remark "Done" gives onResult("SIPAY", "Done"), and
            // status "FAILED" gives onResult("FAILED", "Done").
            if(result.getStatus().equals("SUCCESS")){
                callback.onResult("SIPAY", result.getRemark());
            }else if(result.getStatus().equals("PENDING")){
                callback.onResult("PIPAY", result.getRemark());
            }else{
                callback.onResult(result.getStatus(), result.getRemark());
            }
        }else{
            callback.onResult("ELSE", "Server not Responding!");
        }
    }
}
