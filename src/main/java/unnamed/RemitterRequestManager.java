/*
 * Sends a remitter request and reads statuscode and status from the JSON reply. For TXN, it first
 * saves data.remitter.id in SessionStore through setRemitterId. For TXN and other codes alike, it
 * then passes the code and the status text to the callback.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public class RemitterRequestManager extends JsonRequester {

    private static RemitterRequestManager instance;
    private static SessionStore prefs;

    private RemitterRequestManager(Context context) {
        super(context, "bbh");
    }

    /**
     * The first call creates both the instance and its static SessionStore. Later calls reuse them
     * and ignore the context.
     */
    public static RemitterRequestManager getInstance(Context context) {
        if(instance == null){
            instance = new RemitterRequestManager(context);
            prefs = new SessionStore(context);
        }
        return instance;
    }

    public void post(ResultCallback callbacks, String url, Map<String, String> params) {
        request(callbacks, url, params);
    }

    @Override
    void parse(String response) throws Exception {
        JSONObject object = new JSONObject(response);
        if(!response.equals("null") && !response.equals("") && !response.equals("[]")){
            String code = object.getString("statuscode");
            String msg = object.getString("status");
            JSONObject data, remitter;
            if(code.equals("TXN")){
                data = new JSONObject(object.getString("data"));
                remitter = new JSONObject(data.getString("remitter"));
                // The id is saved before the callback runs, so a TXN handler can already read it
                // from SessionStore.
                prefs.setRemitterId(remitter.getString("id"));
            }
            callback.onResult(code, msg);
        }
    }
}
