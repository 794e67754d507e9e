/*
 * Builds a mobile or DTH request URL from a template, an operator code and a number, adds a suffix
 * taken from SessionStore, and queues the request. The raw reply text goes to a ResultCallback
 * under the code "OFF", unparsed. Network failures are mapped to messages by HTTP status. request
 * relies on the static SessionStore, which getInstance creates, so getInstance must run first.
 */
package unnamed;

import com.android.volley.*;
import android.content.Context;
import android.util.Log;

public class OfflineRequester implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG;
    /**
     * Single shared instance tied to the first Context passed in. The static store is created
     * alongside it.
     */
    private static OfflineRequester instance;
    private static SessionStore userStore;
    ResultCallback callback;
    Context context;
    RequestQueue requestQueue;
    private String loginStatus = "logout";
    private boolean debugMode = false;
    private String token = null;

    static {
        TAG = "bfk";
    }

    private OfflineRequester(Context context) {
        this.context = context;
        this.requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static OfflineRequester getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineRequester(context);
            userStore = new SessionStore(context);
        }
        return instance;
    }

    public void request(ResultCallback resultCallback, String rechargeType, String operatorCode, String number) {
        String urlTemplate;
        // Anything other than "D" is treated as a mobile request
        if (rechargeType.equals("M") || !rechargeType.equals("D")) {
            urlTemplate = AppConstants.MOBILE_URL_TEMPLATE;
        } else {
            urlTemplate = AppConstants.DTH_URL_TEMPLATE;
        }
        // replaceAll reads each placeholder as a regular expression and gives $ and \ special
        // meaning inside number and operatorCode. The number is substituted before the operator
        // code.
        String url = urlTemplate.replaceAll(AppConstants.PLACEHOLDER_RECH_NUMBER, number).replaceAll(AppConstants.PLACEHOLDER_OP_CODE, operatorCode);
        // The suffix is appended after substitution, so no placeholder replacement is applied to
        // it.
        String fullUrl = url + userStore.getUrlSuffix();
        this.callback = resultCallback;
        ApiRequest apiRequest = new ApiRequest(1, fullUrl, this, this);
        if (AppConstants.isEnabled) {
            // Only the URL without the suffix goes to the debug log.
            Log.e(TAG, url.toString());
        }
        // A 60000 ms first timeout and one retry. With multiplier 1.0, Volley's policy lets the
        // retry wait 120000 ms.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        this.requestQueue.add(apiRequest);
    }

    @Override
    public void onResponse(String response) {
        try {
            // The body is handed over exactly as received, including an empty string. Parsing is
            // left to the callback.
            this.callback.onResult("OFF", response);
            if (AppConstants.isEnabled) {
                Log.e(TAG, response.toString());
            }
        } catch (Exception e) {
            this.callback.onResult("ERROR", "Something wrong happening!!!");
            e.printStackTrace();
            if (AppConstants.isEnabled) {
                Log.e(TAG, e.toString());
            }
        }
        if (AppConstants.isEnabled && AppConstants.isEnabled) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ResultCallback resultCallback;
        String message;
        try {
            NetworkResponse networkResponse = volleyError.networkResponse;
            // A failure with no response body, such as a timeout, gets the generic server title.
            if (networkResponse != null && networkResponse.data != null) {
                int i = networkResponse != null ? networkResponse.statusCode : 0;
                // Example: a 503 maps to the maintenance message, and any unlisted status such as
                // 400 to the generic server title.
                if (i == 404) {
                    resultCallback = this.callback;
                    message = AppConstants.ERROR_NOT_FOUND_MESSAGE;
                } else if (i == 500) {
                    resultCallback = this.callback;
                    message = AppConstants.ERROR_GENERIC_MESSAGE;
                } else if (i == 503) {
                    resultCallback = this.callback;
                    message = AppConstants.MAINTENANCE_MESSAGE;
                } else if (i == 504) {
                    resultCallback = this.callback;
                    message = AppConstants.ERROR_GATEWAY_TIMEOUT_MESSAGE;
                } else {
                    resultCallback = this.callback;
                    message = AppConstants.ERROR_SERVER_TITLE;
                }
                resultCallback.onResult("ERROR", message);
                if (AppConstants.isEnabled) {
                    Log.e(TAG, "onErrorResponse  :: " + volleyError.getMessage());
                }
            } else {
                this.callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures in this handler reach only the debug log and the callback, not Logger.
            this.callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }
    }
}
