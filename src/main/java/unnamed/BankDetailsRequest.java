/*
 * Singleton requester that loads a bank list. send forwards to JsonRequester.request, and parse
 * reads the JSON reply. On statuscode TXN, parse builds a BankItem for each element of data,
 * keeping bankname and ifsc. It stores the list in IpaySettingsHolder.bankList and reports LOAD
 * with the status text. Any other code is passed to the callback with that text.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankDetailsRequest extends JsonRequester {

    private static BankDetailsRequest instance;

    private BankDetailsRequest(Context context) {
        super(context, "bbl");
    }

    public static BankDetailsRequest getInstance(Context context) {
        if(instance == null){
            instance = new BankDetailsRequest(context);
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
                List<BankItem> bankList = new ArrayList<BankItem>();
                JSONArray jsonArray = object.getJSONArray("data");
                // An empty data array still counts as success: bankList becomes an empty list and
                // LOAD is reported.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject bankObject = jsonArray.getJSONObject(i);
                    BankItem bank = new BankItem();
                    bank.setBankName(bankObject.getString("bankname"));
                    bank.setIfsc(bankObject.getString("ifsc"));
                    bankList.add(bank);
                }
                // The shared static list is replaced whole, not merged. A later TXN reply drops
                // the earlier banks, while a non-TXN reply leaves the previous list in place.
                IpaySettingsHolder.bankList = bankList;
                callback.onResult("LOAD", msg);
            }else{
                callback.onResult(code, msg);
            }
        }
    }
}
