/*
 * Holds the app's shared static values: server endpoint URLs, request parameter names, screen
 * titles and display labels, and mutable fields that screens use as shared state (flags, counters,
 * page indexes, the app Context and handler references). Every URL is built by string
 * concatenation in static initializers, which run once, top to bottom, when the class is first
 * used, so each derived field copies the value its source had at that moment. SITE_URL and
 * OFFERS_SITE_URL can be redirected with the JVM system properties alvinix.site and
 * alvinix.offers, but only before the class initializes; reassigning SITE_URL afterwards leaves
 * every URL built from it unchanged. Most fields are non-final, so any code can overwrite them at
 * runtime.
 */
package unnamed;

import android.content.Context;

public class AppConstants {
    /**
     * Both extensions keep their leading dot, so they can be appended directly to a base file name
     * without adding a separator.
     */
    public static String PNG_EXTENSION = ".png";
  
    public static String JPG_EXTENSION = ".jpg";
    /**
     * Has no initializer, so it is false when the class loads; LOG_ENABLED and DEBUG copy it
     * during static initialization, so setting it to true later does not change those two copies.
     */
    public static boolean isEnabled;
    public static String APP_VERSION = "1.3";
    public static String VERSION_KEY = "version";
    public static String DATE_FORMAT_DMY = "dd-MM-yyyy";
    public static String DATE_FORMAT_YMD = "yyyy-MM-dd";
    /**
     * HTML line break used to join message lines; the maintenance text below already embeds the
     * same tag, so it must be shown through an HTML-aware view for its lines to break.
     */
    public static String BR_TAG = "<br/>";
    /**
     * Global Context reference that stays null until some code assigns it; as a static field it
     * keeps the referenced object reachable for as long as it is set.
     */
    public static Context appContext;
    /**
     * Shared handler slots, all null until assigned; any screen can read or replace them, so the
     * last writer wins.
     */
    public static ActionHandler mainTask, balanceTask, reportTask, statementTask;
    public static ErrorHandler errorHandler;

    public static String ERROR_NOT_FOUND_MESSAGE = "The requested resource could not be found but may be available in the future.";
    public static String ERROR_GENERIC_MESSAGE = "A generic error message, given when an unexpected condition was encountered and no more specific message is suitable";
    public static String MAINTENANCE_MESSAGE = "We’ll be back soon!<br/>Sorry for the inconvenience as we’re performing some maintenance at the moment. We’ll be back online shortly!<br/>— Dev Team<br/>";
    public static String ERROR_GATEWAY_TIMEOUT_MESSAGE = "The server was acting as a gateway or proxy and did not receive a timely response from the upstream server.";
    public static String ERROR_SERVER_TITLE = "Internal Server Error";

    public static String UPLOAD_DIR_ERROR_MESSAGE = "Oops! Failed create  Android File Upload directory";
    public static String LOGOUT_ACTION = "logout";
    public static String ZERO_PAD = "00";
    public static String PLEASE_WAIT_MESSAGE = "please wait...";
    /**
     * Mutable retry counter shared by all callers, starting at 0; dmrRetryCount further down is a
     * separate counter.
     */
    public static int retryCount = 0;
    public static String VERSION_PREFIX = "Version ";
    /**
     * Both store prefixes end in id= and need the app's package name appended to form a complete
     * link.
     */
    public static String PLAY_STORE_URL = "http://play.google.com/store/apps/details?id=";
    public static String MARKET_URL = "market://details?id=";


    /**
     * Read once from the system property alvinix.site when the class initializes, falling back to
     * the built-in default; every endpoint below is derived from this value.
     */
    public static String SITE_URL = System.getProperty("alvinix.site", "https://www.rechargeportal.example");

    /**
     * Root of the versioned mobile API; each URL from LOGIN_URL through TODAYS_REPORT_DMR_URL
     * appends one path segment to it, so LOGIN_URL ends in /ws/mobile/v5/login.
     */
    public static String BASE_URL = SITE_URL + "/ws/mobile/v5";

    public static String LOGIN_URL = BASE_URL + "/login";

    public static String LOGIN_OTP_URL = BASE_URL + "/loginOTP";
    public static String FORGOT_URL = BASE_URL + "/forgot";

    public static String REGISTER_URL = BASE_URL + "/register";

    public static String OPERATORS_URL = BASE_URL + "/operators";
    public static String GET_OPERATOR_URL = BASE_URL + "/getoperator";

    public static String TRANSACTIONS_URL = BASE_URL + "/transactions";

    public static String TRANSACTIONS_DMR_URL = BASE_URL + "/transactionsdmr";

    public static String RECHARGE_URL = BASE_URL + "/recharge";

    public static String TRAN_SEARCH_URL = BASE_URL + "/tranSearch";

    public static String COMPLAINT_URL = BASE_URL + "/complaint";

    public static String CHANGE_PASSWORD_URL = BASE_URL + "/change";

    public static String COMMISSION_URL = BASE_URL + "/commission";

    public static String BANKS_URL = BASE_URL + "/banks";

    public static String SETTINGS_URL = BASE_URL + "/getsettings";

    public static String FEEDBACK_URL = BASE_URL + "/feedback";

    public static String LAST_TEN_TXNS_URL = BASE_URL + "/getlasttentxns";

    public static String CREATE_USER_URL = BASE_URL + "/createuser";

    public static String PACKAGES_URL = BASE_URL + "/packages";

    public static String PAYMENT_MODES_URL = BASE_URL + "/paymentmodes";

    public static String ADD_BALANCE_URL = BASE_URL + "/addbalance";

    public static String REVERSE_BALANCE_URL = BASE_URL + "/reversebalance";

    public static String USERS_URL = BASE_URL + "/users";

    public static String SEARCH_USER_URL = BASE_URL + "/searchuser";

    public static String PAYMENT_REQUEST_URL = BASE_URL + "/paymentrequest";

    public static String MY_PAYMENT_REQUESTS_URL = BASE_URL + "/mypaymentrequests";

    public static String PAYMENT_REQUEST_DELETE_URL = BASE_URL + "/paymentrequestdelete";

    public static String PAYMENT_REQUESTS_URL = BASE_URL + "/paymentrequests";

    public static String UPDATE_PAYMENT_REQUEST_STATUS_URL = BASE_URL + "/updatepaymentrequeststatus";

    public static String MY_STATEMENT_URL = BASE_URL + "/mystatement";

    public static String MY_STATEMENT_NEW_URL = BASE_URL + "/mystatementnew";

    public static String UPDATE_PROFILE_URL = BASE_URL + "/updateprofile";

    public static String DOWNLINE_USERS_URL = BASE_URL + "/getdownlineusers";

    public static String DOWNLINE_TRANSACTIONS_URL = BASE_URL + "/getdownlinetransactions";

    public static String MY_STATEMENT_NEW_DMR_URL = BASE_URL + "/mystatementnewdmr";

    public static String NOTIFICATIONS_URL = BASE_URL + "/notifications";

    public static String CLEAR_NOTIFICATIONS_URL = BASE_URL + "/clearnotifications";

    public static String TODAYS_REPORT_URL = BASE_URL + "/todaysreport";

    public static String TODAYS_REPORT_DMR_URL = BASE_URL + "/todaysreportdmr";

    /**
     * Bill viewing sits directly under /ws on the site rather than under the versioned mobile
     * path.
     */
    public static String VIEW_BILL_URL = SITE_URL + "/ws/viewbill";

    /**
     * Root of a second API family; every DMR_*_URL below appends a method name to it, for example
     * DMR_REMIT_URL ends in /ws/dmrSPaisa/remit.
     */
    public static String DMR_BASE_URL = SITE_URL + "/ws/dmrSPaisa";

    public static String DMR_GET_BALANCE_URL = DMR_BASE_URL + "/getBalance";

    public static String DMR_VALIDATE_CUSTOMER_URL = DMR_BASE_URL + "/validateCustomer";

    public static String DMR_REGISTER_CUSTOMER_URL = DMR_BASE_URL + "/registerCustomer";

    public static String DMR_ADD_BENEFICIARY_URL = DMR_BASE_URL + "/addBeneficiary";

    public static String DMR_ADD_BENEFICIARY_OTC_URL = DMR_BASE_URL + "/addBeneficiaryOTC";

    public static String DMR_ADD_BENEFICIARY_OTC_RESEND_URL = DMR_BASE_URL + "/addBeneficiaryOTCResend";

    public static String DMR_GET_BENEFICIARIES_URL = DMR_BASE_URL + "/getBeneficiaries";

    public static String DMR_REMIT_URL = DMR_BASE_URL + "/remit";

    public static String DMR_DELETE_BENEFICIARY_URL = DMR_BASE_URL + "/deleteBeneficiary";

    public static String DMR_REINITIALIZE_URL = DMR_BASE_URL + "/reInitialize";

    public static String DMR_GET_BANKS_URL = DMR_BASE_URL + "/getbanks";

    public static String DMR_TRANSACTION_HISTORY_URL = DMR_BASE_URL + "/getTransactionHistory";

    public static String DMR_VALIDATE_BENEFICIARY_URL = DMR_BASE_URL + "/validateBeneficiary";

    /**
     * Plain /ws root, used by PAYU_DATA_URL; the two PAYU callback URLs sit at the site root
     * instead.
     */
    public static String WS_URL = SITE_URL + "/ws";

    public static String PAYU_SUCCESS_URL = SITE_URL + "/callbackPayUSuccess.ashx";

    public static String PAYU_FAIL_URL = SITE_URL + "/callbackPayUFail.ashx";

    public static String PAYU_DATA_URL = WS_URL + "/getPayUData";

    /**
     * Parameter and JSON key names. Several constants hold the same text (KEY_AMOUNT and
     * KEY_AMT_SHORT are both amt, KEY_TYPE and KEY_DMR_TYPE are both type, KEY_BENEFICIARY_CODE
     * and KEY_DMR_BENE_CODE are both bencode), so they are interchangeable when sent.
     */
    public static String KEY_TITLE = "title";

    public static String KEY_MESSAGE = "message";

    public static String KEY_BENEFICIARY_CODE = "bencode";

    public static String KEY_ACCOUNT_NAME = "acname";

    public static String KEY_ACCOUNT_NUMBER = "acno";

    public static String KEY_IFSC = "ifsc";

    public static String KEY_MOBILE_SHORT = "mob";

    public static String KEY_AGENT = "agent";

    public static String KEY_AMOUNT = "amt";

    public static String KEY_JSON = "json";

    public static String KEY_USER_ID = "uid";

    public static String KEY_PASSWORD = "pwd";

    public static String KEY_IP = "ip";

    public static String KEY_LOCATION = "location";

    public static String KEY_REG_ID = "regid";

    public static String KEY_OTP = "otp";

    public static String KEY_MOBILE = "mobile";

    public static String KEY_EMAIL = "email";

    public static String KEY_NAME = "name";

    public static String KEY_FIRST_NAME = "fname";

    public static String KEY_LAST_NAME = "lname";

    public static String KEY_DOB = "dob";

    public static String KEY_AADHAAR_NUMBER = "aadhaarnumber";

    public static String KEY_PAN_CARD = "pancard";

    public static String KEY_GSTIN = "gstin";

    public static String KEY_AADHAAR_COPY = "aadhaarcopy";

    public static String KEY_PAN_COPY = "pancopy";

    public static String KEY_API_TOKEN = "apiToken";

    public static String KEY_OFFSET = "offset";

    public static String KEY_ROWS = "rows";

    /**
     * The from and to date parameters go out under the short keys dt1 and dt2.
     */
    public static String KEY_FROM_DATE = "dt1";

    public static String KEY_TO_DATE = "dt2";


    /**
     * Page sizes here are strings, ready to put into request parameters; PAGE_SIZE_TWENTY below is
     * an int instead, so it cannot be passed where a String is expected.
     */
    public static String PAGE_SIZE_FIFTY = "50";

    public static String ZERO_STRING = "0";

    /**
     * Mutable paging cursor shared across screens, starting at 0 like initialIndex below.
     */
    public static int pageIndex = 0;
    public static String PAGE_SIZE_TEN = "10";
    public static int PAGE_SIZE_TWENTY = 20;
    public static int initialIndex = 0;

    public static String KEY_MN = "mn";
    public static String KEY_FORMAT = "format";
    public static String KEY_OP = "op";
    public static String KEY_AMT_SHORT = "amt";
    public static String KEY_FIELD1 = "field1";
    public static String KEY_FIELD2 = "field2";
    public static String KEY_REQUEST_ID = "reqid";
    public static String KEY_OLD_PASSWORD = "oldpassword";
    public static String KEY_NEW_PASSWORD = "newpassword";
    /**
     * Timeout in milliseconds: 5000 ms is five seconds.
     */
    public static int TIMEOUT_MS = 5000;
    public static String ZERO_VALUE = "0";

    /**
     * Shared mutable flags; hasMorePages, operatorsPending, paymentModesPending and banksPending
     * start true, and LookupHelper.lookupProviderCode sets paymentModesPending to false when it
     * reloads the provider list from storage.
     */
    public static boolean hasMorePages = true;
    public static boolean operatorsPending = true;
    public static boolean defaultFalse = false;
    public static String ONE_CONSTANT = "ONE";
    public static String COLON = ":";

    public static String TITLE_REPORTS = "Reports";
    public static String TITLE_DASHBOARD = "DashBoard";
    public static String TITLE_RECHARGE_HISTORY = "Recharge History";
    public static String TITLE_DMR_HISTORY = "DMR History";
    public static String TITLE_DOWNLINE_TRANSACTIONS = "DownLine Transaction History";
    public static String TITLE_TRANSACTION_SEARCH = "Transaction Search";
    public static String TITLE_RECHARGE_COMMISSION = "Recharge Commission ";
    public static String TITLE_BANK_DETAILS = "Bank Details";
    public static String TITLE_PAYMENT_REQUEST = "Payment Request";
    public static String TITLE_ACCOUNT_FILLS = "Account Fills";
    public static String TITLE_DMR_ACCOUNT_FILLS = "DMR Account Fills";
    public static String TITLE_USER_PAYMENT_REQUEST = "User Payment Request";
    public static String TITLE_VIEW_BILL = "View Bill";
    public static String TITLE_PROFILE = "Profile";
    public static String TITLE_CHANGE_PASSWORD = "Change Password";
    public static String TITLE_NOTIFICATIONS = "Notifications";
    public static String TITLE_CONTACT_US = "Contact Us";
    public static String TITLE_ABOUT_US = "About Us";
    public static String TITLE_SHARE_FEEDBACK = "Share Your Feedback";
    public static String TITLE_LOGOUT = "Logout";
    public static String SPACE = " ";

    /**
     * Each panel title has exactly the same text as the matching ROLE_LABEL_* constant below.
     */
    public static String TITLE_RETAILER_PANEL = "Retailer Panel";
    public static String TITLE_DISTRIBUTOR_PANEL = "Distributor Panel";
    public static String TITLE_MASTER_DISTRIBUTOR_PANEL = "Master Distributor Panel";
    public static String TITLE_SUPER_DISTRIBUTOR_PANEL = "Super Distributor Panel";

    public static String ROLE_LABEL_RETAILER = "Retailer Panel";
    public static String ROLE_LABEL_DISTRIBUTOR = "Distributor Panel";
    public static String ROLE_LABEL_MASTER_DISTRIBUTOR = "Master Distributor Panel";
    public static String ROLE_LABEL_SUPER_DISTRIBUTOR = "Super Distributor Panel";

    public static String LOG_ONCREATE = "oncreate()";
    public static String LOG_SET_ANIMATION_LOGIN = "setAnimationLogin()";
    public static String LOG_ANIMATION_LOGIN2 = "animationLogin2()";
    public static String LOG_ANIMATION_LOGIN3 = "animationLogin3()";

    public static String ACCOUNT_BALANCE_LABEL = "Account Balance is \n \u20b9 ";
    public static String BALANCE_LABEL = "Balance : \u20b9 ";
    public static String RUPEE_PREFIX = "\u20b9 ";
    public static String WALLET_MAIN_LABEL = "Main ";
    public static String WALLET_DMR_LABEL = "DMR ";
    public static String SUFFIX_CR = " CR";
    public static String SUFFIX_DR = " DR";
    public static String CARD_BALANCE_LABEL = "\uf0d6 Card Balance \u20b9 ";
    public static String TRANSFER_LIMIT_LABEL = "\uf283 Transfer Limit Available \u20b9 ";
    /**
     * The same confirmation text also appears in VALIDATE_BENEFICIARY_WARNING_COPY and
     * VALIDATE_BENEFICIARY_WARNING_DUP, so a wording change has to be made in all three.
     */
    public static String VALIDATE_BENEFICIARY_WARNING = "This will deduct \u20b9 5 from your wallet and \u20b9 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";
    public static String YOUR_ACCOUNT_BALANCE_LABEL = "Your Account Balance is \n \u20b9 ";
    public static String KEY_SESSION = "session";
    public static String KEY_NUMBER = "number";
    public static String KEY_PIN = "pin";
    public static String KEY_FIRSTNAME = "firstname";
    public static String KEY_LASTNAME = "lastname";
    public static String KEY_MOTHERS_MAIDEN_NAME = "mothersMaidenName";
    public static String KEY_STATE_CODE = "statecode";
    public static String KEY_BIRTHDAY = "birthday";
    public static String KEY_GENDER = "gender";
    public static String KEY_ADDRESS = "address";
    public static String KEY_BEN_ACCOUNT_NUMBER = "benAccountNumber";
    public static String KEY_BEN_NICK = "benNick";
    public static String KEY_BEN_IFSC = "benIFSC";
    public static String KEY_BEN_NAME = "benName";
    public static String KEY_BEN_MOBILE = "benMobile";
    public static String KEY_OTC = "otc";
    public static String KEY_OTC_REF_CODE = "otcrefcode";
    public static String KEY_BENE_CODE = "benecode";
    public static String KEY_BENE_IFSC = "beneifsc";
    public static String KEY_AMOUNT_FULL = "amount";
    public static String KEY_TRANS_REF_ID = "transRefId";
    public static String KEY_IMPS_TYPE = "impstype";


    public static boolean defaultTrue3 = true;

    /**
     * Type values sent with requests; OTC_TYPE, CUSTOMER_TYPE and IFSC_TYPE near the end copy
     * these at class load.
     */
    public static String TYPE_OTC = "OTC";
    public static String TYPE_CUST = "CUST";
    public static String TYPE_IFSC = "IFSC";
    public static String KEY_ROLE = "role";
    public static String KEY_PACKAGE_ID = "packageid";
    public static String KEY_USERNAME = "username";
    public static String KEY_ADDRESS_TITLE = "Address";
    public static String USER_TYPE = "user";
    /**
     * Role values as plain text; a String.equals check against them is case-sensitive, so MDealer
     * and mdealer differ.
     */
    public static String VENDOR_ROLE = "Vendor";
    public static String DEALER_ROLE = "Dealer";
    public static String MDEALER_ROLE = "MDealer";
    public static String SDEALER_ROLE = "SDealer";
    public static boolean paymentModesPending = true;
    public static boolean banksPending = true;
    public static boolean defaultFalse2 = false;
    public static String KEY_PAYMENT_MODE_ID = "paymentmodeid";
    public static String KEY_PAYMENT_INFO = "paymentinfo";
    public static String KEY_BANK_ID = "bankid";
    public static String KEY_INPUT = "input";
    public static String KEY_TYPE = "type";
    public static String KEY_PAYMENT_REQUEST_ID = "prid";
    public static String KEY_STATUS = "status";
    public static String KEY_ADMIN_REMARK = "adminremark";
    public static String KEY_FROM = "from";
    public static String KEY_TO = "to";
    public static String KEY_ID = "id";


    /**
     * Extra handler and callback slots, null until some screen stores an object in them.
     */
    public static ActionHandler pendingTaskA = null;
    public static ActionHandler pendingTaskB = null;

    public static ActionCallback sessionManagerA = null;


    public static String VALIDATE_BENEFICIARY_WARNING_COPY = "This will deduct \u20b9 5 from your wallet and \u20b9 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";

    public static String KEY_DMR_BENE_CODE = "bencode";
    public static String KEY_ORG_ACK_NO = "orgackno";
    public static String KEY_DMR_ACCOUNT_NAME = "acname";
    public static String KEY_BANK = "bank";
    public static String KEY_DMR_IFSC = "ifsc";
    public static String KEY_DMR_ACCOUNT_NO = "acno";
    public static String KEY_DMR_TYPE = "type";
    public static String KEY_DMR_AMOUNT = "amount";
    public static String KEY_TRAN_ID = "tranid";


    /**
     * Counter kept apart from retryCount, starting at 0.
     */
    public static int dmrRetryCount = 0;

    /**
     * Adds the trailing slash that the relative paths MOBILE_API_PATH, RBL_DMR_PATH and
     * IPAY_DMR_PATH lack, so plain concatenation yields complete URLs; RBL_LOGIN_URL, for example,
     * ends in /ws/rbldmr/Login.
     */
    public static String SITE_ROOT_URL = SITE_URL + "/";
    public static String MOBILE_API_PATH = "ws/mobile/v5/";
    public static String RBL_DMR_PATH = "ws/rbldmr/";
    /**
     * The RBL_* URLs are final, so unlike most fields here they cannot be reassigned after class
     * load.
     */
    public static final String RBL_LOGIN_URL = SITE_ROOT_URL + RBL_DMR_PATH + "Login";
    public static final String RBL_KEEP_ALIVE_URL = SITE_ROOT_URL + RBL_DMR_PATH + "KeepAlive";

    public static final String RBL_QUERY_REGISTRATION_URL = SITE_ROOT_URL + RBL_DMR_PATH + "QueryRegistration";
    public static final String RBL_SENDER_REGISTRATION_URL = SITE_ROOT_URL + RBL_DMR_PATH + "SenderRegistration";
    public static final String RBL_QUERY_BENEFICIARY_LIST_URL = SITE_ROOT_URL + RBL_DMR_PATH + "QueryBeneficiaryList";
    public static final String RBL_BENEFICIARY_REGISTRATION_URL = SITE_ROOT_URL + RBL_DMR_PATH + "BeneficiaryRegistration";
    public static final String RBL_RESEND_BENEFICIARY_OTP_URL = SITE_ROOT_URL + RBL_DMR_PATH + "ReSendBeneficiaryRegistrationOTP";
    public static final String RBL_VALIDATE_BENEFICIARY_URL = SITE_ROOT_URL + RBL_DMR_PATH + "ValidateBeneficiaryRegistration";
    public static final String RBL_DEACTIVATE_BENEFICIARY_URL = SITE_ROOT_URL + RBL_DMR_PATH + "DeactivateBeneficiary";
    public static final String RBL_VALIDATE_DEACTIVATE_BENEFICIARY_URL = SITE_ROOT_URL + RBL_DMR_PATH + "ValidateDeactivateBeneficiary";
    public static final String RBL_HISTORY_URL = SITE_ROOT_URL + RBL_DMR_PATH + "gethistory";
    public static final String RBL_VALIDATE_REFUND_ACVERIFY_URL = SITE_ROOT_URL + RBL_DMR_PATH + "ValidateRefundTransactionAcVerify";
    public static final String RBL_REFUND_TRANSACTION_URL = SITE_ROOT_URL + RBL_DMR_PATH + "RefundTransaction";
    public static final String RBL_VALIDATE_REFUND_TRANSACTION_URL = SITE_ROOT_URL + RBL_DMR_PATH + "ValidateRefundTransaction";
    /**
     * These two use the mobile path with capitalised names, so RBL_RECHARGE_URL ends in
     * /ws/mobile/v5/Recharge, a different casing from RECHARGE_URL's /recharge; IPAY_RECHARGE_URL
     * resolves to the same text as RBL_RECHARGE_URL.
     */
    public static final String RBL_RECHARGE_RBL_URL = SITE_ROOT_URL + MOBILE_API_PATH + "Rechargerbl";
    public static final String RBL_RECHARGE_URL = SITE_ROOT_URL + MOBILE_API_PATH + "Recharge";

    public static String LABEL_BANK_NAME = "Bank Name : ";
    public static String LABEL_BANK_ACCOUNT_NUMBER = "Bank Account Number : ";
    public static String LABEL_BANK_IFSC = "Bank IFSC Code : ";
    public static String LABEL_TRANSFER_TYPE = "Transfer Type : ";
    public static String LABEL_STATUS = "Status : ";
    public static String LABEL_AMOUNT = "Amount : ";
    public static String LABEL_TRANS_ID = "Trans ID : ";
    public static String LABEL_TIMESTAMP = "Timestamp : ";


    public static ActionHandler pendingTaskC = null;
    public static ActionHandler pendingTaskD = null;

    public static ActionCallback sessionManagerB = null;

    public static NotificationHandler notificationHandlerA = null;

    /**
     * These aliases copy SITE_ROOT_URL and MOBILE_API_PATH at class load; reassigning the
     * originals afterwards does not change any IPAY_* URL.
     */
    public static String IPAY_BASE_URL = SITE_ROOT_URL;
    public static String IPAY_MOBILE_PATH = MOBILE_API_PATH;
    public static String IPAY_DMR_PATH = "ws/ipaydmr/";

    public static String IPAY_BANK_DETAILS_URL = IPAY_BASE_URL + IPAY_DMR_PATH + "bank_details";
    public static String IPAY_KYC_REMITTER_URL = IPAY_BASE_URL + IPAY_DMR_PATH + "kyc_remitter";
    public static String IPAY_KYC_REMITTER_VALIDATE_URL = IPAY_BASE_URL + IPAY_DMR_PATH + "kyc_remitter_validate";
    public static String MESSAGE_UPLOAD_KYC = "Upload KYC to increase limit";
    public static String MESSAGE_KYC_PENDING = "Your KYC details Pending For Approval.....";

    public static String IPAY_REMITTER_DETAILS_URL = IPAY_BASE_URL + IPAY_DMR_PATH + "remitter_details";

    /**
     * Some IPAY_* URLs are final and others are not, so only the non-final ones can be replaced at
     * runtime.
     */
    public static final String IPAY_REMITTER_RESEND_OTP_URL = IPAY_BASE_URL + IPAY_DMR_PATH + "remitter_resendotp";
    public static final String IPAY_REMITTER_VALIDATE_URL = IPAY_BASE_URL + IPAY_DMR_PATH + "remitter_validate";
    public static String IPAY_HISTORY_URL = IPAY_BASE_URL + IPAY_DMR_PATH + "gethistoryipaydmr";

    public static final String IPAY_GET_BANKS_URL = IPAY_BASE_URL + IPAY_DMR_PATH + "getbanks";

    public static final String IPAY_BENEFICIARY_REGISTER_URL = IPAY_BASE_URL + IPAY_DMR_PATH + "beneficiary_register";
    public static final String IPAY_BENEFICIARY_RESEND_OTP_URL = IPAY_BASE_URL + IPAY_DMR_PATH + "beneficiary_resend_otp";
    public static final String IPAY_BENEFICIARY_REGISTER_VALIDATE_URL = IPAY_BASE_URL + IPAY_DMR_PATH + "beneficiary_register_validate";


    public static final String IPAY_RECHARGE_URL = IPAY_BASE_URL + IPAY_MOBILE_PATH + "Recharge";
    public static final String IPAY_RECHARGE_IPAY_URL = IPAY_BASE_URL + IPAY_MOBILE_PATH + "rechargeipay";


    public static final String IPAY_BENEFICIARY_REMOVE_URL = IPAY_BASE_URL + IPAY_DMR_PATH + "beneficiary_remove";
    public static final String IPAY_BENEFICIARY_REMOVE_VALIDATE_URL = IPAY_BASE_URL + IPAY_DMR_PATH + "beneficiary_remove_validate";

    public static String VALIDATE_BENEFICIARY_WARNING_DUP = "This will deduct \u20b9 5 from your wallet and \u20b9 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";

    public static String KEY_IPAY_BENE_CODE = "bencode";
    public static String KEY_IPAY_ORG_ACK_NO = "orgackno";
    public static String KEY_IPAY_ACCOUNT_NAME = "acname";
    public static String KEY_IPAY_BANK = "bank";
    public static String KEY_IPAY_IFSC = "ifsc";
    public static String KEY_IPAY_ACCOUNT_NO = "acno";
    /**
     * Prefix shown before a mobile number, ending in a space so the digits can be appended
     * directly.
     */
    public static String COUNTRY_CODE_PREFIX = "+91 ";
    public static String MESSAGE_OTP_VERIFICATION = "Otp verification...";
    /**
     * Each limit label puts the rupee sign on a second line, so the amount appended after it sits
     * below the caption.
     */
    public static String LABEL_TOTAL_LIMIT = "Total Limit\n\u20b9 ";
    public static String LABEL_CONSUMED = "Consumed\n\u20b9 ";
    public static String LABEL_REMAINING = "Remaining\n\u20b9 ";
    public static String KEY_MOBILE_NUMBER_SNAKE = "mobile_number";
    public static String KEY_AADHAAR_NUMBER_SNAKE = "aadhaar_number";
    public static String KEY_AADHAAR_CARD = "aadhaar_card";
    public static String KEY_ACCOUNT = "account";
    public static String KEY_FILENAME = "filename";

    /**
     * Cache lifetime in seconds: 3600 s is one hour.
     */
    public static long CACHE_TTL_SECONDS = 3600;
    /**
     * The two URL templates below contain these literal words, so the real number and operator
     * code have to be substituted for them before use; both templates end in ApiToken=, leaving
     * the token to be appended last.
     */
    public static String PLACEHOLDER_RECH_NUMBER = "RECH_NUMBER";
    public static String PLACEHOLDER_OP_CODE = "OP_CODE";
    public static String KEY_TOKEN = "TOKEN";
    /**
     * Separate host for the offer and DTH customer lookups, read once from the alvinix.offers
     * system property with a built-in fallback.
     */
    public static String OFFERS_SITE_URL = System.getProperty("alvinix.offers", "https://api.offersprovider.example");
    public static String OFFERS_CHECK_URL = OFFERS_SITE_URL + "/ws/appofferscheck.asp?RechMob=" + PLACEHOLDER_RECH_NUMBER + "&OPC=" + PLACEHOLDER_OP_CODE + "&ApiToken=";
    public static String DTH_CUSTOMER_INFO_URL = OFFERS_SITE_URL + "/ws/appdthgetcust.asp?RechMob=" + PLACEHOLDER_RECH_NUMBER + "&OPC=" + PLACEHOLDER_OP_CODE + "&ApiToken=";
    public static String OFFERS_CACHE_KEY = "ADIS_OFFERS";
    /**
     * Both copy isEnabled, which is still false at this point of class initialization, so both
     * start false and do not follow later changes to isEnabled.
     */
    public static boolean LOG_ENABLED = isEnabled, DEBUG = isEnabled;
    /**
     * These aliases hold the values their sources had at class load: ADDRESS_LABEL is address,
     * LOADING_MESSAGE is please wait..., and the request-source pair is format and json.
     */
    public static String ADDRESS_LABEL = KEY_ADDRESS;
    public static String LOADING_MESSAGE = PLEASE_WAIT_MESSAGE;
    public static String REQUEST_SOURCE_KEY = KEY_FORMAT, REQUEST_SOURCE_VALUE = KEY_JSON;
    public static String KEY_IPAY_ACCOUNT = KEY_ACCOUNT;
    /**
     * IPAY_VALIDATE_URL points at the remitter_details endpoint, and BANK_LIST_URL at the mobile
     * /banks endpoint.
     */
    public static String IPAY_VALIDATE_URL = IPAY_REMITTER_DETAILS_URL;
    public static String BANK_LIST_URL = BANKS_URL;
    /**
     * Template aliases that still contain the RECH_NUMBER and OP_CODE placeholders.
     */
    public static String MOBILE_URL_TEMPLATE = OFFERS_CHECK_URL, DTH_URL_TEMPLATE = DTH_CUSTOMER_INFO_URL;
    public static String CURRENCY_SYMBOL = "";
    public static String OTC_TYPE = TYPE_OTC, CUSTOMER_TYPE = TYPE_CUST, IFSC_TYPE = TYPE_IFSC;
    /**
     * Mutable step counter shared across screens, starting at 0.
     */
    public static int ipayStep = 0;

}
