/*
 * Singleton helper over JsonRequester. submit forwards to request. parse reads statuscode and
 * status from the JSON reply: SUCCESS is reported as UPDATE, and any other code is passed on
 * unchanged, with status as the message.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public class ApiService extends JsonRequester {

    private static ApiService instance;

    private ApiService(Context context) {
        super(context, "bbj");
    }

    /**
     * Creates the shared instance lazily from the first Context given; later calls ignore their
     * Context.
     */
    public static ApiService getInstance(Context context) {
        if(instance == null){
            instance = new ApiService(context);
        }
        return instance;
    }

    public void submit(ResultCallback callbacks, String url, Map<String, String> params) {
        request(callbacks, url, params);
    }

    @Override
    void parse(String response) throws Exception {
        JSONObject object = new JSONObject(response);
        if(!response.equals("null") && !response.equals("") && !response.equals("[]")){
            String code = object.getString("statuscode");
            String msg = object.getString("status");

            if(code.equals("SUCCESS")){
                callback.onResult("UPDATE", msg);
            }else{
                callback.onResult(code, msg);
            }
        }
    }
}
