package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide static lists that loaders fill and screens read.
 */
public class AppData {
    // operator list; OperatorLoadHandler stores one list under all three names
    public static List<OperatorInfo> operators = new ArrayList<>();
    /**
     * These names hold one list object. Adding under one name shows under the others, but
     * assigning a new list to only one name separates them.
     */
    public static List<OperatorInfo> operatorList = operators;
    public static List<OperatorInfo> typedCodeTranslations = operators;
    public static List<Field1Option> field1Options = new ArrayList<>();
    public static List<Field1Option> fieldOneOptionList = field1Options;
    public static List<Field1Option> codeTranslations = field1Options;
    public static List<Field1Option> field2Options = new ArrayList<>();
    public static List<Field1Option> fieldTwoOptionList = field2Options;
    public static List<Field1Option> altCodeTranslations = field2Options;
    public static List<Field1Option> codeValues = new ArrayList<>();
    // payment modes; PaymentModeRequest stores one list under both names
    public static List<OperatorRecord> paymentModes = new ArrayList<>();
    public static List<OperatorRecord> providers = paymentModes;
    // company banks; BankListLoader stores one list under both names
    public static List<Bank> banks = new ArrayList<>();
    public static List<Bank> codeNames = banks;
    public static List<Bank> packageList = new ArrayList<>();
    /**
     * DmrBankListRequest replaces this list whole, so code holding the old reference keeps the old
     * rows.
     */
    public static List<BankItem> bankList = new ArrayList<>();
    public static List<SpinnerOption> roleList = new ArrayList<>();
    public static List<Notice> notices = new ArrayList<>();
    public static List<Message> notifications = new ArrayList<>();
    public static List<ProviderGroup> commissions = new ArrayList<>();
    public static List<HistoryItem> historyList = new ArrayList<>();
    public static List<TransactionItem2> transactions = new ArrayList<>();
    public static List<DownItem> downlineTransactions = new ArrayList<>();
    public static List<TransferDetail> transactionList = new ArrayList<>();
    public static List<UserRecord> users = new ArrayList<>();
    public static List<UserRecord> downlineUsers = new ArrayList<>();
    public static List<AccountFill> accountFills = new ArrayList<>();
    public static List<RequestItem> paymentRequests = new ArrayList<>();
    public static List<PaymentItem> payments = new ArrayList<>();
    public static List<SpBeneficiaryItem> beneficiaries = new ArrayList<>();
    /**
     * Two separate balance objects, one per account, and neither is null at start.
     */
    public static BalanceSummary mainAccount = new BalanceSummary();
    public static BalanceSummary dmrAccount = new BalanceSummary();
    // bill details; BillRequestHelper stores one list under both names
    public static List<BillDetail> billDetailList = new ArrayList<>();
    public static List<BillDetail> billDetails = billDetailList;
    public static RemittanceDetail remittanceDetail = new RemittanceDetail();
    // otp read from the sms; nothing fills it, so OTPActivity's polling stops at its first tick
    public static SmsOtp smsOtp;
    public static List<MenuItem> menuItems = new ArrayList<>();

    public static class SmsOtp {
        /**
         * The class offers no way to set otp, so getOtp returns null.
         */
        private String otp;

        public String getOtp() {
            return otp;
        }
    }
}
