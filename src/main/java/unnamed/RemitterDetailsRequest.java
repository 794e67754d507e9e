/*
 * Looks up a remitter. When statuscode is TXN, it stores the remitter's profile and limits in
 * SessionStore, replaces the contents of the shared IpaySettingsHolder.beneficiaries list with the
 * returned beneficiaries, and then reports TXN. For any other code, it passes the code and the
 * status text to the callback and stores nothing. getInstance creates prefs together with the
 * instance, so getInstance must run before any reply is parsed.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemitterDetailsRequest extends JsonRequester {

    private static RemitterDetailsRequest instance;
    private static SessionStore prefs;

    private RemitterDetailsRequest(Context context) {
        super(context, "bbn");
    }

    /**
     * The first call creates both the instance and the static prefs. Later calls reuse them and
     * ignore the context.
     */
    public static RemitterDetailsRequest getInstance(Context context) {
        if(instance == null){
            instance = new RemitterDetailsRequest(context);
            prefs = new SessionStore(context);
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
            JSONObject data, remitter;
            // data and remitter are read as strings and parsed again into objects before their
            // fields are taken.
            if(code.equals("TXN")){
                data = new JSONObject(object.getString("data"));
                remitter = new JSONObject(data.getString("remitter"));
                // Java evaluates all twelve remitter fields before calling saveIpayDetails, so a
                // single missing key throws before anything is saved.
                prefs.saveIpayDetails(remitter.getString("id"), remitter.getString("name"), remitter.getString("mobile"),
                        remitter.getString("address"), remitter.getString("pincode"), remitter.getString("city"),
                        // kycdocs (REQUIRED/UPLOADED) is what getKycStatus() reads, kycstatus ("0"/"1") getKycFlag()
                        remitter.getString("state"), remitter.getString("kycdocs"), remitter.getString("kycstatus"),
                        remitter.getString("consumedlimit"), remitter.getString("remaininglimit"),
                        remitter.getString("is_verified"));
                // IPayTransferActivity shows getSenderName()/getMonthlyLimit() after this answer
                prefs.saveSenderDetails(remitter.getString("name"), remitter.getString("remaininglimit"));

                // Beneficiaries are gathered into a new list first. A missing key in any entry
                // therefore throws before the shared list is cleared, and that list keeps its old
                // contents.
                List<BeneficiaryInfo> beneficiaries = new ArrayList<>();
                JSONArray array = data.getJSONArray("beneficiary");
                // Each entry needs id, name, account, bank, ifsc and status. The array order is
                // kept.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    BeneficiaryInfo beneficiary = new BeneficiaryInfo();
                    beneficiary.setBeneficiaryCode(obj.getString("id"));
                    beneficiary.setName(obj.getString("name"));
                    beneficiary.setAccountNumber(obj.getString("account"));
                    beneficiary.setBankName(obj.getString("bank"));
                    beneficiary.setIfscCode(obj.getString("ifsc"));
                    beneficiary.setStatus(obj.getString("status"));
                    beneficiaries.add(beneficiary);
                }
                // refilled in place: the adapters hold this list (beneficiaryList is the same list)
                IpaySettingsHolder.beneficiaries.clear();
                IpaySettingsHolder.beneficiaries.addAll(beneficiaries);
                // The callback runs only after both SessionStore saves and the list refill, so a
                // TXN handler sees the updated data.
                callback.onResult("TXN", msg);
            }else{
                callback.onResult(code, msg);
            }
        }
    }
}
