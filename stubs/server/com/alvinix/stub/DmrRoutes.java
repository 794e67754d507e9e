// Stand-in for the recharge portal's money-transfer (DMR) side: InstantPay (/ws/ipaydmr), RBL (/ws/rbldmr),
// SPaisa (/ws/dmrSPaisa) and the V5 transfer operations (op 503 rechargeipay, 504 IPay ₹1 account check,
// 166 Rechargerbl ₹1 account check, 89 RBL transfer). In-memory state, seeded by reset(); answers are built
// from the request and that state. OTPs/OTCs are random; tests read the last one with lastOtp().
package com.alvinix.stub;

import java.util.*;

import static com.alvinix.stub.StubServer.V5;
import static com.alvinix.stub.StubServer.amount;
import static com.alvinix.stub.StubServer.enc;
import static com.alvinix.stub.StubServer.money;
import static com.alvinix.stub.StubServer.now;
import static com.alvinix.stub.StubServer.obj;
import static com.alvinix.stub.StubServer.sms;
import static com.alvinix.stub.StubServer.st;
import static com.alvinix.stub.StubServer.str;

public class DmrRoutes {

    static final Object LOCK = new Object();
    static final Random random = new Random();
    static final String IPAY = "/ws/ipaydmr/";
    static final String RBL = "/ws/rbldmr/";
    static final String SP = "/ws/dmrspaisa/";

    /** The beneficiary bank rejects transfers (and ₹1 checks) to accounts ending in this digit. */
    public static final String FAILING_ACCOUNT_DIGIT = "0";

    // ---- shared state: banks, the bank-side account directory (holder names for the ₹1 checks), OTPs
    static class Bank { String name, ifsc, branch, city, state, address; }
    static class Account { String number, holder, ifsc; }

    static final List<Bank> banks = new ArrayList<>();
    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, String> otps = new HashMap<>();
    static String lastOtp = "";
    static int seq;

    // ---- InstantPay
    static class Remitter {
        String id, mobile, name, pincode, address = "", city = "", state = "";
        boolean verified;
        double consumed, limit = 25000;
        List<IpayBen> bens = new ArrayList<>();
    }
    static class IpayBen { String id, name, mobile, account, ifsc, bank, status = "0"; }
    static class IpayTxn { String userId, remitter, acno, ifsc, bank, optxn, status, timestamp, tranid, ipayId; double amount; }

    static final Map<String, Remitter> remitters = new LinkedHashMap<>();   // by mobile
    static final Map<String, String> kycPending = new HashMap<>();          // mobile -> aadhaar number
    static final Map<String, String> kycUploaded = new HashMap<>();         // mobile -> file name
    static final List<IpayTxn> ipayTxns = new ArrayList<>();

    // ---- RBL
    static class Sender {
        String mobile, first, last, gender, dob, pincode, city = "", state = "";
        double limit = 25000;
        List<RblBen> bens = new ArrayList<>();
    }
    static class RblBen { String code, name, mobile, account, ifsc, refNo, ackNo, status = "0"; }
    static class RblTxn { String userId, remitter, account, ifsc, bank, utr, status, timestamp, tranid, ackNo, type, beneCode; double amount; }

    static final Map<String, Sender> senders = new LinkedHashMap<>();       // by mobile
    static final Map<String, String> rblSessions = new HashMap<>();         // SessionID -> user id
    static final List<RblTxn> rblTxns = new ArrayList<>();

    // ---- SPaisa
    static class Customer {
        String number, first, last;
        boolean verified;
        double limit = 25000;
        List<SpBen> bens = new ArrayList<>();
    }
    static class SpBen { String code, nick, name, mobile, account, type = "Savings", ifsc, bank; boolean active; }
    static class Otc { String ref, type, number, beneCode; }
    static class SpTxn { String userId, number, agentId, mrId, bankRef, time, status, reinit, account, origId, remark; double amount; }

    static final Map<String, Customer> customers = new LinkedHashMap<>();   // by mobile
    static final Map<String, Otc> otcs = new HashMap<>();                   // by OTCReferenceCode
    static final List<SpTxn> spTxns = new ArrayList<>();

    /** The last OTP/OTC the server issued (remitter, beneficiary, KYC, deactivation, refund, SPaisa OTC). */
    public static String lastOtp() {
        synchronized (LOCK) {
            return lastOtp;
        }
    }

    /** Clears all DMR state and seeds it again. */
    public static void reset() {
        synchronized (LOCK) {
            banks.clear(); accounts.clear(); otps.clear(); lastOtp = ""; seq = 5000;
            remitters.clear(); kycPending.clear(); kycUploaded.clear(); ipayTxns.clear();
            senders.clear(); rblSessions.clear(); rblTxns.clear();
            customers.clear(); otcs.clear(); spTxns.clear();
            seed();
        }
    }

    static void seed() {
        bank("State Bank of India", "SBIN0000001", "New Delhi Main", "New Delhi", "Delhi", "11 Parliament Street");
        bank("HDFC Bank", "HDFC0000001", "Fort", "Mumbai", "Maharashtra", "Sandoz House, Dr Annie Besant Road");
        bank("ICICI Bank", "ICIC0000001", "Bandra Kurla Complex", "Mumbai", "Maharashtra", "ICICI Bank Towers, BKC");
        bank("Axis Bank", "UTIB0000001", "Ashram Road", "Ahmedabad", "Gujarat", "Trishul, Opp Samartheshwar Temple");
        bank("Punjab National Bank", "PUNB0000001", "Connaught Place", "New Delhi", "Delhi", "H Block, Connaught Place");

        account("30100000000011", "Anil Sharma", "SBIN0000001");
        account("50100000000012", "Sunita Verma", "HDFC0000001");
        account("60100000000013", "Ravi Kumar", "ICIC0000001");
        account("91700000000014", "Meena Patel", "UTIB0000001");
        account("40100000000020", "Kiran Rao", "PUNB0000001");

        Remitter r = new Remitter();
        r.id = "R1001"; r.mobile = "9000000001"; r.name = "Ramesh Kumar"; r.pincode = "110001";
        r.address = "12 Janpath"; r.city = "New Delhi"; r.state = "Delhi"; r.verified = true;
        r.bens.add(ipayBen("B1001", "Anil Sharma", "9000000001", "30100000000011", "SBIN0000001", "1"));
        r.bens.add(ipayBen("B1002", "Sunita Verma", "9000000001", "50100000000012", "HDFC0000001", "1"));
        remitters.put(r.mobile, r);

        Sender sd = new Sender();
        sd.mobile = "9000000001"; sd.first = "Ramesh"; sd.last = "Kumar"; sd.gender = "MALE";
        sd.dob = "1985-04-12"; sd.pincode = "110001"; sd.city = "New Delhi"; sd.state = "Delhi";
        sd.bens.add(rblBen("RB1001", "Anil Sharma", "9000000001", "30100000000011", "SBIN0000001", "RTR1001", "RAK1001"));
        sd.bens.add(rblBen("RB1002", "Sunita Verma", "9000000001", "50100000000012", "HDFC0000001", "RTR1002", "RAK1002"));
        senders.put(sd.mobile, sd);

        Customer c = new Customer();
        c.number = "9000000001"; c.first = "Ramesh"; c.last = "Kumar"; c.verified = true;
        c.bens.add(spBen("SB1001", "Anil", "Anil Sharma", "9000000001", "30100000000011", "SBIN0000001"));
        c.bens.add(spBen("SB1002", "Sunita", "Sunita Verma", "9000000001", "50100000000012", "HDFC0000001"));
        customers.put(c.number, c);
    }

    static void bank(String name, String ifsc, String branch, String city, String state, String address) {
        Bank b = new Bank();
        b.name = name; b.ifsc = ifsc; b.branch = branch; b.city = city; b.state = state; b.address = address;
        banks.add(b);
    }

    static void account(String number, String holder, String ifsc) {
        Account a = new Account();
        a.number = number; a.holder = holder; a.ifsc = ifsc;
        accounts.put(number, a);
    }

    static IpayBen ipayBen(String id, String name, String mobile, String account, String ifsc, String status) {
        IpayBen b = new IpayBen();
        b.id = id; b.name = name; b.mobile = mobile; b.account = account; b.ifsc = ifsc.toUpperCase();
        b.bank = findBank(b.ifsc).name; b.status = status;
        return b;
    }

    static RblBen rblBen(String code, String name, String mobile, String account, String ifsc, String refNo, String ackNo) {
        RblBen b = new RblBen();
        b.code = code; b.name = name; b.mobile = mobile; b.account = account; b.ifsc = ifsc.toUpperCase();
        b.refNo = refNo; b.ackNo = ackNo; b.status = "1";
        return b;
    }

    static SpBen spBen(String code, String nick, String name, String mobile, String account, String ifsc) {
        SpBen b = new SpBen();
        b.code = code; b.nick = nick; b.name = name; b.mobile = mobile; b.account = account;
        b.ifsc = ifsc.toUpperCase(); b.bank = findBank(b.ifsc).name; b.active = true;
        return b;
    }

    public static void register(StubServer s) {
        reset();

        // InstantPay
        onIpay(s, "remitter_details", DmrRoutes::remitterDetails);
        onIpay(s, "remitter_resendotp", DmrRoutes::remitterRegister);
        onIpay(s, "remitter_validate", DmrRoutes::remitterValidate);
        onIpay(s, "bank_details", DmrRoutes::bankDetails);
        onIpay(s, "beneficiary_register", DmrRoutes::ipayBeneficiaryRegister);
        onIpay(s, "beneficiary_resend_otp", DmrRoutes::ipayBeneficiaryResendOtp);
        onIpay(s, "beneficiary_register_validate", DmrRoutes::ipayBeneficiaryValidate);
        onIpay(s, "beneficiary_remove", DmrRoutes::ipayBeneficiaryRemove);
        onIpay(s, "beneficiary_remove_validate", DmrRoutes::ipayBeneficiaryRemoveValidate);
        onIpay(s, "kyc_remitter", DmrRoutes::kycRemitter);
        onIpay(s, "kyc_remitter_validate", DmrRoutes::kycRemitterValidate);
        onIpay(s, "gethistoryipaydmr", DmrRoutes::ipayHistory);
        on(s, V5 + "rechargeipay", DmrRoutes::rechargeRoute);
        on(s, V5 + "rechargerbl", DmrRoutes::rechargeRoute);

        // RBL
        on(s, RBL + "keepalive", DmrRoutes::rblKeepAlive);
        on(s, RBL + "queryregistration", DmrRoutes::rblQueryRegistration);
        onRbl(s, "senderregistration", DmrRoutes::rblSenderRegistration);
        onRbl(s, "querybeneficiarylist", DmrRoutes::rblBeneficiaryList);
        onRbl(s, "beneficiaryregistration", DmrRoutes::rblBeneficiaryRegistration);
        onRbl(s, "validatebeneficiaryregistration", DmrRoutes::rblValidateBeneficiary);
        onRbl(s, "resendbeneficiaryregistrationotp", DmrRoutes::rblResendBeneficiaryOtp);
        onRbl(s, "deactivatebeneficiary", DmrRoutes::rblDeactivate);
        onRbl(s, "validatedeactivatebeneficiary", DmrRoutes::rblValidateDeactivate);
        onRbl(s, "gethistory", DmrRoutes::rblHistory);
        onRbl(s, "validaterefundtransactionacverify", DmrRoutes::rblRefundAcVerify);
        onRbl(s, "refundtransaction", DmrRoutes::rblRefund);
        onRbl(s, "validaterefundtransaction", DmrRoutes::rblValidateRefund);

        // SPaisa
        onSp(s, "getbanks", DmrRoutes::bankList);
        onSp(s, "validatecustomer", DmrRoutes::spValidateCustomer);
        onSp(s, "registercustomer", DmrRoutes::spRegisterCustomer);
        onSp(s, "addbeneficiaryotc", DmrRoutes::spVerifyOtc);
        onSp(s, "addbeneficiaryotcresend", DmrRoutes::spResendOtc);
        onSp(s, "getbeneficiaries", DmrRoutes::spBeneficiaries);
        onSp(s, "addbeneficiary", DmrRoutes::spAddBeneficiary);
        on(s, SP + "deletebeneficiary", DmrRoutes::spDeleteBeneficiary);
        on(s, SP + "validatebeneficiary", DmrRoutes::spValidateBeneficiary);
        on(s, SP + "remit", DmrRoutes::spRemit);
        onSp(s, "reinitialize", DmrRoutes::spReinitialize);
        on(s, SP + "gettransactionhistory", DmrRoutes::spHistory);
        on(s, SP + "getbalance", DmrRoutes::spBalance);
    }

    static void on(StubServer s, String path, StubServer.Route r) {
        s.route(path, (srv, p) -> {
            synchronized (LOCK) {
                return r.handle(srv, p);
            }
        });
    }

    /** An InstantPay endpoint: without a valid apiToken it answers IAT. */
    static void onIpay(StubServer s, String name, StubServer.Route r) {
        on(s, IPAY + name, (srv, p) -> srv.user(p) == null ? st("IAT", "Invalid API token") : r.handle(srv, p));
    }

    /** An RBL endpoint that needs a valid apiToken and the caller's SessionID. */
    static void onRbl(StubServer s, String name, StubServer.Route r) {
        on(s, RBL + name, (srv, p) -> {
            StubServer.User u = srv.user(p);
            if (u == null) {
                return rbl("1", "Invalid API token", "");
            }
            if (rblSession(u, p, false) == null) {
                return rbl("1", "Session expired, please try again", "");
            }
            return r.handle(srv, p);
        });
    }

    /** A SPaisa endpoint: without a valid apiToken it answers statuscode 1. */
    static void onSp(StubServer s, String name, StubServer.Route r) {
        on(s, SP + name, (srv, p) -> srv.user(p) == null ? st("1", "Invalid API token") : r.handle(srv, p));
    }

    // =====================================================================================================
    // V5 transfer operations: called for /ws/mobile/v5/rechargeipay and /Rechargerbl here, and by the core
    // server's /recharge for ops 89 and 504. Returns null for other ops (ordinary recharges).
    // =====================================================================================================

    public static String recharge(StubServer s, StubServer.User u, Map<String, String> p) {
        String op = str(p, "op");
        if (!op.equals("503") && !op.equals("504") && !op.equals("166") && !op.equals("89")) {
            return null;
        }
        synchronized (LOCK) {
            if (u == null) {
                return rr(null, p, "FAILED", "Invalid API token", "", "1002");
            }
            double amount = amount(str(p, "amt"));
            if (!(amount > 0)) {
                return rr(u, p, "FAILED", "Invalid amount", "", "1006");
            }
            if (op.equals("503")) {
                return ipayTransfer(s, u, p, amount);
            } else if (op.equals("504")) {
                return ipayAccountCheck(s, u, p, amount);
            } else if (op.equals("166")) {
                return rblAccountCheck(s, u, p, amount);
            }
            return rblTransfer(s, u, p, amount);
        }
    }

    static String rechargeRoute(StubServer s, Map<String, String> p) {
        String answer = recharge(s, s.user(p), p);
        return answer != null ? answer : rr(s.user(p), p, "FAILED", "Invalid operator", "", "1011");
    }

    static String rr(StubServer.User u, Map<String, String> p, String status, String remark, String field1, String ec) {
        String reqid = str(p, "reqid").length() > 0 ? str(p, "reqid") : nextId("DMR");
        return StubServer.rr(reqid, status, remark, u == null ? "0" : money(u.dmrBalance), str(p, "mn"), field1, ec);
    }

    // op 503: mn = remitter mobile, field1 = beneficiary id, field2 = IMPS|NEFT
    static String ipayTransfer(StubServer s, StubServer.User u, Map<String, String> p, double amount) {
        Remitter r = remitters.get(str(p, "mn"));
        if (r == null || !r.verified) {
            return rr(u, p, "FAILED", "Remitter not found", "", "1005");
        }
        IpayBen b = ipayBen(r, str(p, "field1"));
        if (b == null || !b.status.equals("1")) {
            return rr(u, p, "FAILED", "Beneficiary not found or not verified", "", "1011");
        }
        if (amount > r.limit - r.consumed) {
            return rr(u, p, "FAILED", "Amount exceeds the remitter's remaining monthly limit", "", "1006");
        }
        if (amount > u.dmrBalance) {
            return rr(u, p, "FAILED", "Insufficient DMR balance", "", "1015");
        }
        IpayTxn t = new IpayTxn();
        t.userId = u.id; t.remitter = r.mobile; t.acno = b.account; t.ifsc = b.ifsc; t.bank = b.bank;
        t.amount = amount; t.timestamp = now(); t.tranid = nextId("IP"); t.ipayId = nextId("IPAY");
        ipayTxns.add(0, t);
        if (rejects(b.account)) {
            t.status = "FAILED"; t.optxn = "";
            return rr(u, p, "FAILED", "Transfer failed at the beneficiary bank", "", "1011");
        }
        t.status = "SUCCESS"; t.optxn = utr();
        u.dmrBalance -= amount;
        r.consumed += amount;
        s.record(u, "IPay DMR " + mode(p) + " Rs " + money(amount) + " to " + b.name + " A/c " + b.account
                + " (" + b.ifsc + ") Ref " + t.optxn, amount, 0, true);
        return rr(u, p, "SUCCESS", "Transfer successful, bank ref " + t.optxn, t.optxn, "1000");
    }

    // op 504: mn = remitter mobile, amt = 1, field1 = account number, field2 = IFSC; field1 of the answer = holder
    static String ipayAccountCheck(StubServer s, StubServer.User u, Map<String, String> p, double amount) {
        Remitter r = remitters.get(str(p, "mn"));
        if (r == null || !r.verified) {
            return rr(u, p, "FAILED", "Remitter not found", "", "1005");
        }
        Account a = accounts.get(str(p, "field1"));
        if (a == null || !a.ifsc.equalsIgnoreCase(str(p, "field2"))) {
            return rr(u, p, "FAILED", "Invalid account number or IFSC", "", "1011");
        }
        if (amount > u.dmrBalance) {
            return rr(u, p, "FAILED", "Insufficient DMR balance", "", "1015");
        }
        if (rejects(a.number)) {
            return rr(u, p, "FAILED", "Beneficiary bank did not respond, try again later", "", "1011");
        }
        u.dmrBalance -= amount;
        s.record(u, "IPay account verification A/c " + a.number + " (" + a.ifsc + ") " + a.holder, amount, 0, true);
        return rr(u, p, "SUCCESS", "Account verified: " + a.holder, a.holder, "1000");
    }

    // op 166: mn = sender mobile, amt = 1, field1 = name_mobile, field2 = ifsc_account
    static String rblAccountCheck(StubServer s, StubServer.User u, Map<String, String> p, double amount) {
        Sender sd = senders.get(str(p, "mn"));
        if (sd == null) {
            return rr(u, p, "FAILED", "Sender not registered", "", "1005");
        }
        String f2 = str(p, "field2");
        int cut = f2.indexOf('_');
        String ifsc = cut < 0 ? "" : f2.substring(0, cut);
        Account a = accounts.get(cut < 0 ? f2 : f2.substring(cut + 1));
        if (a == null || !a.ifsc.equalsIgnoreCase(ifsc)) {
            return rr(u, p, "FAILED", "Invalid account number or IFSC", "", "1011");
        }
        if (amount > u.dmrBalance) {
            return rr(u, p, "FAILED", "Insufficient DMR balance", "", "1015");
        }
        u.dmrBalance -= amount;
        s.record(u, "RBL account verification A/c " + a.number + " (" + a.ifsc + ")", amount, 0, true);
        RblTxn t = rblTxn(u, sd, a.number, a.ifsc, amount, "IMPS", "");
        if (rejects(a.number)) {
            t.status = "CLAIMREFUND"; t.utr = "";
            return rr(u, p, "FAILED", "Verification failed at the beneficiary bank, claim the refund from history", "", "1011");
        }
        t.status = "SUCCESS"; t.utr = utr();
        return rr(u, p, "SUCCESS", "Account verified: " + a.holder, a.holder, "1000");
    }

    // op 89: mn = sender mobile, field1 = BeneficiaryCode_OrgAckNo, field2 = IMPS|NEFT
    static String rblTransfer(StubServer s, StubServer.User u, Map<String, String> p, double amount) {
        Sender sd = senders.get(str(p, "mn"));
        if (sd == null) {
            return rr(u, p, "FAILED", "Sender not registered", "", "1005");
        }
        String f1 = str(p, "field1");
        RblBen b = rblBen(sd, f1.indexOf('_') < 0 ? f1 : f1.substring(0, f1.indexOf('_')));
        if (b == null || !b.status.equals("1")) {
            return rr(u, p, "FAILED", "Beneficiary not found or not active", "", "1011");
        }
        if (amount > sd.limit) {
            return rr(u, p, "FAILED", "Amount exceeds the sender's available limit", "", "1006");
        }
        if (amount > u.dmrBalance) {
            return rr(u, p, "FAILED", "Insufficient DMR balance", "", "1015");
        }
        u.dmrBalance -= amount;
        sd.limit -= amount;
        RblTxn t = rblTxn(u, sd, b.account, b.ifsc, amount, mode(p), b.code);
        s.record(u, "RBL DMR " + t.type + " Rs " + money(amount) + " to " + b.name + " A/c " + b.account
                + " (" + b.ifsc + ") Txn " + t.tranid, amount, 0, true);
        if (rejects(b.account)) {
            t.status = "CLAIMREFUND"; t.utr = "";
            return rr(u, p, "FAILED", "Transfer failed at the beneficiary bank, claim the refund from history", "", "1011");
        }
        t.status = "SUCCESS"; t.utr = utr();
        return rr(u, p, "SUCCESS", "Transfer successful, UTR " + t.utr, t.utr, "1000");
    }

    static RblTxn rblTxn(StubServer.User u, Sender sd, String account, String ifsc, double amount, String type, String beneCode) {
        RblTxn t = new RblTxn();
        t.userId = u.id; t.remitter = sd.mobile; t.account = account; t.ifsc = ifsc.toUpperCase();
        t.bank = findBank(t.ifsc).name; t.amount = amount; t.timestamp = now(); t.tranid = nextId("RT");
        t.ackNo = nextId("AK"); t.type = type; t.beneCode = beneCode;
        rblTxns.add(0, t);
        return t;
    }

    // =====================================================================================================
    // InstantPay: {statuscode: TXN | RNF | IAT | ERR, status: message, data: {...}}
    // =====================================================================================================

    static String ipsData(String msg, Object data) {
        return enc(obj("statuscode", "TXN", "status", msg, "data", data));
    }

    static Map<String, Object> remitterJson(Remitter r) {
        return obj("id", r.id, "name", r.name, "mobile", r.mobile, "address", r.address, "pincode", r.pincode,
                "city", r.city, "state", r.state, "kycstatus", "0",
                "kycdocs", kycUploaded.containsKey(r.mobile) ? "UPLOADED" : "REQUIRED",
                // whole rupees: IPayTabsActivity reads the limits with Integer.parseInt
                "consumedlimit", String.valueOf((long) r.consumed), "remaininglimit", String.valueOf((long) (r.limit - r.consumed)),
                "is_verified", r.verified ? "1" : "0");
    }

    static Remitter remitterById(String id) {
        for (Remitter r : remitters.values()) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    static IpayBen ipayBen(Remitter r, String id) {
        for (IpayBen b : r.bens) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    // mobile -> TXN with data.remitter + data.beneficiary[], or RNF. An unverified remitter gets a new OTP.
    static String remitterDetails(StubServer s, Map<String, String> p) {
        Remitter r = remitters.get(str(p, "mobile"));
        if (r == null) {
            return st("RNF", "Remitter not found");
        }
        String msg = "Transaction Successful";
        if (!r.verified) {
            issueOtp("ipay:remitter:" + r.mobile, r.mobile);
            msg = "Remitter not verified, OTP sent to " + r.mobile;
        }
        List<Object> list = new ArrayList<>();
        for (IpayBen b : r.bens) {
            list.add(obj("id", b.id, "name", b.name, "mobile", b.mobile, "account", b.account, "bank", b.bank,
                    "ifsc", b.ifsc, "status", b.status, "imps", "1"));
        }
        return ipsData(msg, obj("remitter", remitterJson(r), "beneficiary", list));
    }

    // remitter registration: mobile, name, surname, pincode -> OTP; data.remitter.{id, is_verified}
    static String remitterRegister(StubServer s, Map<String, String> p) {
        String mobile = str(p, "mobile");
        if (mobile.length() == 0 || str(p, "name").length() == 0) {
            return st("ERR", "Mobile number and name are required");
        }
        Remitter r = remitters.get(mobile);
        if (r != null && r.verified) {
            return st("ERR", "Remitter already registered");
        }
        if (r == null) {
            r = new Remitter();
            r.id = nextId("R");
            r.mobile = mobile;
            remitters.put(mobile, r);
        }
        r.name = (str(p, "name") + " " + str(p, "surname")).trim();
        r.pincode = str(p, "pincode");
        issueOtp("ipay:remitter:" + mobile, mobile);
        return ipsData("OTP sent to " + mobile, obj("remitter", obj("id", r.id, "is_verified", "0")));
    }

    // mobile, remitter_id, otp
    static String remitterValidate(StubServer s, Map<String, String> p) {
        Remitter r = remitters.get(str(p, "mobile"));
        if (r == null || !r.id.equals(str(p, "remitter_id"))) {
            return st("RNF", "Remitter not found");
        }
        if (!checkOtp("ipay:remitter:" + r.mobile, str(p, "otp"))) {
            return st("ERR", "Invalid OTP");
        }
        r.verified = true;
        return ipsData("Remitter verified successfully", obj("remitter", obj("id", r.id, "is_verified", "1")));
    }

    // account (and/or ifsc) -> TXN, data [{bankname, ifsc}]: all banks, the account's bank (when the bank knows it) first
    static String bankDetails(StubServer s, Map<String, String> p) {
        String ifsc = str(p, "ifsc");
        Account a = accounts.get(str(p, "account"));
        if (ifsc.length() == 0 && a != null) {
            ifsc = a.ifsc;
        }
        List<Object> list = new ArrayList<>();
        for (Bank b : banks) {
            list.add(ifsc.length() > 0 && sameBank(b.ifsc, ifsc) ? 0 : list.size(), obj("bankname", b.name, "ifsc", b.ifsc));
        }
        return ipsData("Transaction Successful", list);
    }

    // /ws/dmrSPaisa/getbanks (also used by the RBL tabs): [{bankname, ifsc}]
    static String bankList(StubServer s, Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Bank b : banks) {
            list.add(obj("bankname", b.name, "ifsc", b.ifsc));
        }
        return enc(list);
    }

    // remitter_id, benificiary_name, benificiary_mobile, benificiary_account_no, benificiary_ifsc -> OTP
    static String ipayBeneficiaryRegister(StubServer s, Map<String, String> p) {
        Remitter r = remitterById(str(p, "remitter_id"));
        if (r == null || !r.verified) {
            return st("RNF", "Remitter not found");
        }
        String account = str(p, "benificiary_account_no");
        String ifsc = str(p, "benificiary_ifsc").toUpperCase();
        if (account.length() == 0 || str(p, "benificiary_name").length() == 0) {
            return st("ERR", "Beneficiary name and account number are required");
        }
        if (findBank(ifsc) == null) {
            return st("ERR", "Invalid IFSC code");
        }
        IpayBen b = ipayBen(nextId("B"), str(p, "benificiary_name"), str(p, "benificiary_mobile"), account, ifsc, "0");
        r.bens.add(b);
        issueOtp("ipay:benadd:" + b.id, r.mobile);
        return ipsData("Beneficiary added, OTP sent to " + r.mobile,
                obj("remitter", obj("id", r.id), "beneficiary", obj("id", b.id, "status", b.status)));
    }

    static String ipayBeneficiaryResendOtp(StubServer s, Map<String, String> p) {
        Remitter r = remitterById(str(p, "remitter_id"));
        IpayBen b = r == null ? null : ipayBen(r, str(p, "beneficiary_id"));
        if (b == null) {
            return st("ERR", "Beneficiary not found");
        }
        if (b.status.equals("1")) {
            return st("ERR", "Beneficiary already verified");
        }
        issueOtp("ipay:benadd:" + b.id, r.mobile);
        return st("TXN", "OTP sent to " + r.mobile);
    }

    static String ipayBeneficiaryValidate(StubServer s, Map<String, String> p) {
        Remitter r = remitterById(str(p, "remitter_id"));
        IpayBen b = r == null ? null : ipayBen(r, str(p, "beneficiary_id"));
        if (b == null) {
            return st("ERR", "Beneficiary not found");
        }
        if (!checkOtp("ipay:benadd:" + b.id, str(p, "otp"))) {
            return st("ERR", "Invalid OTP");
        }
        b.status = "1";
        return st("TXN", "Beneficiary verified successfully");
    }

    // remitter_id, beneficiary_id -> OTP for the removal (a second call sends a new one)
    static String ipayBeneficiaryRemove(StubServer s, Map<String, String> p) {
        Remitter r = remitterById(str(p, "remitter_id"));
        IpayBen b = r == null ? null : ipayBen(r, str(p, "beneficiary_id"));
        if (b == null) {
            return st("ERR", "Beneficiary not found");
        }
        issueOtp("ipay:bendel:" + b.id, r.mobile);
        return st("TXN", "OTP sent to " + r.mobile + " to remove the beneficiary");
    }

    static String ipayBeneficiaryRemoveValidate(StubServer s, Map<String, String> p) {
        Remitter r = remitterById(str(p, "remitter_id"));
        IpayBen b = r == null ? null : ipayBen(r, str(p, "beneficiary_id"));
        if (b == null) {
            return st("ERR", "Beneficiary not found");
        }
        if (!checkOtp("ipay:bendel:" + b.id, str(p, "otp"))) {
            return st("ERR", "Invalid OTP");
        }
        r.bens.remove(b);
        return st("TXN", "Beneficiary removed successfully");
    }

    // mobile_number, aadhaar_number -> OTP
    static String kycRemitter(StubServer s, Map<String, String> p) {
        String mobile = str(p, "mobile_number");
        String aadhaar = str(p, "aadhaar_number");
        if (mobile.length() == 0 || aadhaar.length() == 0) {
            return st("ERR", "Mobile number and Aadhaar number are required");
        }
        kycPending.put(mobile, aadhaar);
        issueOtp("ipay:kyc:" + mobile, mobile);
        return st("TXN", "OTP sent to the Aadhaar registered mobile");
    }

    // mobile_number, aadhaar_number, otp, aadhaar_card (base64), filename -> kycdocs UPLOADED
    static String kycRemitterValidate(StubServer s, Map<String, String> p) {
        String mobile = str(p, "mobile_number");
        if (!str(p, "aadhaar_number").equals(kycPending.get(mobile))) {
            return st("ERR", "Request an OTP for this Aadhaar number first");
        }
        if (str(p, "aadhaar_card").length() == 0) {
            return st("ERR", "Aadhaar card image is required");
        }
        if (!checkOtp("ipay:kyc:" + mobile, str(p, "otp"))) {
            return st("ERR", "Invalid OTP");
        }
        kycPending.remove(mobile);
        kycUploaded.put(mobile, str(p, "filename"));
        return st("TXN", "KYC documents uploaded, pending for approval");
    }

    // remitter_id (= remitter mobile) -> [{acno, ifsc, bank, optxn, status, amount, timestamp, tranid, ipay_id}]
    static String ipayHistory(StubServer s, Map<String, String> p) {
        StubServer.User u = s.user(p);
        List<Object> list = new ArrayList<>();
        for (IpayTxn t : ipayTxns) {
            if (t.userId.equals(u.id) && t.remitter.equals(str(p, "remitter_id"))) {
                list.add(obj("acno", t.acno, "ifsc", t.ifsc, "bank", t.bank, "optxn", t.optxn, "status", t.status,
                        "amount", money(t.amount), "timestamp", t.timestamp, "tranid", t.tranid, "ipay_id", t.ipayId));
            }
        }
        return enc(list);
    }

    // =====================================================================================================
    // RBL: {ResponseCode: "0" ok | "1" failed, ResponseMessage, SessionID, ...}. Every call carries a SessionID
    // issued by KeepAlive/QueryRegistration (they issue a new one when the sent one is not valid).
    // =====================================================================================================

    static Map<String, Object> rb(String code, String msg, String sid) {
        return obj("ResponseCode", code, "ResponseMessage", msg, "SessionID", sid);
    }

    static String rbl(String code, String msg, String sid) {
        return enc(rb(code, msg, sid));
    }

    /** The caller's valid SessionID, a new one when issue is set, or null. */
    static String rblSession(StubServer.User u, Map<String, String> p, boolean issue) {
        String sid = str(p, "SessionID");
        if (u.id.equals(rblSessions.get(sid))) {
            return sid;
        }
        if (!issue) {
            return null;
        }
        sid = "RBLS" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        rblSessions.put(sid, u.id);
        return sid;
    }

    static RblBen rblBen(Sender sd, String code) {
        for (RblBen b : sd.bens) {
            if (b.code.equals(code)) {
                return b;
            }
        }
        return null;
    }

    static String rblKeepAlive(StubServer s, Map<String, String> p) {
        StubServer.User u = s.user(p);
        if (u == null) {
            return rbl("1", "Invalid API token", "");
        }
        return rbl("0", "Session active", rblSession(u, p, true));
    }

    // Mobile -> "0" + sender fields, or "1" not registered
    static String rblQueryRegistration(StubServer s, Map<String, String> p) {
        StubServer.User u = s.user(p);
        if (u == null) {
            return rbl("1", "Invalid API token", "");
        }
        String sid = rblSession(u, p, true);
        Sender sd = senders.get(str(p, "Mobile"));
        if (sd == null) {
            return rbl("1", "Sender not registered", sid);
        }
        Map<String, Object> m = rb("0", "Sender found", sid);
        m.put("Name", (sd.first + " " + sd.last).trim());
        m.put("AvailLimit", String.valueOf((long) sd.limit));  // whole rupees: the transfer screen reads it with Integer.parseInt
        m.put("Gender", sd.gender);
        m.put("TransactionRefNo", nextId("QT"));
        m.put("QueryRefNo", nextId("QR"));
        m.put("ProductCode", "DMT");
        m.put("FirstName", sd.first);
        m.put("MiddleName", "");
        m.put("LastName", sd.last);
        m.put("Mobile", sd.mobile);
        m.put("Email", "");
        m.put("Address1", "");
        m.put("Address2", "");
        m.put("MotherMaidenName", "");
        m.put("City", sd.city);
        m.put("State", sd.state);
        m.put("PinCode", sd.pincode);
        m.put("DateOfBirth", sd.dob);
        m.put("TransactionStatus", "SUCCESS");
        return enc(m);
    }

    // FirstName, LastName, Gender, DateOfBirth (yyyy-MM-dd), Mobile, Pincode
    static String rblSenderRegistration(StubServer s, Map<String, String> p) {
        String sid = str(p, "SessionID");
        String mobile = str(p, "Mobile");
        if (mobile.length() == 0 || str(p, "FirstName").length() == 0) {
            return rbl("1", "Mobile and first name are required", sid);
        }
        if (senders.containsKey(mobile)) {
            return rbl("1", "Sender already registered", sid);
        }
        Sender sd = new Sender();
        sd.mobile = mobile; sd.first = str(p, "FirstName"); sd.last = str(p, "LastName"); sd.gender = str(p, "Gender");
        sd.dob = str(p, "DateOfBirth"); sd.pincode = str(p, "Pincode");
        senders.put(mobile, sd);
        return rbl("0", "Sender registered successfully", sid);
    }

    // RemitterCode -> BeneficiaryDetails.BeneficiaryDetail[]
    static String rblBeneficiaryList(StubServer s, Map<String, String> p) {
        String sid = str(p, "SessionID");
        Sender sd = senders.get(str(p, "RemitterCode"));
        if (sd == null) {
            return rbl("1", "Sender not registered", sid);
        }
        List<Object> list = new ArrayList<>();
        for (RblBen b : sd.bens) {
            Bank bank = findBank(b.ifsc);
            list.add(obj("Name", b.name, "BankName", bank.name, "BankBranch", bank.branch, "BankCity", bank.city,
                    "BankIfscode", b.ifsc, "BankAccountNumber", b.account, "BeneficiaryType", "IMPS",
                    "BeneficiaryCode", b.code, "Status", b.status, "OrgTransRefNum", b.refNo, "OrgAckNo", b.ackNo));
        }
        Map<String, Object> m = rb("0", list.isEmpty() ? "No beneficiary found" : "Beneficiary list", sid);
        m.put("BeneficiaryDetails", obj("BeneficiaryDetail", list));
        return enc(m);
    }

    // RemitterCode, Name, Mobile, BankAccountNumber, BankIfscode -> OTP + TransactionRefNo, AckNo, BeneficiaryCode
    static String rblBeneficiaryRegistration(StubServer s, Map<String, String> p) {
        String sid = str(p, "SessionID");
        Sender sd = senders.get(str(p, "RemitterCode"));
        if (sd == null) {
            return rbl("1", "Sender not registered", sid);
        }
        if (str(p, "Name").length() == 0 || str(p, "BankAccountNumber").length() == 0) {
            return rbl("1", "Beneficiary name and account number are required", sid);
        }
        if (findBank(str(p, "BankIfscode")) == null) {
            return rbl("1", "Invalid IFSC code", sid);
        }
        RblBen b = rblBen(nextId("RB"), str(p, "Name"), str(p, "Mobile"), str(p, "BankAccountNumber"),
                str(p, "BankIfscode"), nextId("RTR"), nextId("RAK"));
        b.status = "0";
        sd.bens.add(b);
        issueOtp("rbl:ben:" + b.refNo, sd.mobile);
        Map<String, Object> m = rb("0", "OTP sent to " + sd.mobile, sid);
        m.put("TransactionRefNo", b.refNo);
        m.put("AckNo", b.ackNo);
        m.put("BeneficiaryCode", b.code);
        return enc(m);
    }

    static RblBen pendingRblBen(Map<String, String> p) {
        Sender sd = senders.get(str(p, "RemitterCode"));
        RblBen b = sd == null ? null : rblBen(sd, str(p, "BeneficiaryCode"));
        return b != null && b.refNo.equals(str(p, "TransactionRefNo")) ? b : null;
    }

    // TransactionRefNo, BeneficiaryCode, OTP, RemitterCode
    static String rblValidateBeneficiary(StubServer s, Map<String, String> p) {
        String sid = str(p, "SessionID");
        RblBen b = pendingRblBen(p);
        if (b == null) {
            return rbl("1", "Beneficiary registration not found", sid);
        }
        if (!checkOtp("rbl:ben:" + b.refNo, str(p, "OTP"))) {
            return rbl("1", "Invalid OTP", sid);
        }
        b.status = "1";
        return rbl("0", "Beneficiary registered successfully", sid);
    }

    // TransactionRefNo, BeneficiaryCode, RemitterCode -> new OTP
    static String rblResendBeneficiaryOtp(StubServer s, Map<String, String> p) {
        String sid = str(p, "SessionID");
        RblBen b = pendingRblBen(p);
        if (b == null || b.status.equals("1")) {
            return rbl("1", "No pending beneficiary registration", sid);
        }
        issueOtp("rbl:ben:" + b.refNo, str(p, "RemitterCode"));
        return rbl("0", "OTP sent again", sid);
    }

    // BeneficiaryCode, RemitterCode -> OTP
    static String rblDeactivate(StubServer s, Map<String, String> p) {
        String sid = str(p, "SessionID");
        Sender sd = senders.get(str(p, "RemitterCode"));
        RblBen b = sd == null ? null : rblBen(sd, str(p, "BeneficiaryCode"));
        if (b == null) {
            return rbl("1", "Beneficiary not found", sid);
        }
        issueOtp("rbl:deactivate:" + b.code, sd.mobile);
        return rbl("0", "OTP sent to " + sd.mobile + " to deactivate the beneficiary", sid);
    }

    // BeneficiaryCode, OTP, RemitterCode
    static String rblValidateDeactivate(StubServer s, Map<String, String> p) {
        String sid = str(p, "SessionID");
        Sender sd = senders.get(str(p, "RemitterCode"));
        RblBen b = sd == null ? null : rblBen(sd, str(p, "BeneficiaryCode"));
        if (b == null) {
            return rbl("1", "Beneficiary not found", sid);
        }
        if (!checkOtp("rbl:deactivate:" + b.code, str(p, "OTP"))) {
            return rbl("1", "Invalid OTP", sid);
        }
        sd.bens.remove(b);
        return rbl("0", "Beneficiary deactivated successfully", sid);
    }

    // RemitterCode -> [{BankAccountNumber, BankIfscode, BankName, UTR, status, amount, timestamp, tranid, AckNo,
    // transfertype, BeneficiaryCode}]
    static String rblHistory(StubServer s, Map<String, String> p) {
        String userId = s.user(p).id;
        List<Object> list = new ArrayList<>();
        for (RblTxn t : rblTxns) {
            if (t.userId.equals(userId) && t.remitter.equals(str(p, "RemitterCode"))) {
                list.add(obj("BankAccountNumber", t.account, "BankIfscode", t.ifsc, "BankName", t.bank, "UTR", t.utr,
                        "status", t.status, "amount", money(t.amount), "timestamp", t.timestamp, "tranid", t.tranid,
                        "AckNo", t.ackNo, "transfertype", t.type, "BeneficiaryCode", t.beneCode));
            }
        }
        return enc(list);
    }

    static RblTxn refundable(StubServer s, Map<String, String> p) {
        String userId = s.user(p).id;
        for (RblTxn t : rblTxns) {
            if (t.userId.equals(userId) && t.remitter.equals(str(p, "RemitterCode"))
                    && t.tranid.equals(str(p, "OriginalTransactionRefNo")) && t.status.equals("CLAIMREFUND")) {
                return t;
            }
        }
        return null;
    }

    static void creditRefund(StubServer s, Map<String, String> p, RblTxn t) {
        StubServer.User u = s.user(p);
        u.dmrBalance += t.amount;
        t.status = "REFUNDED";
        Sender sd = senders.get(t.remitter);
        if (sd != null && t.beneCode.length() > 0) {
            sd.limit += t.amount;
        }
        s.record(u, "RBL DMR refund Txn " + t.tranid + " A/c " + t.account, 0, t.amount, true);
    }

    // RemitterCode, OriginalTransactionRefNo: refund of a failed ₹1 account check (no beneficiary code)
    static String rblRefundAcVerify(StubServer s, Map<String, String> p) {
        String sid = str(p, "SessionID");
        RblTxn t = refundable(s, p);
        if (t == null || t.beneCode.length() > 0) {
            return rbl("1", "No refundable account verification found", sid);
        }
        creditRefund(s, p, t);
        return rbl("0", "Refund of Rs " + money(t.amount) + " credited", sid);
    }

    // RemitterCode, OriginalTransactionRefNo, OriginalAckNo, BeneficiaryCode, Amount, RemittanceType -> OTP
    static String rblRefund(StubServer s, Map<String, String> p) {
        String sid = str(p, "SessionID");
        RblTxn t = refundable(s, p);
        if (t == null || !t.ackNo.equals(str(p, "OriginalAckNo"))) {
            return rbl("1", "No refundable transaction found", sid);
        }
        issueOtp("rbl:refund:" + t.tranid, t.remitter);
        return rbl("0", "OTP sent to " + t.remitter + " for the refund", sid);
    }

    // same as RefundTransaction + OTP -> credits the amount back
    static String rblValidateRefund(StubServer s, Map<String, String> p) {
        String sid = str(p, "SessionID");
        RblTxn t = refundable(s, p);
        if (t == null || !t.ackNo.equals(str(p, "OriginalAckNo"))) {
            return rbl("1", "No refundable transaction found", sid);
        }
        if (!checkOtp("rbl:refund:" + t.tranid, str(p, "OTP"))) {
            return rbl("1", "Invalid OTP", sid);
        }
        creditRefund(s, p, t);
        return rbl("0", "Refund of Rs " + money(t.amount) + " credited", sid);
    }

    // =====================================================================================================
    // SPaisa: {statuscode: "0" ok | "23" OTC sent | "1" failed, status: message, ...}; remit answers
    // {status: SUCCESS | FAILED, remark}. The "session" parameter is a client nonce.
    // =====================================================================================================

    static Map<String, Object> sps(String code, String msg) {
        return obj("statuscode", code, "status", msg);
    }

    static SpBen spBen(Customer c, String code) {
        for (SpBen b : c.bens) {
            if (b.code.equals(code)) {
                return b;
            }
        }
        return null;
    }

    static Customer verifiedCustomer(Map<String, String> p) {
        Customer c = customers.get(str(p, "number"));
        return c != null && c.verified ? c : null;
    }

    static String newOtc(String type, String number, String beneCode) {
        Otc o = new Otc();
        o.ref = nextId("OTC");
        o.type = type; o.number = number; o.beneCode = beneCode;
        otcs.put(o.ref, o);
        issueOtp("sp:" + o.ref, o.number);
        return o.ref;
    }

    // number -> "0" customer found, "23" + OTCReferenceCode when not yet verified, "1" not registered
    static String spValidateCustomer(StubServer s, Map<String, String> p) {
        Customer c = customers.get(str(p, "number"));
        if (c == null) {
            return st("1", "Customer not registered");
        }
        if (!c.verified) {
            Map<String, Object> m = sps("23", "Customer not verified, OTC sent to " + c.number);
            m.put("OTCReferenceCode", newOtc("REG", c.number, ""));
            return enc(m);
        }
        Map<String, Object> m = sps("0", "Customer found");
        m.put("number", c.number);
        m.put("firstname", c.first);
        m.put("lastname", c.last);
        m.put("remitlimitavailable", money(c.limit));
        return enc(m);
    }

    // number, firstname, lastname -> "23" + OTCReferenceCode
    static String spRegisterCustomer(StubServer s, Map<String, String> p) {
        String number = str(p, "number");
        if (number.length() == 0 || str(p, "firstname").length() == 0) {
            return st("1", "Mobile number and first name are required");
        }
        Customer c = customers.get(number);
        if (c != null && c.verified) {
            return st("1", "Customer already registered");
        }
        if (c == null) {
            c = new Customer();
            c.number = number;
            customers.put(number, c);
        }
        c.first = str(p, "firstname");
        c.last = str(p, "lastname");
        Map<String, Object> m = sps("23", "OTC sent to " + number);
        m.put("OTCReferenceCode", newOtc("REG", number, ""));
        return enc(m);
    }

    // number, otc, otcrefcode, beneifsc: completes the registration / beneficiary addition / deletion
    static String spVerifyOtc(StubServer s, Map<String, String> p) {
        Otc o = otcs.get(str(p, "otcrefcode"));
        Customer c = o == null ? null : customers.get(o.number);
        if (c == null || !o.number.equals(str(p, "number"))) {
            return st("1", "Invalid OTC reference");
        }
        if (!checkOtp("sp:" + o.ref, str(p, "otc"))) {
            return st("1", "Invalid OTC");
        }
        otcs.remove(o.ref);
        if (o.type.equals("REG")) {
            c.verified = true;
            return st("0", "Customer registered successfully");
        }
        SpBen b = spBen(c, o.beneCode);
        if (b == null) {
            return st("1", "Beneficiary not found");
        }
        if (o.type.equals("ADD")) {
            b.active = true;
            return st("0", "Beneficiary added successfully");
        }
        c.bens.remove(b);
        return st("0", "Beneficiary deleted successfully");
    }

    // number, otcrefcode -> new OTC
    static String spResendOtc(StubServer s, Map<String, String> p) {
        Otc o = otcs.get(str(p, "otcrefcode"));
        if (o == null || !o.number.equals(str(p, "number"))) {
            return st("1", "Invalid OTC reference");
        }
        issueOtp("sp:" + o.ref, o.number);
        return st("0", "OTC sent again to " + o.number);
    }

    // number -> beneficiaries[{acnickname, benecode, acnumber, actype, acifsc, bankname}]
    static String spBeneficiaries(StubServer s, Map<String, String> p) {
        Customer c = verifiedCustomer(p);
        if (c == null) {
            return st("1", "Customer not registered");
        }
        List<Object> list = new ArrayList<>();
        for (SpBen b : c.bens) {
            if (b.active) {
                list.add(obj("acnickname", b.nick, "benecode", b.code, "acnumber", b.account, "actype", b.type,
                        "acifsc", b.ifsc, "bankname", b.bank));
            }
        }
        Map<String, Object> m = sps("0", list.isEmpty() ? "No beneficiary found" : "Beneficiary list");
        m.put("beneficiaries", list);
        return enc(m);
    }

    // number, benName, benNick, benMobile, benAccountNumber, benIFSC -> "0" + OTCReferenceCode
    static String spAddBeneficiary(StubServer s, Map<String, String> p) {
        Customer c = verifiedCustomer(p);
        if (c == null) {
            return st("1", "Customer not registered");
        }
        String ifsc = str(p, "benIFSC").length() > 0 ? str(p, "benIFSC") : str(p, "beneifsc");
        if (str(p, "benName").length() == 0 || str(p, "benAccountNumber").length() == 0) {
            return st("1", "Beneficiary name and account number are required");
        }
        if (findBank(ifsc) == null) {
            return st("1", "Invalid IFSC code");
        }
        String nick = str(p, "benNick").length() > 0 ? str(p, "benNick") : str(p, "benName");
        SpBen b = spBen(nextId("SB"), nick, str(p, "benName"), str(p, "benMobile"), str(p, "benAccountNumber"), ifsc);
        b.active = false;
        c.bens.add(b);
        Map<String, Object> m = sps("0", "OTC sent to " + c.number);
        m.put("OTCReferenceCode", newOtc("ADD", c.number, b.code));
        return enc(m);
    }

    // number, benecode -> "0" + OTCReferenceCode (OTCReferenceCode is always present)
    static String spDeleteBeneficiary(StubServer s, Map<String, String> p) {
        Map<String, Object> m;
        Customer c = verifiedCustomer(p);
        SpBen b = c == null ? null : spBen(c, str(p, "benecode"));
        if (s.user(p) == null) {
            m = sps("1", "Invalid API token");
            m.put("OTCReferenceCode", "");
        } else if (b == null || !b.active) {
            m = sps("1", "Beneficiary not found");
            m.put("OTCReferenceCode", "");
        } else {
            m = sps("0", "OTC sent to " + c.number);
            m.put("OTCReferenceCode", newOtc("DEL", c.number, b.code));
        }
        return enc(m);
    }

    // number, benecode (or benAccountNumber + benIFSC) -> {status, remark, json{MoneyRemittance, Beneficiary, BankDetail}}
    static String spValidateBeneficiary(StubServer s, Map<String, String> p) {
        if (s.user(p) == null) {
            return enc(obj("status", "FAILED", "remark", "Invalid API token", "json", null));
        }
        String account = str(p, "benAccountNumber");
        String ifsc = str(p, "benIFSC").length() > 0 ? str(p, "benIFSC") : str(p, "beneifsc");
        Customer c = verifiedCustomer(p);
        SpBen b = c == null ? null : spBen(c, str(p, "benecode"));
        if (b != null) {
            account = b.account;
            ifsc = b.ifsc;
        }
        Account a = accounts.get(account);
        if (a == null || !a.ifsc.equalsIgnoreCase(ifsc) || rejects(account)) {
            return enc(obj("status", "FAILED", "remark", "Beneficiary account could not be validated", "json", null));
        }
        Bank bank = findBank(a.ifsc);
        Map<String, Object> data = obj(
                "MoneyRemittance", obj("Message", "Account validated successfully"),
                "Beneficiary", obj("BeneficiaryName", a.holder, "AccountNo", a.number, "IFSC", a.ifsc),
                "BankDetail", obj("BankName", bank.name, "BranchName", bank.branch, "Address", bank.address,
                        "State", bank.state, "City", bank.city));
        return enc(obj("status", "SUCCESS", "remark", "Beneficiary name: " + a.holder, "json", data));
    }

    static Map<String, Object> remitAnswer(String code, String status, String remark) {
        return obj("statuscode", code, "status", status, "remark", remark);
    }

    // number, benecode, amount, beneifsc, impstype -> {status, remark}
    static String spRemit(StubServer s, Map<String, String> p) {
        StubServer.User u = s.user(p);
        if (u == null) {
            return enc(remitAnswer("1", "FAILED", "Invalid API token"));
        }
        Customer c = verifiedCustomer(p);
        if (c == null) {
            return enc(remitAnswer("1", "FAILED", "Customer not registered"));
        }
        SpBen b = spBen(c, str(p, "benecode"));
        if (b == null || !b.active) {
            return enc(remitAnswer("1", "FAILED", "Beneficiary not found"));
        }
        double amount = amount(str(p, "amount"));
        if (!(amount > 0)) {
            return enc(remitAnswer("1", "FAILED", "Invalid amount"));
        }
        if (amount > c.limit) {
            return enc(remitAnswer("1", "FAILED", "Amount exceeds the customer's remittance limit"));
        }
        if (amount > u.dmrBalance) {
            return enc(remitAnswer("1", "FAILED", "Insufficient DMR balance"));
        }
        u.dmrBalance -= amount;
        c.limit -= amount;
        SpTxn t = spTxn(u, c, b, amount, "");
        String type = str(p, "impstype").length() > 0 ? str(p, "impstype") : "IMPS";
        s.record(u, "SPaisa DMR " + type + " Rs " + money(amount) + " to " + b.name + " A/c " + b.account
                + " (" + b.ifsc + ") Txn " + t.agentId, amount, 0, true);
        if (rejects(b.account)) {
            t.status = "FAILED"; t.reinit = "1"; t.bankRef = "";
            t.remark = "Failed at the beneficiary bank, re-initiate the transaction";
            Map<String, Object> m = remitAnswer("1", "FAILED", t.remark + " (Txn " + t.agentId + ")");
            m.put("transRefId", t.agentId);
            return enc(m);
        }
        t.status = "SUCCESS"; t.reinit = "0"; t.bankRef = utr(); t.remark = "Transfer successful";
        Map<String, Object> m = remitAnswer("0", "SUCCESS", "Transfer successful, IMPS ref " + t.bankRef);
        m.put("opr_id", t.bankRef);
        m.put("transRefId", t.agentId);
        return enc(m);
    }

    static SpTxn spTxn(StubServer.User u, Customer c, SpBen b, double amount, String origId) {
        SpTxn t = new SpTxn();
        t.userId = u.id; t.number = c.number; t.agentId = nextId("SPT"); t.mrId = nextId("MR");
        t.time = now(); t.account = b.account; t.origId = origId; t.amount = amount;
        spTxns.add(0, t);
        return t;
    }

    // number, benecode, transRefId (= AgentTransId of a FAILED transfer), amount, beneifsc -> "0" + opr_id
    static String spReinitialize(StubServer s, Map<String, String> p) {
        StubServer.User u = s.user(p);
        SpTxn failed = null;
        for (SpTxn t : spTxns) {
            if (t.userId.equals(u.id) && t.agentId.equals(str(p, "transRefId"))
                    && t.status.equals("FAILED") && t.reinit.equals("1")) {
                failed = t;
            }
        }
        if (failed == null) {
            return st("1", "Transaction cannot be re-initiated");
        }
        Customer c = verifiedCustomer(p);
        SpBen b = c == null ? null : spBen(c, str(p, "benecode"));
        if (b == null || !b.active) {
            return st("1", "Beneficiary not found");
        }
        double amount = amount(str(p, "amount"));
        if (amount != failed.amount) {
            return st("1", "Amount must be the amount of the failed transaction");
        }
        if (rejects(b.account)) {
            return st("1", "Re-initiation failed at the beneficiary bank");
        }
        failed.status = "REINITIATED";
        failed.reinit = "0";
        SpTxn t = spTxn(u, c, b, amount, failed.agentId);
        t.status = "SUCCESS"; t.reinit = "0"; t.bankRef = utr(); t.remark = "Re-initiated transfer successful";
        Map<String, Object> m = sps("0", "Transaction re-initiated successfully");
        m.put("opr_id", t.bankRef);
        return enc(m);
    }

    // [number] -> transdetails[{AgentTransId, MrTransId, TopupTransId, TransDateTime, Amount, Status, Reinitiate,
    // BenefAccNo, OriginalTransId, Remark}]
    static String spHistory(StubServer s, Map<String, String> p) {
        StubServer.User u = s.user(p);
        if (u == null) {
            Map<String, Object> m = sps("1", "Invalid API token");
            m.put("transdetails", new ArrayList<>());
            return enc(m);
        }
        List<Object> list = new ArrayList<>();
        for (SpTxn t : spTxns) {
            if (t.userId.equals(u.id) && (str(p, "number").length() == 0 || t.number.equals(str(p, "number")))) {
                list.add(obj("AgentTransId", t.agentId, "MrTransId", t.mrId, "TopupTransId", t.bankRef,
                        "TransDateTime", t.time, "Amount", money(t.amount), "Status", t.status, "Reinitiate", t.reinit,
                        "BenefAccNo", t.account, "OriginalTransId", t.origId, "Remark", t.remark));
            }
        }
        Map<String, Object> m = sps("0", list.isEmpty() ? "No transactions found" : "Transaction list");
        m.put("transdetails", list);
        return enc(m);
    }

    // [number] -> balance (the caller's DMR balance), remitlimitavailable (the customer's remaining limit)
    static String spBalance(StubServer s, Map<String, String> p) {
        StubServer.User u = s.user(p);
        Map<String, Object> m = u == null ? sps("1", "Invalid API token") : sps("0", "Success");
        Customer c = customers.get(str(p, "number"));
        m.put("balance", u == null ? "0" : money(u.dmrBalance));
        m.put("remitlimitavailable", u == null || c == null ? "0" : money(c.limit));
        return enc(m);
    }

    // =====================================================================================================
    // helpers
    // =====================================================================================================

    static String mode(Map<String, String> p) {
        return str(p, "field2").length() > 0 ? str(p, "field2") : "IMPS";
    }

    static boolean rejects(String account) {
        return account.endsWith(FAILING_ACCOUNT_DIGIT);
    }

    static boolean sameBank(String ifscA, String ifscB) {
        return ifscA.length() >= 4 && ifscB.length() >= 4
                && ifscA.substring(0, 4).equalsIgnoreCase(ifscB.substring(0, 4));
    }

    /** The bank of an IFSC (by its 4-letter bank code), or null. */
    static Bank findBank(String ifsc) {
        for (Bank b : banks) {
            if (sameBank(b.ifsc, ifsc)) {
                return b;
            }
        }
        return null;
    }

    static String issueOtp(String key, String mobile) {
        String otp = String.format("%06d", random.nextInt(1000000));
        sms(mobile, "Your OTP is " + otp);
        otps.put(key, otp);
        lastOtp = otp;
        return otp;
    }

    static boolean checkOtp(String key, String otp) {
        String expected = otps.get(key);
        if (expected != null && expected.equals(otp)) {
            otps.remove(key);
            return true;
        }
        return false;
    }

    static String nextId(String prefix) {
        return prefix + (++seq);
    }

    static String utr() {
        return String.format("%012d", (random.nextLong() & Long.MAX_VALUE) % 1000000000000L);
    }
}
