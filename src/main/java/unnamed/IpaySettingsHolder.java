package unnamed;

import java.util.ArrayList;
import java.util.List;

public class IpaySettingsHolder {
    public static IpaySettings settings = new IpaySettings();
    // beneficiaries of the IPay remitter; RemitterDetailsRequest stores one list under both names
    public static List<BeneficiaryInfo> beneficiaries = new ArrayList<>();
    public static List<BeneficiaryInfo> beneficiaryList = beneficiaries;
    public static List<TransactionItem> transactions = new ArrayList<>();
    public static List<BankItem> bankList = new ArrayList<>();
}
