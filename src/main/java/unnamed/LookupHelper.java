/*
 * Resolves codes and names against the shared lists in AppData and against two fixed tables, and
 * provides instance helpers that read the device ID and check date strings. The list lookups scan
 * the whole list without stopping at a hit, so when several entries match, the last one decides
 * the result. When a list is null or empty, or nothing matches, the translate methods return the
 * input unchanged, lookupValueOrZero returns "0", and the other lookups return null. Only
 * lookupProviderCode refills its list, from SessionStore, when the in-memory copy is missing.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LookupHelper {

    Context context;
    private Pattern datePattern;
    private Matcher dateMatcher;
    private static TelephonyManager telephonyManager;

    public LookupHelper(Context context) {
        this.context = context;
    }

    /**
     * Because code is overwritten inside the loop, later entries are compared with the already
     * translated value: with entries ("1" to "5") followed by ("5" to "9"), input "1" comes back
     * as "9".
     */
    public static String translateCode(Context context, String code) {

        if (AppData.codeTranslations != null && AppData.codeTranslations.size() > 0) {
            for (int i = 0; i < AppData.codeTranslations.size(); i++) {
                if (AppData.codeTranslations.get(i).getCode().equals(code)) {
                    code = AppData.codeTranslations.get(i).getTranslatedCode();
                }
            }
        }

        return code;

    }

    /**
     * An entry applies only when its type and name equal the arguments and getActive() is exactly
     * the string true; as in translateCode, a match rewrites code before the remaining entries are
     * checked.
     */
    public static String translateCodeForType(Context context, String code, String type) {
        if (AppData.typedCodeTranslations != null && AppData.typedCodeTranslations.size() > 0) {
            for (int i = 0; i < AppData.typedCodeTranslations.size(); i++) {
                if (AppData.typedCodeTranslations.get(i).getType().equals(type) && AppData.typedCodeTranslations.get(i).getName().equals(code) && AppData.typedCodeTranslations.get(i).getActive().equals("true")) {
                    code = AppData.typedCodeTranslations.get(i).getMappedCode();
                }
            }
        }

        return code;

    }

    /**
     * Same chained scan as translateCode, run over the separate altCodeTranslations list.
     */
    public static String translateCodeAlt(Context context, String code) {
        if (AppData.altCodeTranslations != null && AppData.altCodeTranslations.size() > 0) {
            for (int i = 0; i < AppData.altCodeTranslations.size(); i++) {
                if (AppData.altCodeTranslations.get(i).getCode().equals(code)) {
                    code = AppData.altCodeTranslations.get(i).getTranslatedCode();
                }
            }
        }
        return code;
    }

    /**
     * Two pairs share a result (13 and 31 give RN, 12 and 46 give RT), any other code gives an
     * empty string, and a null code throws NullPointerException; combined with getOperatorCode,
     * Idea gives 4, which maps to RI.
     */
    public static String getRechargeServiceCode(String code) {
        if (code.equals("1")) {
            return "RA";
        } else if (code.equals("5")) {
            return "RV";
        } else if (code.equals("13")) {
            return "RN";
        } else if (code.equals("31")) {
            return "RN";
        } else if (code.equals("4")) {
            return "RI";
        } else if (code.equals("12")) {
            return "RT";
        } else if (code.equals("46")) {
            return "RT";
        } else if (code.equals("167")) {
            return "RJF";
        } else if (code.equals("17")) {
            return "DD";
        } else if (code.equals("21")) {
            return "DV";
        } else if (code.equals("19")) {
            return "DT";
        }
        return "";
    }

    /**
     * Returns null when no entry matches, including after a reload from storage.
     */
    public static String lookupProviderCode(Context context, String code) {
        String returnCode = null;
        if (AppData.providers != null && AppData.providers.size() > 0) {
            for (int i = 0; i < AppData.providers.size(); i++) {
                if (AppData.providers.get(i).getCode().equals(code)) {
                    returnCode = AppData.providers.get(i).getProviderCode();
                }
            }
        } else {
            // nothing cached in memory yet: load the list from local storage
            AppData.providers = new SessionStore(context).getProviders();
            // Cleared on every reload, whether or not the stored list turns out to have entries.
            AppConstants.paymentModesPending=false;
            if (AppData.providers != null && AppData.providers.size() > 0) {
                for (int i = 0; i < AppData.providers.size(); i++) {
                    if (AppData.providers.get(i).getCode().equals(code)) {
                        returnCode = AppData.providers.get(i).getProviderCode();
                    }
                }
            }
        }
        return returnCode;
    }

    public static String lookupNameByCode(Context context, String code) {
        String returnCode = null;
        if (AppData.codeNames != null && AppData.codeNames.size() > 0) {
            for (int i = 0; i < AppData.codeNames.size(); i++) {
                if (AppData.codeNames.get(i).getCode().equals(code)) {
                    returnCode = AppData.codeNames.get(i).getId();
                }
            }
        }
        return returnCode;
    }

    /**
     * Starts at "0", which is what callers get for an empty list or an unknown code.
     */
    public static String lookupValueOrZero(Context context, String code) {
        String returnCode = "0";
        if (AppData.codeValues!= null && AppData.codeValues.size() > 0) {
            for (int i = 0; i < AppData.codeValues.size(); i++) {
                if (AppData.codeValues.get(i).getCode().equals(code)) {
                    returnCode = AppData.codeValues.get(i).getValue();
                }
            }
        }
        return returnCode;
    }

    /**
     * Matches on the display name, so when two users share a name the later entry's username is
     * returned.
     */
    public static String getUsername(Context context, String name) {
        String returnCode = null;
        if (AppData.downlineUsers != null && AppData.downlineUsers.size() > 0) {
            for (int i = 0; i < AppData.downlineUsers.size(); i++) {
                if (AppData.downlineUsers.get(i).getName().equals(name)) {
                    returnCode = AppData.downlineUsers.get(i).getUsername();
                }
            }
        }
        return returnCode;
    }

    /**
     * Exact, case-sensitive name match: "Airtel" does not match "AirTel" and yields null, as does
     * any unlisted name, because the local code is never assigned; a null name throws
     * NullPointerException.
     */
    public static String getOperatorCode(Context context, String operatorName) {
        String code = null;
        if (operatorName.equals("Loop Mobile")) {
            return "7";
        } else if (operatorName.equals("S Tel")) {
            return "9";
        } else if (operatorName.equals("Docomo Special")) {
            return "31";
        } else if (operatorName.equals("Videocon")) {
            return "14";
        } else if (operatorName.equals("T24 Special")) {
            return "96";
        } else if (operatorName.equals("MTNL DL Special")) {
            return "55";
        } else if (operatorName.equals("Virgin CDMA")) {
            return "28";
        } else if (operatorName.equals("MTS")) {
            return "16";
        } else if (operatorName.equals("Reliance CDMA")) {
            return "29";
        } else if (operatorName.equals("MTNL")) {
            return "8";
        } else if (operatorName.equals("Vodafone")) {
            return "5";
        } else if (operatorName.equals("BSNL CDMA")) {
            return "84";
        } else if (operatorName.equals("Videocon Special")) {
            return "30";
        } else if (operatorName.equals("Spice")) {
            return "10";
        } else if (operatorName.equals("Tata")) {
            return "6";
        } else if (operatorName.equals("MTNL DL Topup")) {
            return "54";
        } else if (operatorName.equals("BSNL")) {
            return "2";
        } else if (operatorName.equals("T24")) {
            return "90";
        } else if (operatorName.equals("MTS Blaze Prepaid")) {
            return "51";
        } else if (operatorName.equals("Virgin GSM")) {
            return "27";
        } else if (operatorName.equals("AirCel")) {
            return "11";
        } else if (operatorName.equals("AirTel")) {
            return "1";
        } else if (operatorName.equals("Tata Indicom Prepaid")) {
            return "63";
        } else if (operatorName.equals("Uninor")) {
            return "12";
        } else if (operatorName.equals("BSNL Special")) {
            return "32";
        } else if (operatorName.equals("Docomo")) {
            return "13";
        } else if (operatorName.equals("Uninor Special")) {
            return "46";
        } else if (operatorName.equals("Reliance GSM")) {
            return "3";
        } else if (operatorName.equals("Docomo CDMA")) {
            return "65";
        } else if (operatorName.equals("MTNL Mumbai Special")) {
            return "57";
        } else if (operatorName.equals("Idea")) {
            return "4";
        } else if (operatorName.equals("Virgin GSM Special")) {
            return "95";
        }
        return code;
    }

    /**
     * Stores the TelephonyManager in a static field shared by all instances before reading the ID
     * from it.
     */
    public String getDeviceId(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * The pattern accepts years 1900 to 2099 and month and day with or without a leading zero,
     * joined by hyphens; matches() requires the whole string to fit, then reset() and find() run
     * the search again so the groups read below come from that fresh match.
     */
    public boolean isValidDate(String date) {
        datePattern = Pattern.compile("((19|20)\\d\\d)-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01])");
        dateMatcher = datePattern.matcher(date);
        if (dateMatcher.matches()) {
            dateMatcher.reset();
            if (dateMatcher.find()) {
                // group 1: year, group 2: century, group 3: month, group 4: day
                String day = dateMatcher.group(4);
                String month = dateMatcher.group(3);
                int year = Integer.parseInt(dateMatcher.group(1));
                // Day 31 in month 4, 6, 9 or 11, with or without a leading zero, is rejected; any
                // other day the pattern allows passes unless the month is February.
                if (day.equals("31") && (month.equals("4") || month.equals("6") || month.equals("9") || month.equals("11") || month.equals("04") || month.equals("06") || month.equals("09"))) {
                    return false;
                } else if (month.equals("2") || month.equals("02")) {
                    if (day.equals("29") || day.equals("30") || day.equals("31")) {
                        // February 29 passes only when the year is divisible by 4; days 30 and 31
                        // in February always fail.
                        if (year % 4 == 0 && (!day.equals("30") && !day.equals("31"))) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return true;

                    }

                } else {
                    return true;
                }
            }
        }
        return false;
    }
}
