/*
 * Callback that receives a result code, a message and a RechargeResponse.
 */
package unnamed;

public interface BillCallback {
    void onResult(String code, String message, RechargeResponse response);
}
