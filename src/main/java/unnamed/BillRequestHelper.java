/*
 * Singleton requester for bill details. sendRequest forwards to JsonRequester.request, and parse
 * turns the reply into at most one BillDetail. Whenever parse finishes, it has pointed
 * AppData.billDetailList and AppData.billDetails at the same new list and reported BILL: true when
 * a bill was found, false otherwise.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BillRequestHelper extends JsonRequester {

    private static BillRequestHelper instance;

    private BillRequestHelper(Context context) {
        super(context, "bbm");
    }

    public static BillRequestHelper getInstance(Context context) {
        if(instance == null){
            instance = new BillRequestHelper(context);
        }
        return instance;
    }

    public void sendRequest(ResultCallback callbacks, String url, Map<String, String> params) {
        request(callbacks, url, params);
    }

    @Override
    void parse(String response) throws Exception {
        List<BillDetail> details = new ArrayList<BillDetail>();
        // A literal null, empty or [] reply skips JSON parsing and is reported as no bill with an
        // empty list.
        if(!response.equals("null") && !response.equals("") && !response.equals("[]")){
            JSONObject object = new JSONObject(response);
            // A reply object without billamount means no bill. When billamount is present, the
            // other five keys must be present as well, or getString throws before any list is
            // stored or any callback is made.
            if(object.has("billamount")){
                BillDetail detail = new BillDetail();
                detail.setBillAmount(object.getString("billamount"));
                detail.setBillSummary(object.getString("billsummary"));
                detail.setDueDate(object.getString("duedate"));
                detail.setMaxBillAmount(object.getString("maxbillamount"));
                detail.setAcceptPayment(object.getString("acceptpayment"));
                detail.setAcceptPartPayment(object.getString("acceptpartpayment"));
                details.add(detail);
                AppData.billDetailList = AppData.billDetails = details;
                callback.onResult("BILL", "true");
            }else{
                AppData.billDetailList = AppData.billDetails = details;
                callback.onResult("BILL", "false");
            }
        }else{
            AppData.billDetailList = AppData.billDetails = details;
            callback.onResult("BILL", "false");
        }
    }
}
