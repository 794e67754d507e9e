/*
 * Persists the signed-in user's session, service flags, KYC details, remittance data and app
 * settings as string values in the app's default SharedPreferences, and reads them back on demand.
 * Writer methods such as saveSession, saveSettings and saveIpayDetails copy their arguments into
 * static cache fields and then put each value under a fixed key. Each getter rereads its key and
 * falls back to a hard-coded default when the key is absent. Every preferences handle points at
 * the same file, so keys from different groups share one namespace, and any writer can overwrite
 * what another getter reads. Lists are stored as Gson JSON, notices are rendered to HTML from
 * AppData, and the short methods at the end forward to the main getters and savers.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every instance reads and writes the same stored state. The preference handles all resolve to one
 * file and the cached values are static, so two SessionStore objects built from different Context
 * objects still see each other's writes once apply has run.
 */
public class SessionStore {
    /**
     * Replaced by saveSession with the Context passed there. The preference handles below were
     * already obtained in the constructor and keep pointing at the same file.
     */
    Context context;
    /**
     * Many named handles, one underlying file: each is assigned from getDefaultSharedPreferences
     * with the same Context, so the name only groups keys for readability and does not isolate
     * them. Keys must therefore be unique across all groups. For example, settingsPrefs and
     * ipayPrefs could not both use a key "NAME" without one overwriting the other.
     */
    SharedPreferences tokenPrefs, iconPrefs, imgPrefs, regPrefs, imagePrefs, deviceLocationPrefs, deviceIdPrefs,
            userLoginPrefs, userNamePrefs, userPassPrefs, userBalancePrefs,
            userLastLoginPrefs, userLastActivityPrefs, userEmailPrefs,
            userLastLoginSecondPrefs, userLastActivitySecondPrefs, userApiTokenPrefs,
            firstNamePrefs, lastNamePrefs, dateOfBirthPrefs, rolePrefs, noticePrefs,
            prepaidPrefs, postpaidPrefs, dthPrefs, dataCardPrefs, electricityPrefs,
            gasPrefs, insurancePrefs, impsPrefs, dthConnectionPrefs, busBookingPrefs, impsTwoPrefs, separateDmrBalancePrefs,
            providerPrefs, mobileNumberPrefs, amountPrefs, timePrefs, rechargeStatusPrefs, opPrefs, dmrUserBalancePrefs, modePrefs,
            addPrefs, reversePrefs, payPrefs, requestPrefs, customerPrefs, settingsPrefs, balancePrefs, remitLimitPrefs, membersPrefs,
            aadhaarNumberPrefs, panCardPrefs, gstinPrefs, aadhaarVerifiedPrefs, panCardVerifiedPrefs, gstinVerifiedPrefs,
            aadhaarFilePathPrefs, panCardFilePathPrefs, aadhaarPanValidationPrefs, panCardValidationPrefs, showPrefs, rblPrefs, downlineMasterDistPrefs,
            downlineDistPrefs, downlineRetailerPrefs, allowVendorPrefs, allowDealerPrefs, allowMDealerPrefs, allowSDealerPrefs, ipayPrefs;
    /**
     * Single editor slot reused by every write. Each write replaces it with a fresh Editor from
     * edit() and applies it before the next, so it never carries pending changes from one method
     * into another. Methods that write several keys call edit() and apply() once per key instead
     * of batching them.
     */
    SharedPreferences.Editor editor;

    /**
     * Static caches of the last value written or read for each key. They are shared by all
     * instances, and no getter returns them without first rereading preferences, so they mirror
     * storage only as of the latest call. Several flag fields start as "true", the same fallback
     * their getters use. TAG labels the debug log lines.
     */
    private static String deviceId, userLogin, userName, userPass, userBalance,
            userLastLogin, userLastActivity, userEmail,
            userLastLoginSecond, userLastActivitySecond, userApiToken,
            firstName, lastName, dateOfBirth, role, appNotice,
            prepaid = "true", postpaid = "true", dth = "true", dataCard = "true", electricity = "true",
            gas = "true", insurance = "true", imps = "true", dthConnection = "true", busBooking = "true", TAG = "ayv",
            image, img, regId, deviceLocation, impsTwo = "true", separateDmrBalance = "true", icon, provider, mobileNumber, amount, time, rechargeStatus, opList,
            modeList, add, reverse, pay, request, dmrUserBalance, customer, website, contact, email, address, hrs, spName, ekoName, clareName,
            ipayDmrName, back, backPath, checkGst, forceGst, gstReadOnly, allowGstSkip, isUserName, balance, remitLimitAvailable,
            members, aadhaarNumber, panCard, gstin, isAadhaarVerified, isPanCardVerified, isGstinVerified,
            aadhaarFilePath, panCardFilePath, aadhaarPanValidation, panCardValidation, show, rbl, rblSession,
            rblCustomer, senderName, senderLimit, gender, allowVendor, allowDealer, allowMDealer, allowSDealer,
            downlineMasterDistPackage, downlineDistPackage, downlineRetailerPackage, ipay, ipayCustomer,
            ipayId, ipayName, ipayMobile, ipayAddress, ipayPincode, ipayCity, ipayState, ipayKycStatus, ipayKycDocs,
            ipayConsumedLimit, ipayRemainingLimit, ipayIsVerified;

    /**
     * Requires a non-null Context, used both for the image loader setup and for locating the
     * preference file.
     */
    public SessionStore(Context context) {
        this.context = context;
        // Universal Image Loader is a process-wide singleton, so the isInited check makes repeated
        // construction harmless. Only the first SessionStore initialises it with the default
        // configuration, and later instances leave that configuration untouched.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        }

        // All handles below resolve to the app's default preference file for this Context.
        // Assigning them separately changes nothing about where data is stored, and a write
        // through one handle is visible through every other.
        iconPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        tokenPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        imgPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        regPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        imagePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        deviceLocationPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        deviceIdPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        userLoginPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        userNamePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        userPassPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        userBalancePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        userLastLoginPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        userLastActivityPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        userEmailPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        userLastLoginSecondPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        userLastActivitySecondPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        userApiTokenPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        firstNamePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        lastNamePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        dateOfBirthPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        rolePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        noticePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prepaidPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        postpaidPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        dthPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        dataCardPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        electricityPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        gasPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        insurancePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        impsPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        dthConnectionPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        busBookingPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        providerPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        mobileNumberPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        amountPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        timePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        rechargeStatusPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        impsTwoPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        separateDmrBalancePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        opPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        dmrUserBalancePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        modePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        addPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        reversePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        payPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        requestPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        customerPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        balancePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        remitLimitPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        membersPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        aadhaarNumberPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        panCardPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        gstinPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        aadhaarVerifiedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        panCardVerifiedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        gstinVerifiedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        aadhaarFilePathPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        panCardFilePathPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        aadhaarPanValidationPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        panCardValidationPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        showPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        rblPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        downlineMasterDistPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        downlineDistPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        downlineRetailerPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        allowVendorPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        allowDealerPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        allowMDealerPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        allowSDealerPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        ipayPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * Getters of this shape return the stored string for a key or, when the key was never written
     * or was removed, the fallback given here. An unset ELECTRICITY reads as "true", so before any
     * saveSession the service looks enabled.
     */
    public String getElectricityEnabled() {
        electricity = electricityPrefs.getString("ELECTRICITY", "true");
        return electricity;
    }

    /**
     * Reads the GAS key that saveSession writes from its gas argument.
     */
    public String getUtilitiesEnabled() {
        gas = gasPrefs.getString("GAS", "true");
        return gas;
    }
    /**
     * The key is spelled INSURENCE both in this read and in saveSession's write. Changing one
     * spelling without the other makes this getter fall back to "true".
     */
    public String getInsuranceEnabled() {
        insurance = insurancePrefs.getString("INSURENCE", "true");
        return insurance;
    }

    /**
     * saveSession always writes "false" to IMPS, so the "true" fallback appears only while IMPS
     * has never been written.
     */
    public String getImps() {
        imps = impsPrefs.getString("IMPS", "true");
        return imps;
    }

    /**
     * Backs four forwarding getters near the end (getDmrFlag, getDmrService, getShowBalance and
     * isDmrEnabled), so changing this key or its default changes all of them.
     */
    public String getSeparateDmrBalance() {
        separateDmrBalance = separateDmrBalancePrefs.getString("SEPARATEDMRBALANCE", "true");
        return separateDmrBalance;
    }

    /**
     * Provider, mobile number, amount, time and recharge status are written together by
     * saveSession, and each getter returns a fixed placeholder when nothing was saved.
     */
    public String getProvider() {
        provider = providerPrefs.getString("PROVIDER", "Provider");
        return provider;
    }

    public String getMobileNumber() {
        mobileNumber = mobileNumberPrefs.getString("MOBILENUMBER", "9999XXXXXX");
        return mobileNumber;
    }

    public String getAmount() {
        // The amount is kept as text. Before any save "0.0" is returned, which parses as zero.
        amount = amountPrefs.getString("AMOUNT", "0.0");
        return amount;
    }

    public String getTimeSetting() {
        // The default is a fixed timestamp string, not the current time, so an unsaved value
        // always reads the same.
        time = timePrefs.getString("TIME", "2016-08-19T10:28:46.67");
        return time;
    }

    public String getRechargeStatus() {
        // Before any saveSession, the recharge status reads as "FAILED".
        rechargeStatus = rechargeStatusPrefs.getString("RECHARGESTATUS", "FAILED");
        return rechargeStatus;
    }

    public String getDmrBalance() {
        // Uses the DMRUSER_BALANCE key that saveSession fills from its dmrUserBalance argument.
        // The main wallet balance lives separately under USER_BALANCE.
        dmrUserBalance = dmrUserBalancePrefs.getString("DMRUSER_BALANCE", "0.0");
        return dmrUserBalance;
    }

    // Returns null when no mode list has been stored yet.
    public ArrayList<OperatorRecord> getProviders() {
        ArrayList<OperatorRecord> rList = new ArrayList<>();
        // contains separates a list that was never saved, which gives a null result, from a saved
        // empty list, which decodes to an empty ArrayList.
        if (modePrefs.contains("MODE")) {
            String jsonPreferences = modePrefs.getString("MODE", null);
            Gson jsonMapper = new Gson();
            // Decodes the JSON written by savePaymentModes back into OperatorRecord objects. The
            // element type must match what was serialised there.
            OperatorRecord[] opInfo = jsonMapper.fromJson(jsonPreferences, OperatorRecord[].class);
            List<OperatorRecord> rList1 = Arrays.asList(opInfo);
            // Arrays.asList gives a fixed-size view, so the elements are copied into a resizable
            // ArrayList that callers can add to or remove from.
            rList = new ArrayList<OperatorRecord>(rList1);
            return rList;
        } else {
            return null;
        }
    }

    public String getCompanyName() {
        // Settings getters read keys that saveSettings writes into settingsPrefs, and most default
        // to an empty string when settings were never saved. getCompanyName returns the website
        // argument stored under WEBSITE.
        website = settingsPrefs.getString("WEBSITE", "");
        return website;
    }

    public String getCustomerCareNumber() {
        contact = settingsPrefs.getString("CONTACT", "");
        return contact;
    }

    public String getSupportEmail() {
        email = settingsPrefs.getString("EMAIL", "");
        return email;
    }

    public String getAddress() {
        address = settingsPrefs.getString("ADDRESS", "");
        return address;
    }

    public String getSupportHours() {
        hrs = settingsPrefs.getString("HRS", "");
        return hrs;
    }

    public String getSpName() {
        // Unlike the other settings getters, this one and getAppName return "IMPS" when unset, and
        // neither updates a cache field. getAppName reads the IPAYDMRNAME setting.
        return settingsPrefs.getString("SPNAME", "IMPS");
    }

    public String getAppName() {
        return settingsPrefs.getString("IPAYDMRNAME", "IMPS");
    }

    public String getBalance() {
        // BALANCE is written only by saveBalance. It is distinct from USER_BALANCE, which
        // getMainBalance reads and which saveSession and setBalance write.
        balance = balancePrefs.getString("BALANCE", "0.0");
        return balance;
    }

    public String getTransferLimit() {
        // Written alongside BALANCE by saveBalance, so getTransferLimit and getCardBalance both
        // reflect the last saveBalance call.
        remitLimitAvailable = remitLimitPrefs.getString("REMITLIMITAVAILABLE", "0.0");
        return remitLimitAvailable;
    }

    public String getAadhaarNumber() {
        // KYC identifiers come back exactly as saveSession stored them. The empty-string default
        // means none was saved.
        aadhaarNumber = aadhaarNumberPrefs.getString("AADHAAR_NUMBER", "");
        return aadhaarNumber;
    }

    public String getPanNumber() {
        panCard = panCardPrefs.getString("PANCARD", "");
        return panCard;
    }

    public String getGstin() {
        gstin = gstinPrefs.getString("GSTIN", "");
        return gstin;
    }

    public String getCheckGst() {
        // CHECKGST also backs getRegistered, isRegistered and isAadhaarEnabled near the end.
        // FORCEGST likewise backs getVerified, isVerified and isPanEnabled.
        checkGst = settingsPrefs.getString("CHECKGST", "");
        return checkGst;
    }

    public String getForceGst() {
        forceGst = settingsPrefs.getString("FORCEGST", "");
        return forceGst;
    }

    public String getDeviceId() {
        // DEVICEID is written by setIp and by saveLoginOtpSession. "0" is returned until one of
        // them runs.
        deviceId = deviceIdPrefs.getString("DEVICEID", "0");
        return deviceId;
    }

    /**
     * Stores a whole login response in one call. Arguments are first copied into the static caches
     * and then written key by key. A null value passed to putString removes that key, so its
     * getter afterwards returns the default instead of null.
     */
    public void saveSession(Context context, String userLogin, String userName, String userPass, String userBalance,
                                String userLastLogin, String userLastActivity, String userEmail, String userLastLoginSecond,
                                String userLastActivitySecond, String userApiToken, String username, String firstName, String lastNamee,
                                String prepaid, String postpaid, String dth, String dataCard, String electricity, String gas,
                                String insurence, String tempImps, String dthConnection, String busBooking, String dboo, String role, String provider,
                                String mobileNo, String amount, String time, String rechargeStatus, String add, String reverse, String pay, String request,
                                String image, String img, String ignoredValue, String separateDmrBalance, String dmrUserBalance, String icon, String members,
                                String aadhaarNumber, String panCard, String gstin, String isAadhaarVerified, String isPanCardVerified,
                                String isGstinVerified, String aadhaarFilePath, String panCardFilePath, String aadhaarPanValidation,
                                String panCardValidation, String show, String tempRbl, String downlineMasterDistPackage, String downlineDistPackage,
                                String downlineRetailerPackage, String allowVendor, String allowDealer, String allowMDealer, String allowSDealer,
                                String ipay) {
        // Replaces only the instance Context. The preference handles fetched in the constructor
        // are not refreshed and still address the same file.
        this.context = context;
        this.userLogin = userLogin;
        this.userName = userName;
        this.userPass = userPass;
        this.userBalance = userBalance;
        this.dmrUserBalance = dmrUserBalance;
        this.userLastLogin = userLastLogin;
        this.userLastActivity = userLastActivity;
        this.userEmail = userEmail;
        this.userLastLoginSecond = userLastLoginSecond;
        this.userLastActivitySecond = userLastActivitySecond;
        this.userApiToken = userApiToken;
        this.firstName = firstName;
        // lastNamee and dboo must be non-null, because equals is called on them. The literal text
        // "null" is stored as an empty string. Example: lastNamee "null" stores "" under LAST, so
        // getLastName returns "" rather than its "ABCD" fallback.
        if (lastNamee.equals("null")) {
            this.lastName = "";
        } else
            this.lastName = lastNamee;
        // Same rule for the date of birth. dboo "null" stores "" under DBO, so getDob returns ""
        // instead of its default.
        if (dboo.equals("null")) {
            this.dateOfBirth = "";
        } else
            this.dateOfBirth = dboo;
        this.role = role;
        this.add = add;
        this.reverse = reverse;
        this.pay = pay;
        this.request = request;
        this.prepaid = prepaid;
        this.postpaid = postpaid;
        this.dth = dth;
        this.dataCard = dataCard;
        this.electricity = electricity;
        this.gas = gas;
        // IMPS, IMPS_TWO and RBL are always stored as disabled; the passed values are ignored.
        this.imps = "false";
        this.insurance = insurence;
        this.dthConnection = dthConnection;
        this.busBooking = busBooking;
        this.impsTwo = "false";
        this.rbl = "false";
        this.separateDmrBalance = separateDmrBalance;
        // ipay is cached here and written later under IPAY, which getIpay reads with a "false"
        // default.
        this.ipay = ipay;
        this.provider = provider;
        this.mobileNumber = mobileNo;
        this.amount = amount;
        this.time = time;
        this.rechargeStatus = rechargeStatus;
        this.image = image;
        this.img = img;
        this.icon = icon;
        this.members = members;
        this.aadhaarNumber = aadhaarNumber;
        this.panCard = panCard;
        this.gstin = gstin;
        this.isAadhaarVerified = isAadhaarVerified;
        this.isPanCardVerified = isPanCardVerified;
        this.isGstinVerified = isGstinVerified;
        this.aadhaarFilePath = aadhaarFilePath;
        this.panCardFilePath = panCardFilePath;
        this.aadhaarPanValidation = aadhaarPanValidation;
        this.panCardValidation = panCardValidation;
        this.show = show;
        this.downlineMasterDistPackage = downlineMasterDistPackage;
        this.downlineDistPackage = downlineDistPackage;
        this.downlineRetailerPackage = downlineRetailerPackage;
        this.allowVendor = allowVendor;
        this.allowDealer = allowDealer;
        this.allowMDealer = allowMDealer;
        this.allowSDealer = allowSDealer;

        // Each write that follows uses its own edit/apply pair. apply updates the in-memory map at
        // once and persists in the background, so getters called right after this method already
        // see the new values before the disk write finishes.
        editor = allowVendorPrefs.edit();
        editor.putString("ALLOWVENDOR", this.allowVendor);
        editor.apply();
        editor = allowDealerPrefs.edit();
        editor.putString("ALLOWDEALER", this.allowDealer);
        editor.apply();
        editor = allowMDealerPrefs.edit();
        editor.putString("ALLOWMDEALER", this.allowMDealer);
        editor.apply();
        editor = allowSDealerPrefs.edit();
        editor.putString("ALLOWSDEALER", this.allowSDealer);
        editor.apply();

        // The downline package ids are read back by getMasterDistributorPackageId,
        // getDistributorPackageId and getRetailerPackageId.
        editor = downlineMasterDistPrefs.edit();
        editor.putString("DOWNLINE_MASTERDISTPACKAGE", this.downlineMasterDistPackage);
        editor.apply();
        editor = downlineDistPrefs.edit();
        editor.putString("DOWNLINE_DISTRIBUTORPACKAGE", this.downlineDistPackage);
        editor.apply();
        editor = downlineRetailerPrefs.edit();
        editor.putString("DOWNLINE_RETAILERPACKAGE", this.downlineRetailerPackage);
        editor.apply();

        editor = showPrefs.edit();
        editor.putString("SHOW", this.show);
        editor.apply();

        editor = aadhaarPanValidationPrefs.edit();
        editor.putString("AADHAARANDPANVALIDATION", this.aadhaarPanValidation);
        editor.apply();

        editor = panCardValidationPrefs.edit();
        editor.putString("PANCARDVALIDATION", this.panCardValidation);
        editor.apply();

        editor = aadhaarFilePathPrefs.edit();
        editor.putString("AADHAARFILEPATH", this.aadhaarFilePath);
        editor.apply();

        editor = panCardFilePathPrefs.edit();
        editor.putString("PANCARDFILEPATH", this.panCardFilePath);
        editor.apply();

        // The key is spelled ISAADHARVERIFIED, matching getAadhaarVerified. Both spellings must
        // change together.
        editor = aadhaarVerifiedPrefs.edit();
        editor.putString("ISAADHARVERIFIED", this.isAadhaarVerified);
        editor.apply();

        editor = panCardVerifiedPrefs.edit();
        editor.putString("ISPANCARDVERIFIED", this.isPanCardVerified);
        editor.apply();

        editor = gstinVerifiedPrefs.edit();
        editor.putString("ISGSTINVERIFIED", this.isGstinVerified);
        editor.apply();

        editor = aadhaarNumberPrefs.edit();
        editor.putString("AADHAAR_NUMBER", this.aadhaarNumber);
        editor.apply();

        editor = panCardPrefs.edit();
        editor.putString("PANCARD", this.panCard);
        editor.apply();

        editor = gstinPrefs.edit();
        editor.putString("GSTIN", this.gstin);
        editor.apply();

        editor = membersPrefs.edit();
        editor.putString("MEMBERS", this.members);
        editor.apply();

        editor = iconPrefs.edit();
        editor.putString("ICON", this.icon);
        editor.apply();

        editor = imagePrefs.edit();
        editor.putString("IMAGE", this.image);
        editor.apply();

        editor = imgPrefs.edit();
        editor.putString("IMG", this.img);
        editor.apply();

        editor = userLoginPrefs.edit();
        editor.putString("USER_LOGIN", this.userLogin);
        editor.apply();

        editor = userNamePrefs.edit();
        editor.putString("USER_NAME", this.userName);
        editor.apply();

        editor = userPassPrefs.edit();
        editor.putString("USER_PASS", this.userPass);
        editor.apply();

        editor = userBalancePrefs.edit();
        editor.putString("USER_BALANCE", this.userBalance);
        editor.apply();

        editor = userLastLoginPrefs.edit();
        editor.putString("USER_LAST_LOGIN", this.userLastLogin);
        editor.apply();

        editor = userLastActivityPrefs.edit();
        editor.putString("USER_LAST_ACTIVITY", this.userLastActivity);
        editor.apply();

        editor = userEmailPrefs.edit();
        editor.putString("USER_EMAIL", this.userEmail);
        editor.apply();

        editor = userLastLoginSecondPrefs.edit();
        editor.putString("USER_LAST_LOGIN", this.userLastLoginSecond);
        editor.apply();

        editor = userLastActivitySecondPrefs.edit();
        editor.putString("USER_LAST_ACTIVITY", this.userLastActivitySecond);
        editor.apply();

        editor = userApiTokenPrefs.edit();
        editor.putString("USER_API_TOKEN", this.userApiToken);
        editor.apply();

        editor = firstNamePrefs.edit();
        editor.putString("FIRST", this.firstName);
        editor.apply();

        editor = lastNamePrefs.edit();
        editor.putString("LAST", this.lastName);
        editor.apply();

        editor = dateOfBirthPrefs.edit();
        editor.putString("DBO", this.dateOfBirth);
        editor.apply();

        // ROLE is also returned through getUserRole and getUserType.
        editor = rolePrefs.edit();
        editor.putString("ROLE", this.role);
        editor.apply();

        // ADD, PAY, REQUEST and Reverse are read by getAdd, isPaymentRequestEnabled,
        // isUserPaymentRequestEnabled and getReverse. Keys are case-sensitive, so the mixed-case
        // "Reverse" must be matched exactly.
        editor = addPrefs.edit();
        editor.putString("ADD", this.add);
        editor.apply();

        editor = payPrefs.edit();
        editor.putString("PAY", this.pay);
        editor.apply();

        editor = requestPrefs.edit();
        editor.putString("REQUEST", this.request);
        editor.apply();

        editor = reversePrefs.edit();
        editor.putString("Reverse", this.reverse);
        editor.apply();

        editor = prepaidPrefs.edit();
        editor.putString("PREPAID", this.prepaid);
        editor.apply();

        editor = postpaidPrefs.edit();
        editor.putString("POSTPAID", this.postpaid);
        editor.apply();

        editor = dthPrefs.edit();
        editor.putString("DTH", this.dth);
        editor.apply();

        editor = dataCardPrefs.edit();
        editor.putString("DATACARD", this.dataCard);
        editor.apply();

        editor = electricityPrefs.edit();
        editor.putString("ELECTRICITY", this.electricity);
        editor.apply();

        editor = gasPrefs.edit();
        editor.putString("GAS", this.gas);
        editor.apply();

        editor = insurancePrefs.edit();
        editor.putString("INSURENCE", this.insurance);
        editor.apply();

        editor = impsPrefs.edit();
        editor.putString("IMPS", this.imps);
        editor.apply();

        editor = impsTwoPrefs.edit();
        editor.putString("IMPS_TWO", this.impsTwo);
        editor.apply();

        // RBL is a flag key. rblPrefs also holds RBLSESSION, SENDERNAME, SENDERLIMIT and GENDER
        // under separate keys in the same file.
        editor = rblPrefs.edit();
        editor.putString("RBL", this.rbl);
        editor.apply();

        // DMRUSER_BALANCE is read back by getDmrBalance.
        editor = dmrUserBalancePrefs.edit();
        editor.putString("DMRUSER_BALANCE", this.dmrUserBalance);
        editor.apply();

        editor = separateDmrBalancePrefs.edit();
        editor.putString("SEPARATEDMRBALANCE", this.separateDmrBalance);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY", this.ipay);
        editor.apply();

        editor = dthConnectionPrefs.edit();
        editor.putString("DTHCONNECTION", this.dthConnection);
        editor.apply();

        editor = busBookingPrefs.edit();
        editor.putString("BUSBOOKING", this.busBooking);
        editor.apply();

        editor = providerPrefs.edit();
        editor.putString("PROVIDER", this.provider);
        editor.apply();

        editor = mobileNumberPrefs.edit();
        editor.putString("MOBILENUMBER", this.mobileNumber);
        editor.apply();

        editor = amountPrefs.edit();
        editor.putString("AMOUNT", this.amount);
        editor.apply();

        editor = timePrefs.edit();
        editor.putString("TIME", this.time);
        editor.apply();

        editor = rechargeStatusPrefs.edit();
        editor.putString("RECHARGESTATUS", this.rechargeStatus);
        editor.apply();

        // The debug line is emitted only when AppConstants.isEnabled is true. Storage happens
        // either way.
        if (AppConstants.isEnabled)
            Log.d(TAG, "User login session modified!");
    }

    /**
     * Stores its argument under DEVICEID, the same key that getDeviceId, getIp and getEditor read.
     */
    public void setIp(String deviceId) {
        this.deviceId = deviceId;

        editor = deviceIdPrefs.edit();
        editor.putString("DEVICEID", this.deviceId);
        editor.apply();

        if (AppConstants.isEnabled)
            Log.d(TAG, "User Device Id modified!");
    }

    /**
     * Updates the BALANCE and REMITLIMITAVAILABLE pair together. It does not touch USER_BALANCE,
     * which getMainBalance reads.
     */
    public void saveBalance(String balance, String remitLimitAvailable) {
        this.balance = balance;
        this.remitLimitAvailable = remitLimitAvailable;

        editor = balancePrefs.edit();
        editor.putString("BALANCE", this.balance);
        editor.apply();

        editor = remitLimitPrefs.edit();
        editor.putString("REMITLIMITAVAILABLE", this.remitLimitAvailable);
        editor.apply();

        if (AppConstants.isEnabled)
            Log.d(TAG, "User Validate session modified!");
    }

    /**
     * Writes only the login id, API token and device id, leaving every other session key as it
     * was. The logout and save methods below call this with the same three arguments.
     */
    public void saveLoginOtpSession(String userLogin, String userApiToken, String deviceId) {
        this.userLogin = userLogin;
        this.userApiToken = userApiToken;
        this.deviceId = deviceId;

        editor = userLoginPrefs.edit();
        editor.putString("USER_LOGIN", this.userLogin);
        editor.apply();

        editor = userApiTokenPrefs.edit();
        editor.putString("USER_API_TOKEN", this.userApiToken);
        editor.apply();

        editor = deviceIdPrefs.edit();
        editor.putString("DEVICEID", this.deviceId);
        editor.apply();

        if (AppConstants.isEnabled)
            Log.d(TAG, "User login otp session modified!");
    }

    /**
     * Stores remitter profile fields under IPAY_ prefixed keys in ipayPrefs, each with its own
     * edit and apply. Readers such as getRemitterId, getIpayName, getPincode, getKycStatus and
     * getRemainingLimit return "0" for a field that was never saved.
     */
    public void saveIpayDetails(String ipayId, String ipayName, String ipayMobile, String ipayAddress, String ipayPincode,
                                String ipayCity, String ipayState, String ipayKycStatus, String ipayKycDocs, String ipayConsumedLimit,
                                String ipayRemainingLimit, String ipayIsVerified) {
        this.ipayId = ipayId;
        this.ipayName = ipayName;
        this.ipayMobile = ipayMobile;
        this.ipayAddress = ipayAddress;
        this.ipayPincode = ipayPincode;
        this.ipayCity = ipayCity;
        this.ipayState = ipayState;
        this.ipayKycStatus = ipayKycStatus;
        this.ipayKycDocs = ipayKycDocs;
        this.ipayConsumedLimit = ipayConsumedLimit;
        this.ipayRemainingLimit = ipayRemainingLimit;
        this.ipayIsVerified = ipayIsVerified;

        // These twelve keys share ipayPrefs with the IPAY flag and IPAYCUSTOMER, so the IPAY_
        // prefix is what keeps them apart.
        editor = ipayPrefs.edit();
        editor.putString("IPAY_ID", this.ipayId);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_NAME", this.ipayName);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_MOBILE", this.ipayMobile);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_ADDRESS", this.ipayAddress);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_PINCODE", this.ipayPincode);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_CITY", this.ipayCity);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_STATE", this.ipayState);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_KYCSTATUS", this.ipayKycStatus);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_KYCDOCS", this.ipayKycDocs);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_CONSUMEDLIMIT", this.ipayConsumedLimit);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_REMAININGLIMIT", this.ipayRemainingLimit);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_IS_VERIFIED", this.ipayIsVerified);
        editor.apply();
    }

    /**
     * Stores sixteen server settings in settingsPrefs, one key per argument, in argument order.
     * saveConfig below forwards here with identical arguments.
     */
    public void saveSettings(String website, String contact, String email, String address, String hrs, String back, String backPath,
                             String checkGst, String forceGst, String gstReadOnly, String allowGstSkip, String isUserName, String spName, String ekoName,
                             String clareName, String ipayDmrName) {
        this.website = website;
        this.contact = contact;
        this.email = email;
        this.address = address;
        this.hrs = hrs;
        this.back = back;
        this.backPath = backPath;
        this.checkGst = checkGst;
        this.forceGst = forceGst;
        this.gstReadOnly = gstReadOnly;
        this.allowGstSkip = allowGstSkip;
        this.isUserName = isUserName;
        this.spName = spName;
        this.ekoName = ekoName;
        this.clareName = clareName;
        this.ipayDmrName = ipayDmrName;

        editor = settingsPrefs.edit();
        editor.putString("WEBSITE", this.website);
        editor.apply();

        editor = settingsPrefs.edit();
        editor.putString("CONTACT", this.contact);
        editor.apply();

        editor = settingsPrefs.edit();
        editor.putString("EMAIL", this.email);
        editor.apply();

        editor = settingsPrefs.edit();
        editor.putString("ADDRESS", this.address);
        editor.apply();

        editor = settingsPrefs.edit();
        editor.putString("HRS", this.hrs);
        editor.apply();

        editor = settingsPrefs.edit();
        editor.putString("BACK", this.back);
        editor.apply();

        editor = settingsPrefs.edit();
        editor.putString("BACKPATH", this.backPath);
        editor.apply();

        editor = settingsPrefs.edit();
        editor.putString("CHECKGST", this.checkGst);
        editor.apply();

        editor = settingsPrefs.edit();
        editor.putString("FORCEGST", this.forceGst);
        editor.apply();

        // GSTREADONLY is read by getProfileSet, ALLOWGSTSKIP by getSkipEnabled, and ISUSERNAME by
        // getIsUserName and the methods that forward to it.
        editor = settingsPrefs.edit();
        editor.putString("GSTREADONLY", this.gstReadOnly);
        editor.apply();

        editor = settingsPrefs.edit();
        editor.putString("ALLOWGSTSKIP", this.allowGstSkip);
        editor.apply();

        editor = settingsPrefs.edit();
        editor.putString("ISUSERNAME", this.isUserName);
        editor.apply();

        editor = settingsPrefs.edit();
        editor.putString("SPNAME", this.spName);
        editor.apply();

        editor = settingsPrefs.edit();
        editor.putString("EKONAME", this.ekoName);
        editor.apply();

        editor = settingsPrefs.edit();
        editor.putString("CLARENAME", this.clareName);
        editor.apply();

        editor = settingsPrefs.edit();
        editor.putString("IPAYDMRNAME", this.ipayDmrName);
        editor.apply();

        if (AppConstants.isEnabled)
            Log.d(TAG, "User settings session modified!");
    }

    /**
     * Serialises the notice list to JSON with Gson and stores it under USER_APP_NOTICE; a null
     * list serialises to the text "null". getAppNotice overwrites the same key with HTML, so
     * whichever of the two ran last decides what the key holds.
     */
    public void saveNotices(List<Notice> appNotices) {
        editor = noticePrefs.edit();
        String jsonPreferences;

        Gson jsonMapper = new Gson();
        jsonPreferences = jsonMapper.toJson(appNotices);
        this.appNotice = jsonPreferences;
        editor.putString("USER_APP_NOTICE", this.appNotice);

        editor.apply();

        if (AppConstants.isEnabled)
            Log.d(TAG, "User Notices session modified!");
    }

    /**
     * The KYC and limit getters read IPAY_ keys written by saveIpayDetails and return "0" when a
     * key is absent. getKycFlag reads IPAY_KYCDOCS.
     */
    public String getKycStatus() {
        return ipayPrefs.getString("IPAY_KYCSTATUS", "0");
    }

    public String getKycFlag() {
        return ipayPrefs.getString("IPAY_KYCDOCS", "0");
    }

    public String getIpayConsumedLimit() {
        // Also returned through getConsumedLimit and getWalletBalance.
        return ipayPrefs.getString("IPAY_CONSUMEDLIMIT", "0");
    }

    public String getRemainingLimit() {
        return ipayPrefs.getString("IPAY_REMAININGLIMIT", "0");
    }

    public String getIpayIsVerified() {
        // setVerified writes this key directly. getRemitterStatus and getSenderStatus forward to
        // this getter.
        return ipayPrefs.getString("IPAY_IS_VERIFIED", "0");
    }

    public String getToken() {
        // Returns the same value as getApiToken. getPlansSetting and getUrlSuffix also route here.
        return getApiToken();
    }

    public String getSkipEnabled() {
        // Reads the ALLOWGSTSKIP value stored by saveSettings.
        allowGstSkip = settingsPrefs.getString("ALLOWGSTSKIP", "");
        return allowGstSkip;
    }

    public String getAadhaarVerified() {
        // Verification flags default to an empty string, so a flag that was never saved is neither
        // "true" nor "false".
        isAadhaarVerified = aadhaarVerifiedPrefs.getString("ISAADHARVERIFIED", "");
        return isAadhaarVerified;
    }

    public String getPanVerified() {
        isPanCardVerified = panCardVerifiedPrefs.getString("ISPANCARDVERIFIED", "");
        return isPanCardVerified;
    }

    public String getGstinVerified() {
        isGstinVerified = gstinVerifiedPrefs.getString("ISGSTINVERIFIED", "");
        return isGstinVerified;
    }

    public String getAadhaarCopy() {
        // File paths are returned exactly as passed to saveSession. Nothing here checks that the
        // file exists.
        aadhaarFilePath = aadhaarFilePathPrefs.getString("AADHAARFILEPATH", "");
        return aadhaarFilePath;
    }

    public String getPanCopy() {
        panCardFilePath = panCardFilePathPrefs.getString("PANCARDFILEPATH", "");
        return panCardFilePath;
    }

    public String getDocsRequired() {
        // getDocsRequired reads the AADHAARANDPANVALIDATION key that saveSession writes from
        // aadhaarPanValidation.
        aadhaarPanValidation = aadhaarPanValidationPrefs.getString("AADHAARANDPANVALIDATION", "");
        return aadhaarPanValidation;
    }

    public String getShowMobileField() {
        // Defaults to "true", so the mobile field is shown until saveSession stores another value.
        show = showPrefs.getString("SHOW", "true");
        return show;
    }

    public String getSessionId() {
        // RBLSESSION is written by setRblSession and by saveSessionId and setSessionId, which
        // forward to it. "0" means it was never set.
        rblSession = rblPrefs.getString("RBLSESSION", "0");
        return rblSession;
    }

    public String getRblCustomer() {
        rblCustomer = rblPrefs.getString("RBLCUSTOMER", "0");
        return rblCustomer;
    }

    public String getSenderName() {
        senderName = rblPrefs.getString("SENDERNAME", "");
        return senderName;
    }

    public String getSenderLimit() {
        // SENDERLIMIT defaults to "0.0" and is also read through getMonthlyLimit.
        senderLimit = rblPrefs.getString("SENDERLIMIT", "0.0");
        return senderLimit;
    }

    public String getGender() {
        // Defaults to "MALE" until setGender or saveGender stores a value. getSenderGender
        // forwards to this getter.
        gender = rblPrefs.getString("GENDER", "MALE");
        return gender;
    }

    public String getIsUserName() {
        isUserName = settingsPrefs.getString("ISUSERNAME", "");
        return isUserName;
    }

    public String getAllowVendor() {
        // These four allow flags default to "false", unlike the service flags above, so each stays
        // off until saveSession supplies a value. Each backs several list and enabled getters at
        // the end of the class.
        allowVendor = allowVendorPrefs.getString("ALLOWVENDOR", "false");
        return allowVendor;
    }

    public String getAllowDealer() {
        allowDealer = allowDealerPrefs.getString("ALLOWDEALER", "false");
        return allowDealer;
    }

    public String getAllowMDealer() {
        allowMDealer = allowMDealerPrefs.getString("ALLOWMDEALER", "false");
        return allowMDealer;
    }

    public String getAllowSDealer() {
        allowSDealer = allowSDealerPrefs.getString("ALLOWSDEALER", "false");
        return allowSDealer;
    }

    public String getMasterDistributorPackageId() {
        // Package ids default to an empty string when saveSession has not stored them.
        downlineMasterDistPackage = downlineMasterDistPrefs.getString("DOWNLINE_MASTERDISTPACKAGE", "");
        return downlineMasterDistPackage;
    }

    public String getDistributorPackageId() {
        downlineDistPackage = downlineDistPrefs.getString("DOWNLINE_DISTRIBUTORPACKAGE", "");
        return downlineDistPackage;
    }

    public String getRetailerPackageId() {
        downlineRetailerPackage = downlineRetailerPrefs.getString("DOWNLINE_RETAILERPACKAGE", "");
        return downlineRetailerPackage;
    }

    public String getIpay() {
        // IPAY is written by saveSession and shares ipayPrefs with the remitter detail keys.
        ipay = ipayPrefs.getString("IPAY", "false");
        return ipay;
    }

    public String getIpayCustomer() {
        // IPAYCUSTOMER is written by setCustomerNumber. getMobile, getRemitterMobile and
        // getRemitterCode forward to this getter.
        ipayCustomer = ipayPrefs.getString("IPAYCUSTOMER", "0");
        return ipayCustomer;
    }

    public String getRemitterId() {
        // Written by saveIpayDetails and also directly by setRemitterId.
        return ipayPrefs.getString("IPAY_ID", "0");
    }

    public String getIpayName() {
        return ipayPrefs.getString("IPAY_NAME", "0");
    }

    public String getPincode() {
        return ipayPrefs.getString("IPAY_PINCODE", "0");
    }

    public String getCustomerNumber() {
        // Reads CUSTOMER, which only setCustomer writes. Until then a fixed ten-character
        // placeholder is returned.
        customer = customerPrefs.getString("CUSTOMER", "1234567890");
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;

        editor = customerPrefs.edit();
        editor.putString("CUSTOMER", this.customer);
        editor.apply();

        if (AppConstants.isEnabled)
            Log.d(TAG, "Customer no modified!");
    }

    /**
     * Both values go into rblPrefs under SENDERNAME and SENDERLIMIT. saveNameAndLimit and
     * setNameAndLimit forward here.
     */
    public void saveSenderDetails(String senderName, String senderLimit) {
        this.senderName = senderName;
        this.senderLimit = senderLimit;

        editor = rblPrefs.edit();
        editor.putString("SENDERNAME", this.senderName);
        editor.apply();

        editor = rblPrefs.edit();
        editor.putString("SENDERLIMIT", this.senderLimit);
        editor.apply();

        if (AppConstants.isEnabled)
            Log.d(TAG, "Customer name modified!");
    }

    /**
     * Stores the operator list as Gson JSON under OP. getProviders reads the separate MODE key
     * with a different element type, so operators saved here are not what getProviders returns.
     */
    public void saveOperators(List<OperatorInfo> opInfo) {
        String jsonPreferences;
        editor = opPrefs.edit();
        Gson jsonMapper = new Gson();
        jsonPreferences = jsonMapper.toJson(opInfo);
        this.opList = jsonPreferences;
        editor.putString("OP", this.opList);
        editor.apply();

        if (AppConstants.isEnabled)
            Log.d(TAG, "User op session modified!");
    }

    public String getRegId() {
        regId = regPrefs.getString("REG", "");
        return regId;
    }

    /**
     * REG is read back by getRegId, which defaults to an empty string.
     */
    public void setRegistrationId(String regId) {
        this.regId = regId;

        editor = regPrefs.edit();
        editor.putString("REG", this.regId);
        editor.apply();

        if (AppConstants.isEnabled)
            Log.d(TAG, "REG Id modified!");
    }

    /**
     * Counterpart of getProviders: the list is stored as JSON under MODE. Saving an empty list
     * makes getProviders return an empty list rather than null, because the key then exists.
     */
    public void savePaymentModes(List<OperatorRecord> modeInfo) {
        String jsonPreferences;
        editor = modePrefs.edit();
        Gson jsonMapper = new Gson();
        jsonPreferences = jsonMapper.toJson(modeInfo);
        this.modeList = jsonPreferences;
        editor.putString("MODE", this.modeList);
        editor.apply();

        if (AppConstants.isEnabled)
            Log.d(TAG, "User mode session modified!");
    }

    public String getDeviceLocation() {
        deviceLocation = deviceLocationPrefs.getString("DEVICELOC", "");
        return deviceLocation;
    }

    /**
     * Only non-empty values other than "null" are stored; null, "" and "null" leave USER_BALANCE
     * unchanged. Example: setBalance("125.50") stores it and getMainBalance returns "125.50". A
     * later setBalance("null") keeps "125.50".
     */
    public void setBalance(String balance) {
        // The null test comes first, so equals and length are never called on a null reference.
        if (balance != null && !balance.equals("null") && balance.length() != 0) {
            this.userBalance = balance;

            editor = userBalancePrefs.edit();
            editor.putString("USER_BALANCE", this.userBalance);
            editor.apply();

            if (AppConstants.isEnabled)
                Log.d(TAG, "User Balance update modified!");
        }
    }

    public String getImagePath() {
        // getImagePath reads ICON, getLogoPath reads IMG and getLogoEnabled reads IMAGE. All three
        // are set by saveSession, with "NO", "NO" and "false" as their respective defaults.
        icon = iconPrefs.getString("ICON", "NO");
        return icon;
    }

    public void setDeviceLocation(String deviceLocation) {
        // DEVICELOC is read by getDeviceLocation, which defaults to an empty string.
        this.deviceLocation = deviceLocation;

        editor = deviceLocationPrefs.edit();
        editor.putString("DEVICELOC", this.deviceLocation);
        editor.apply();

        if (AppConstants.isEnabled)
            Log.d(TAG, "User location modified!");
    }

    public String getLogoEnabled() {
        image = imagePrefs.getString("IMAGE", "false");
        return image;
    }

    public void setRblSession(String rblSession) {
        this.rblSession = rblSession;

        editor = rblPrefs.edit();
        editor.putString("RBLSESSION", this.rblSession);
        editor.apply();

        if (AppConstants.isEnabled)
            Log.d(TAG, "User rbl session update!");
    }

    public String getLogoPath() {
        img = imgPrefs.getString("IMG", "NO");
        return img;
    }

    public void setGender(String gender) {
        this.gender = gender;

        editor = rblPrefs.edit();
        editor.putString("GENDER", this.gender);
        editor.apply();

        if (AppConstants.isEnabled)
            Log.d(TAG, "Customer  modified!");
    }

    public String getUserLogin() {
        // USER_LOGIN is written by saveSession and saveLoginOtpSession. getAction and
        // getLastScreen return this same value, and "logout" comes back when nothing is stored.
        userLogin = userLoginPrefs.getString("USER_LOGIN", "logout");
        return userLogin;
    }

    /**
     * Writes IPAYCUSTOMER in ipayPrefs, not the CUSTOMER key that getCustomerNumber reads. Read it
     * back with getIpayCustomer.
     */
    public void setCustomerNumber(String ipayCustomer) {
        this.ipayCustomer = ipayCustomer;

        editor = ipayPrefs.edit();
        editor.putString("IPAYCUSTOMER", this.ipayCustomer);
        editor.apply();
    }

    public String getUserName() {
        // Also returned through getNumber, getUserId and getUsername.
        userName = userNamePrefs.getString("USER_NAME", "username");
        return userName;
    }

    /**
     * Writes IPAY_ID without updating the ipayId cache. getRemitterId rereads preferences, so
     * reads still see the new value.
     */
    public void setRemitterId(String ipayId) {
        editor = ipayPrefs.edit();
        editor.putString("IPAY_ID", ipayId);
        editor.apply();
    }

    public String getPassword() {
        userPass = userPassPrefs.getString("USER_PASS", "password");
        return userPass;
    }

    /**
     * Like setRemitterId, this writes the key without touching the cache. getIpayIsVerified
     * rereads it from preferences.
     */
    public void setVerified(String ipayIsVerified) {
        editor = ipayPrefs.edit();
        editor.putString("IPAY_IS_VERIFIED", ipayIsVerified);
        editor.apply();
    }

    public String getMainBalance() {
        // USER_BALANCE is written by saveSession and by setBalance, which skips empty and "null"
        // values.
        userBalance = userBalancePrefs.getString("USER_BALANCE", "0.0");
        return userBalance;
    }

    public String getUserEmail() {
        userEmail = userEmailPrefs.getString("USER_EMAIL", "demo@example.com");
        return userEmail;
    }

    public String getApiToken() {
        // Returns "00" when no token has been stored.
        userApiToken = userApiTokenPrefs.getString("USER_API_TOKEN", "00");
        return userApiToken;
    }

    // Builds an HTML string of all notices, coloured by notice type, and stores it.
    public String getAppNotice() {
        // Loops over AppData.notices, which must be non-null and hold notices with non-null types.
        // Types "0" to "3" each get their own font colour, with "2" using red. Any other type adds
        // nothing to the output.
        String temp = "";
        for (int i = 0; i < AppData.notices.size(); i++) {
            if (AppData.notices.get(i).getType().equals("0")) {
                // Each entry is prefixed by three &nbsp entities so notices appear spaced along
                // one line. Example: a type "1" notice "Hi" followed by a type "9" notice "X"
                // yields "&nbsp&nbsp&nbsp<font color='#00C305'>Hi</font>".
                temp += "&nbsp&nbsp&nbsp" + "<font color='#0500C3'>" + AppData.notices.get(i).getMessage() + "</font>";
            } else if (AppData.notices.get(i).getType().equals("1")) {
                temp += "&nbsp&nbsp&nbsp" + "<font color='#00C305'>" + AppData.notices.get(i).getMessage() + "</font>";
            } else if (AppData.notices.get(i).getType().equals("2")) {
                temp += "&nbsp&nbsp&nbsp" + "<font color='red'>" + AppData.notices.get(i).getMessage() + "</font>";
            } else if (AppData.notices.get(i).getType().equals("3")) {
                temp += "&nbsp&nbsp&nbsp" + "<font color='#E3EA00'>" + AppData.notices.get(i).getMessage() + "</font>";
            }
        }
        // Overwrites USER_APP_NOTICE, replacing any JSON that saveNotices put there, so each call
        // re-renders from AppData rather than from storage.
        editor = noticePrefs.edit();
        editor.putString("USER_APP_NOTICE", temp);
        editor.apply();
        // apply updates the in-memory map before returning, so this read gets temp back. An empty
        // notice list therefore yields an empty string.
        this.appNotice = noticePrefs.getString("USER_APP_NOTICE", "Admin Notice to App User : Hello, Friends.....");
        return appNotice;
    }

    public String getFirstName() {
        // Name and date-of-birth getters fall back to placeholders when a key is unset. The ""
        // that saveSession may store for LAST and DBO is returned as-is.
        firstName = firstNamePrefs.getString("FIRST", "ABCD");
        return firstName;
    }

    public String getLastName() {
        lastName = lastNamePrefs.getString("LAST", "ABCD");
        return lastName;
    }

    public String getDob() {
        dateOfBirth = dateOfBirthPrefs.getString("DBO", "01-01-2000");
        return dateOfBirth;
    }

    public String getAdd() {
        // ADD defaults to "true" and also backs getCreditDebitAccess and getCreditDebitEnabled.
        add = addPrefs.getString("ADD", "true");
        return add;
    }

    public String getReverse() {
        // Reverse defaults to "false". isCreditAllowed, getDebitAccess and getDebitEnabled all
        // return this value.
        reverse = reversePrefs.getString("Reverse", "false");
        return reverse;
    }

    public String isPaymentRequestEnabled() {
        pay = payPrefs.getString("PAY", "true");
        return pay;
    }

    public String isUserPaymentRequestEnabled() {
        request = requestPrefs.getString("REQUEST", "true");
        return request;
    }

    public String getRole() {
        role = rolePrefs.getString("ROLE", "01-01-2000");
        return role;
    }

    public String getPrepaidEnabled() {
        prepaid = prepaidPrefs.getString("PREPAID", "true");
        return prepaid;
    }

    public String getPostpaidEnabled() {
        postpaid = postpaidPrefs.getString("POSTPAID", "true");
        return postpaid;
    }

    public String getDthEnabled() {
        prepaid = dthPrefs.getString("DTH", "true");
        return prepaid;
    }

    public String getDataCardEnabled() {
        dataCard = dataCardPrefs.getString("DATACARD", "true");
        return dataCard;
    }

    /**
     * Each getter in this block forwards to one main getter and adds no logic, so differently
     * named getters return the same stored key. For example, getWalletBalance and getConsumedLimit
     * both return IPAY_CONSUMEDLIMIT, and getEditor and getIp both return DEVICEID. Changing the
     * main getter's key or default changes every method that forwards to it.
     */
    public String getAction() { return getUserLogin(); }
    public String getLastScreen() { return getUserLogin(); }
    public String getCardBalance() { return getBalance(); }
    public String getConsumedLimit() { return getIpayConsumedLimit(); }
    public String getWalletBalance() { return getIpayConsumedLimit(); }
    public String getCreditDebitAccess() { return getAdd(); }
    public String getCreditDebitEnabled() { return getAdd(); }
    public String isCreditAllowed() { return getReverse(); }
    public String getDebitAccess() { return getReverse(); }
    public String getDebitEnabled() { return getReverse(); }
    public String getDistributorEnabled() { return getAllowDealer(); }
    public String getDistributorListAccess() { return getAllowDealer(); }
    public String getDistributorListEnabled() { return getAllowDealer(); }
    public String getMasterDistributorEnabled() { return getAllowMDealer(); }
    public String getMasterDistributorListAccess() { return getAllowMDealer(); }
    public String getMasterDistributorListEnabled() { return getAllowMDealer(); }
    public String getRetailerEnabled() { return getAllowVendor(); }
    public String getRetailerListAccess() { return getAllowVendor(); }
    public String getRetailerListEnabled() { return getAllowVendor(); }
    public String getSuperDistributorEnabled() { return getAllowSDealer(); }
    public String getSuperDistributorListEnabled() { return getAllowSDealer(); }
    public String getUserListAccess() { return getAllowSDealer(); }
    public String getDmrFlag() { return getSeparateDmrBalance(); }
    public String getDmrService() { return getSeparateDmrBalance(); }
    public String getShowBalance() { return getSeparateDmrBalance(); }
    public String isDmrEnabled() { return getSeparateDmrBalance(); }
    public String getEditor() { return getDeviceId(); }
    public String getIp() { return getDeviceId(); }
    public String getMarqueeHtml() { return getAppNotice(); }
    public String getMarqueeText() { return getAppNotice(); }
    public String getNewsText() { return getAppNotice(); }
    public String getMobile() { return getIpayCustomer(); }
    public String getRemitterMobile() { return getIpayCustomer(); }
    public String getRemitterCode() { return getIpayCustomer(); }
    /**
     * getMobileLoginFlag and getValidateUsername both return the ISUSERNAME setting.
     */
    public String getMobileLoginFlag() { return getIsUserName(); }
    public String getValidateUsername() { return getIsUserName(); }
    public String getMonthlyLimit() { return getSenderLimit(); }
    public String getNumber() { return getUserName(); }
    public String getUserId() { return getUserName(); }
    public String getUsername() { return getUserName(); }
    public String getPlansSetting() { return getToken(); }
    public String getUrlSuffix() { return getToken(); }
    public String getRemitterFirstName() { return getIpayName(); }
    public String getRemitterName() { return getIpayName(); }
    public String getRemitterStatus() { return getIpayIsVerified(); }
    public String getSenderStatus() { return getIpayIsVerified(); }
    public String getSenderGender() { return getGender(); }
    public String getEmail() { return getUserEmail(); }
    public String getUserRole() { return getRole(); }
    public String getUserType() { return getRole(); }
    public String getRegistered() { return getCheckGst(); }
    public String isRegistered() { return getCheckGst(); }
    public String isAadhaarEnabled() { return getCheckGst(); }
    public String getVerified() { return getForceGst(); }
    public String isVerified() { return getForceGst(); }
    public String isPanEnabled() { return getForceGst(); }
    /**
     * These direct reads bypass the cache fields. getProfileSet returns GSTREADONLY. The custom
     * tab and page getters read the DTHCONNECTION and BUSBOOKING flags that saveSession writes,
     * plus separate title keys with fixed fallback titles.
     */
    public String getProfileSet() { return settingsPrefs.getString("GSTREADONLY", ""); }
    public String getCustomTabEnabled() { return dthConnectionPrefs.getString("DTHCONNECTION", "true"); }
    public String getCustomTabTitle() { return dthConnectionPrefs.getString("DTHCONNECTIONTITLE", "DTH Connection"); }
    public String getCustomPageEnabled() { return busBookingPrefs.getString("BUSBOOKING", "true"); }
    public String getCustomPageTitle() { return busBookingPrefs.getString("BUSBOOKINGTITLE", "Bus Booking"); }
    public String getRemitterAddress() { return ipayPrefs.getString("IPAY_ADDRESS", "0"); }
    public String getRemitType() { return ipayPrefs.getString("IPAY_REMITTYPE", "0"); }
    /**
     * logout stores the three given values exactly as save and saveLoginOtpSession do, and it
     * removes no keys.
     */
    public void logout(String userLogin, String userApiToken, String deviceId) { saveLoginOtpSession(userLogin, userApiToken, deviceId); }
    public void save(String userLogin, String userApiToken, String deviceId) { saveLoginOtpSession(userLogin, userApiToken, deviceId); }
    /**
     * Each saver here forwards its arguments unchanged to one main writer.
     */
    public void saveGender(String gender) { setGender(gender); }
    public void saveNameAndLimit(String senderName, String senderLimit) { saveSenderDetails(senderName, senderLimit); }
    public void setNameAndLimit(String senderName, String senderLimit) { saveSenderDetails(senderName, senderLimit); }
    public void saveSessionId(String rblSession) { setRblSession(rblSession); }
    public void setSessionId(String rblSession) { setRblSession(rblSession); }
    /**
     * Takes the same sixteen settings in the same order as saveSettings. Arguments are passed
     * positionally, so the two parameter lists must stay in step, or values would be stored under
     * the wrong keys.
     */
    public void saveConfig(String website, String contact, String email, String address, String hrs, String back, String backPath,
                           String checkGst, String forceGst, String gstReadOnly, String allowGstSkip, String isUserName, String spName, String ekoName,
                           String clareName, String ipayDmrName) {
        saveSettings(website, contact, email, address, hrs, back, backPath, checkGst, forceGst, gstReadOnly, allowGstSkip, isUserName, spName, ekoName, clareName, ipayDmrName);
    }
}
