/*
 * Sends a login request carrying the app version. It then reads the server's JSON object reply
 * and, depending on its statuscode, may save the user's profile, feature flags, balances, notices
 * and last recharge to SessionStore before reporting to a ResultCallback. login stores the
 * callback, credentials and login state on the single instance. Volley then calls onResponse or
 * onErrorResponse, which read those fields. "SUCCESS" and "LOGINOTP" replies are saved under
 * different otpstatus rules, "FAILED" is passed through unchanged, and any other code or parse
 * failure is reported as "ERROR".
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

public class LoginService implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG;
    /**
     * Single shared instance built with the first Context passed to getInstance. Later Contexts
     * are ignored.
     */
    private static LoginService instance;
    /**
     * Static store created together with the first instance. onResponse saves the session and
     * notices through it.
     */
    private static SessionStore userStore;
    ResultCallback callback;
    Context context;
    /**
     * Rebuilt at the start of every response. Only the two saving branches publish it to AppData
     * and the store.
     */
    List<Notice> notices;
    RequestQueue requestQueue;
    /**
     * Username and password from the latest login call, kept so that onResponse can pass them to
     * saveSession.
     */
    private String username;
    private String password;
    /**
     * Set from the loggedIn flag in login: true gives "login", false gives "logout". Only the
     * "SUCCESS" branch saves this value.
     */
    private String loginStatus = "logout";
    private boolean loggedIn = false;
    /**
     * Summary of the latest request, URL plus parameter names. Nothing in this file's response
     * handlers logs it.
     */
    private String requestLog = "blank";

    static {
        TAG = "bfg";
    }

    private LoginService(Context context) {
        this.context = context;
        this.requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
    }

    public static LoginService getInstance(Context context) {
        if (instance == null) {
            instance = new LoginService(context);
            userStore = new SessionStore(context);
        }
        return instance;
    }

    /**
     * Works on the caller's own map: the version entry is added in place, so the caller's map
     * still holds it after the call. A second login before the first reply arrives overwrites the
     * callback and credentials. The first reply is then saved with the second call's username and
     * password and reported to the second callback.
     */
    public void login(ResultCallback resultCallback, String username, String password, boolean loggedIn, String url, Map<String, String> map) {
        map.put(AppConstants.VERSION_KEY, AppConstants.APP_VERSION);
        this.requestLog = map.keySet().toString();
        this.callback = resultCallback;
        this.username = username;
        this.password = password;
        this.loggedIn = loggedIn;
        // Example: loggedIn true gives "login", false gives "logout".
        this.loginStatus = this.loggedIn ? "login" : "logout";
        ApiRequest apiRequest = new ApiRequest(url, map, this, this);
        if (AppConstants.isEnabled) {
            Log.e(TAG, "" + url.toString() + map.toString());
        }
        this.requestLog = "" + url.toString() + map.keySet().toString();
        // One retry with a 300000 ms first timeout. Volley's policy adds timeout times 1.0 on
        // retry, so the retry may wait 600000 ms.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        this.requestQueue.add(apiRequest);
    }

    @Override
    public void onResponse(String response) {
        try {
            this.notices = new ArrayList<>();
            // The body is parsed before the empty checks, so an empty body ends in the catch block
            JSONObject jsonObject = new JSONObject(response);
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                this.callback.onResult("ELSE", "Server not Responding!");
            } else {
                // Both statuscode and status are read before any branch. A reply missing either
                // key ends in the catch block as "ERROR" with the generic text, even for a failed
                // login.
                String statusCode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");
                // Defaults that stay when lastrecharge is JSON null: empty provider, number and
                // status, amount "0.0" and time "null".
                String rechargeProvider = "";
                String rechargeNumber = "";
                String rechargeAmount = "0.0";
                String rechargeTime = "null";
                String rechargeStatus = "";
                // Every key read below must exist, or getString throws and the whole reply becomes
                // "ERROR". Android's JSONObject.getString turns numbers and booleans into text, so
                // the flags are kept as strings such as "true" or "false".
                if (statusCode.equals("SUCCESS")) {
                    String balance = jsonObject.getString("balance");
                    String dmrBalance = jsonObject.getString("dmrbalance");
                    String lastLogin = jsonObject.getString("lastlogin");
                    String lastActivity = jsonObject.getString("lastactivity");
                    String email = jsonObject.getString("email");
                    String showAd = jsonObject.getString("showad");
                    String adUnitId = jsonObject.getString("addunitid");
                    String enableMobile = jsonObject.getString("enablemobile");
                    String enableDth = jsonObject.getString("enabledth");
                    String enableDataCard = jsonObject.getString("enabledatacard");
                    String enablePostpaid = jsonObject.getString("enablepostpaid");
                    String enableElectricity = jsonObject.getString("enableelectricity");
                    String enableGas = jsonObject.getString("enablegas");
                    String enableInsurance = jsonObject.getString("enableinsurance");
                    String enableMoneyTransferImps = jsonObject.getString("enablemoneytransferimps");
                    String enableDthConnection = jsonObject.getString("enabledthconnection");
                    String enableBusBooking = jsonObject.getString("enablebusbooking");
                    String firstName = jsonObject.getString("firstname");
                    String lastName = jsonObject.getString("lastname");
                    String dob = jsonObject.getString("dob");
                    String role = jsonObject.getString("role");
                    String allowAddBalance = jsonObject.getString("allowaddbalance");
                    String allowReverseBalance = jsonObject.getString("allowreversebalance");
                    String allowRequestPayment = jsonObject.getString("allowrequestpayment");
                    String allowUpdatePaymentRequests = jsonObject.getString("allowupdatepaymentrequests");
                    String otpStatus = jsonObject.getString("otpstatus");
                    String apiToken = jsonObject.getString("apiToken");
                    String showBackground = jsonObject.getString("showbackground");
                    String backgroundImagePath = jsonObject.getString("backgroundimagepath");
                    String enableClareImps = jsonObject.getString("enableclareimps");
                    String separateDmrBalance = jsonObject.getString("separatedmrbalance");
                    String iconPath = jsonObject.getString("iconpath");
                    String enableMembers = jsonObject.getString("enablemembers");
                    String aadhaarNumber = jsonObject.getString("aadhaarnumber");
                    String panCard = jsonObject.getString("pancard");
                    String gstin = jsonObject.getString("gstin");
                    String isAadharVerified = jsonObject.getString("isaadharverified");
                    String isPanCardVerified = jsonObject.getString("ispancardverified");
                    String isGstinVerified = jsonObject.getString("isgstinverified");
                    String aadhaarFilePath = jsonObject.getString("aadhaarfilepath");
                    String panCardFilePath = jsonObject.getString("pancardfilepath");
                    String validateAadharAndPan = jsonObject.getString("validateaadharandpan");
                    String showCustomerMobileInElectricity = jsonObject.getString("showcustomermobileinelectricity");
                    String enableTranserveDmr = jsonObject.getString("enabletranservedmr");
                    String downlineMasterDistPackage = jsonObject.getString("downlinemasterdistpackage");
                    String downlineDistributorPackage = jsonObject.getString("downlinedistributorpackage");
                    String downlineRetailerPackage = jsonObject.getString("downlineretailerpackage");
                    // The value is dropped, but getString still throws when the key is absent, so
                    // this key is as required as the rest.
                    jsonObject.getString("enableekoimps");
                    String allowCreateVendor = jsonObject.getString("allowcreatevendor");
                    String allowCreateDealer = jsonObject.getString("allowcreatedealer");
                    String allowCreateMDealer = jsonObject.getString("allowcreatemdealer");
                    String allowCreateSDealer = jsonObject.getString("allowcreatesdealer");
                    String enableInstantPayDmr = jsonObject.getString("enableinstantpaydmr");
                    // The notices key must exist. An empty array simply leaves the notice list
                    // empty.
                    JSONArray noticeArray = jsonObject.getJSONArray("notices");
                    for (int i = 0; i < noticeArray.length(); i++) {
                        JSONObject noticeObject = noticeArray.getJSONObject(i);
                        Notice notice = new Notice();
                        notice.setMessage(noticeObject.getString("message"));
                        notice.setType(noticeObject.getString("type"));
                        this.notices.add(notice);
                    }
                    // getString turns a JSON null into the text "null", so a null lastrecharge
                    // keeps the defaults. An object value gives its JSON text instead, passes this
                    // check and is read field by field, and each of its five keys must exist.
                    if (!jsonObject.getString("lastrecharge").equals("null")) {
                        JSONObject lastRecharge = jsonObject.getJSONObject("lastrecharge");
                        rechargeProvider = lastRecharge.getString("providername");
                        rechargeNumber = lastRecharge.getString("mn");
                        rechargeAmount = lastRecharge.getString("amt");
                        rechargeTime = lastRecharge.getString("timestamp");
                        rechargeStatus = lastRecharge.getString("status");
                    }
                    // Only an otpstatus of exactly "false" saves the session, publishes notices
                    // and calls back. The session stores loginStatus, the server's apiToken and
                    // the credentials from login.
                    if (otpStatus.equals("false")) {
                        // saveSession takes these values by position. Adding or moving one field
                        // means changing this call, the matching LOGINOTP call and SessionStore
                        // together, keeping the order identical.
                        userStore.saveSession(this.context, this.loginStatus, this.username, this.password, balance, lastLogin, lastActivity, email, showAd, adUnitId, apiToken, "hi", firstName, lastName, enableMobile, enablePostpaid, enableDth, enableDataCard, enableElectricity, enableGas, enableInsurance, enableMoneyTransferImps, enableDthConnection, enableBusBooking, dob, role, rechargeProvider, rechargeNumber, rechargeAmount, rechargeTime, rechargeStatus, allowAddBalance, allowReverseBalance, allowRequestPayment, allowUpdatePaymentRequests, showBackground, backgroundImagePath, enableClareImps, separateDmrBalance, dmrBalance, iconPath, enableMembers, aadhaarNumber, panCard, gstin, isAadharVerified, isPanCardVerified, isGstinVerified, aadhaarFilePath, panCardFilePath, validateAadharAndPan, "", showCustomerMobileInElectricity, enableTranserveDmr, downlineMasterDistPackage, downlineDistributorPackage, downlineRetailerPackage, allowCreateVendor, allowCreateDealer, allowCreateMDealer, allowCreateSDealer, enableInstantPayDmr);
                        AppData.notices = this.notices;
                        // The same list object goes to AppData and to the store.
                        userStore.saveNotices(this.notices);
                        // The callback receives the server's own "SUCCESS" code and status text.
                        this.callback.onResult(statusCode, status);
                    }
                } else if (statusCode.equals("LOGINOTP")) {
                    String balance = jsonObject.getString("balance");
                    String dmrBalance = jsonObject.getString("dmrbalance");
                    String lastLogin = jsonObject.getString("lastlogin");
                    String lastActivity = jsonObject.getString("lastactivity");
                    String email = jsonObject.getString("email");
                    String showAd = jsonObject.getString("showad");
                    String adUnitId = jsonObject.getString("addunitid");
                    String enableMobile = jsonObject.getString("enablemobile");
                    String enableDth = jsonObject.getString("enabledth");
                    String enableDataCard = jsonObject.getString("enabledatacard");
                    String enablePostpaid = jsonObject.getString("enablepostpaid");
                    String enableElectricity = jsonObject.getString("enableelectricity");
                    String enableGas = jsonObject.getString("enablegas");
                    String enableInsurance = jsonObject.getString("enableinsurance");
                    String enableMoneyTransferImps = jsonObject.getString("enablemoneytransferimps");
                    String enableDthConnection = jsonObject.getString("enabledthconnection");
                    String enableBusBooking = jsonObject.getString("enablebusbooking");
                    String firstName = jsonObject.getString("firstname");
                    String lastName = jsonObject.getString("lastname");
                    String dob = jsonObject.getString("dob");
                    String role = jsonObject.getString("role");
                    String allowAddBalance = jsonObject.getString("allowaddbalance");
                    String allowReverseBalance = jsonObject.getString("allowreversebalance");
                    String allowRequestPayment = jsonObject.getString("allowrequestpayment");
                    String allowUpdatePaymentRequests = jsonObject.getString("allowupdatepaymentrequests");
                    String otpStatus = jsonObject.getString("otpstatus");
                    String showBackground = jsonObject.getString("showbackground");
                    String backgroundImagePath = jsonObject.getString("backgroundimagepath");
                    String enableClareImps = jsonObject.getString("enableclareimps");
                    String separateDmrBalance = jsonObject.getString("separatedmrbalance");
                    String iconPath = jsonObject.getString("iconpath");
                    String enableMembers = jsonObject.getString("enablemembers");
                    String aadhaarNumber = jsonObject.getString("aadhaarnumber");
                    String panCard = jsonObject.getString("pancard");
                    String gstin = jsonObject.getString("gstin");
                    String isAadharVerified = jsonObject.getString("isaadharverified");
                    String isPanCardVerified = jsonObject.getString("ispancardverified");
                    String isGstinVerified = jsonObject.getString("isgstinverified");
                    String aadhaarFilePath = jsonObject.getString("aadhaarfilepath");
                    String panCardFilePath = jsonObject.getString("pancardfilepath");
                    String validateAadharAndPan = jsonObject.getString("validateaadharandpan");
                    String showCustomerMobileInElectricity = jsonObject.getString("showcustomermobileinelectricity");
                    String enableTranserveDmr = jsonObject.getString("enabletranservedmr");
                    String downlineMasterDistPackage = jsonObject.getString("downlinemasterdistpackage");
                    String downlineDistributorPackage = jsonObject.getString("downlinedistributorpackage");
                    String downlineRetailerPackage = jsonObject.getString("downlineretailerpackage");
                    jsonObject.getString("enableekoimps");
                    String allowCreateVendor = jsonObject.getString("allowcreatevendor");
                    String allowCreateDealer = jsonObject.getString("allowcreatedealer");
                    String allowCreateMDealer = jsonObject.getString("allowcreatemdealer");
                    String allowCreateSDealer = jsonObject.getString("allowcreatesdealer");
                    String enableInstantPayDmr = jsonObject.getString("enableinstantpaydmr");
                    JSONArray noticeArray = jsonObject.getJSONArray("notices");
                    for (int i = 0; i < noticeArray.length(); i++) {
                        JSONObject noticeObject = noticeArray.getJSONObject(i);
                        Notice notice = new Notice();
                        notice.setMessage(noticeObject.getString("message"));
                        notice.setType(noticeObject.getString("type"));
                        this.notices.add(notice);
                    }
                    if (!jsonObject.getString("lastrecharge").equals("null")) {
                        JSONObject lastRecharge = jsonObject.getJSONObject("lastrecharge");
                        rechargeProvider = lastRecharge.getString("providername");
                        rechargeNumber = lastRecharge.getString("mn");
                        rechargeAmount = lastRecharge.getString("amt");
                        rechargeTime = lastRecharge.getString("timestamp");
                        rechargeStatus = lastRecharge.getString("status");
                    }
                    // Saves only when otpstatus is exactly "true". It always stores "logout" and
                    // the token "0", whatever loggedIn flag was passed to login.
                    if (otpStatus.equals("true")) {
                        userStore.saveSession(this.context, "logout", this.username, this.password, balance, lastLogin, lastActivity, email, showAd, adUnitId, "0", "hi", firstName, lastName, enableMobile, enablePostpaid, enableDth, enableDataCard, enableElectricity, enableGas, enableInsurance, enableMoneyTransferImps, enableDthConnection, enableBusBooking, dob, role, rechargeProvider, rechargeNumber, rechargeAmount, rechargeTime, rechargeStatus, allowAddBalance, allowReverseBalance, allowRequestPayment, allowUpdatePaymentRequests, showBackground, backgroundImagePath, enableClareImps, separateDmrBalance, dmrBalance, iconPath, enableMembers, aadhaarNumber, panCard, gstin, isAadharVerified, isPanCardVerified, isGstinVerified, aadhaarFilePath, panCardFilePath, validateAadharAndPan, "", showCustomerMobileInElectricity, enableTranserveDmr, downlineMasterDistPackage, downlineDistributorPackage, downlineRetailerPackage, allowCreateVendor, allowCreateDealer, allowCreateMDealer, allowCreateSDealer, enableInstantPayDmr);
                        AppData.notices = this.notices;
                        userStore.saveNotices(this.notices);
                        // The callback receives "LOGINOTP" with the server's status text.
                        this.callback.onResult(statusCode, status);
                    }
                } else if (statusCode.equals("FAILED")) {
                    this.callback.onResult(statusCode, status);
                } else {
                    this.callback.onResult("ERROR", status);
                }
            }
        } catch (Exception e) {
            this.callback.onResult("ERROR", "Something wrong happening!!!");
            // Logs the exception itself, not the request summary or the body.
            Logger.logException(e);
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
            // A failure with no response body, such as a timeout or no connection, gets the
            // generic server title.
            if (networkResponse != null && networkResponse.data != null) {
                int i = networkResponse != null ? networkResponse.statusCode : 0;
                // Example: a 404 maps to the not-found message, a 504 to the gateway timeout
                // message, and a 401 to the generic server title. The code is "ERROR" in every
                // case.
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
            this.callback.onResult("ERROR", AppConstants.ERROR_SERVER_TITLE);
        }
        // Runs after every branch and logs the VolleyError itself rather than the request summary.
        Logger.logException(volleyError);
    }
}
