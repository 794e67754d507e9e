// Stand-in for the recharge-portal server (https://www.rechargeportal.example, paths under /ws/...) and the
// offers host (api.offersprovider.example): a small HTTP server on 127.0.0.1 with in-memory state, seeded by
// reset(). Form-encoded POST bodies and query strings are read alike; paths are matched lower-cased.
// Every answer is computed from the request and the state; nothing is persisted. It stands in for the SMS gateway
// too: each message it would send a mobile number is written to its output ("SMS to <mobile>: <text>").
// The DMR endpoints are added by DmrRoutes.register(StubServer).
package com.alvinix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class StubServer {

    /** One endpoint: gets the request parameters, returns the response body. */
    public interface Route {
        String handle(StubServer s, Map<String, String> p) throws Exception;
    }

    public static final String V5 = "/ws/mobile/v5/";
    public static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    public static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    public static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    public static final String[] ROLES = {"Vendor", "Dealer", "MDealer", "SDealer"};

    // ---------------------------------------------------------------- model

    public static class User {
        public String id, password, name, role, parent, mobile, email, apiToken;
        public double balance, dmrBalance;
        public int num;
        public String firstName = "", lastName = "", dob = "", address = "", packageId = "";
        public String aadhaar = "", pan = "", gstin = "", aadhaarFile = "", panFile = "";
        public String regid = "", lastLogin = "", lastActivity = "";
        public boolean otpLogin;
        public String otp;
        /** balances at seeding / creation, the opening of the first report period */
        public double initialBalance, initialDmrBalance;
        /** login fields that override the ones derived from the role (e.g. "enableinstantpaydmr" -> "false") */
        public final Map<String, String> flags = new LinkedHashMap<>();
    }

    public static class Operator {
        public String code, name, smsCode, type, mnLabel, opc = "";
        public boolean enabled = true;
        public boolean showField1, showField2;
        public String field1Label = "", field1Type = "", field1Content = "", field2Label = "", field2Type = "", field2Content = "";
        public String commission = "0";
        public boolean commissionPercent = true;
        /** {min, max, commission, percent(1/0)} */
        public final List<double[]> slabs = new ArrayList<>();
    }

    public static class Recharge {
        public String reqid, tranid, optranid, mn, op, providerName, providerType, status, field1, field2;
        public double amt;
        public LocalDateTime time;
        public boolean refundRequest, refundProcessed;
        public User user;
    }

    /** A statement / history line of one wallet of one user. */
    public static class Line {
        public long id;
        public User user;
        public boolean dmr;
        public String kind, summary, status = "SUCCESS", tranid = "";
        public double debit, credit, balance;
        public LocalDateTime time;
        public Recharge recharge;
    }

    public static class PaymentRequest {
        public String prid, modeId, bankId, type, info, status = "PENDING", remark = "";
        public double amt;
        public User from;
        public String to;
        public LocalDateTime time;
    }

    public static class Notification {
        public String id, message;
        public User user;
        public LocalDateTime time;
    }

    public static class Bill {
        public String op, account, customer, dueDate;
        public double amount, paid;
        public boolean acceptPartPayment;
    }

    // ---------------------------------------------------------------- state

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> tokens = new HashMap<>();
    public final List<Operator> operators = new ArrayList<>();
    /** 4-digit mobile series -> {providercode, state} */
    public final Map<String, String[]> series = new LinkedHashMap<>();
    /** id -> payment mode name */
    public final Map<String, String> paymentModes = new LinkedHashMap<>();
    /** {id, bankname, accountname, accountnumber, branchname, ifsc} */
    public final List<String[]> banks = new ArrayList<>();
    /** id -> package name */
    public final Map<String, String> packages = new LinkedHashMap<>();
    /** site settings as the /getsettings answer (DMR provider objects included) */
    public final Map<String, Object> settings = new LinkedHashMap<>();
    /** {message, type} */
    public final List<String[]> notices = new ArrayList<>();
    /** plans per operator type: {amount, validity, description} */
    public final Map<String, List<String[]>> plans = new LinkedHashMap<>();
    public final List<Bill> bills = new ArrayList<>();
    public final List<Recharge> recharges = new ArrayList<>();
    public final List<Line> lines = new ArrayList<>();
    public final List<PaymentRequest> paymentRequests = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    /** {user, title, message} */
    public final List<String[]> feedbacks = new ArrayList<>();
    /** uploaded documents, served at their path */
    public final Map<String, byte[]> files = new HashMap<>();

    private final Map<String, Route> routes = new HashMap<>();
    private final Random random = new Random();
    private long seq;
    private HttpServer http;

    public StubServer() {
        registerCore();
        DmrRoutes.register(this);
        reset();
    }

    // ---------------------------------------------------------------- extension API

    public void route(String lowerCasePath, Route r) {
        routes.put(lowerCasePath.toLowerCase(Locale.ROOT), r);
    }

    /** The user the request's apiToken belongs to, or null. */
    public User user(Map<String, String> p) {
        String t = p.get("apiToken");
        return t == null ? null : tokens.get(t);
    }

    public User find(String id) {
        if (id == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.id.equalsIgnoreCase(id) || String.valueOf(u.num).equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** The OTP issued by the last /login of this user (null when none is pending). */
    public synchronized String otpFor(String userId) {
        User u = find(userId);
        return u == null ? null : u.otp;
    }

    /**
     * Appends a statement/history line to u's main (dmr=false) or DMR wallet. It does not move money: change
     * u.balance / u.dmrBalance first; the line keeps the wallet's balance after the move. Debits count as
     * "totalrecharge" and credits as "addoldrefund" in /todaysreport(dmr).
     */
    public void record(User u, String summary, double debit, double credit, boolean dmr) {
        line(u, dmr, debit > 0 ? "RECHARGE" : "REFUND", summary, debit, credit, null);
    }

    public String nextId() {
        return String.valueOf(++seq);
    }

    public static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    public static String now() {
        return LocalDateTime.now().format(TS);
    }

    /** {"statuscode":code,"status":message} */
    public static String st(String code, String message) {
        return json("statuscode", code, "status", message);
    }

    // ---------------------------------------------------------------- JSON

    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    /** A JSON object text from key, value, key, value... (values: String, Number, Boolean, null, Map, Collection, array). */
    public static String json(Object... kv) {
        return enc(obj(kv));
    }

    public static String enc(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (b.length() > 1) {
                    b.append(',');
                }
                b.append(enc(String.valueOf(e.getKey()))).append(':').append(enc(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (v instanceof Object[]) {
            v = Arrays.asList((Object[]) v);
        }
        if (v instanceof Collection) {
            b.append('[');
            for (Object o : (Collection<?>) v) {
                if (b.length() > 1) {
                    b.append(',');
                }
                b.append(enc(o));
            }
            return b.append(']').toString();
        }
        String s = String.valueOf(v);
        b.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.append('"').toString();
    }

    // ---------------------------------------------------------------- HTTP

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer();
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.http.createContext("/", s::serve);
            s.http.start();
            System.setProperty("alvinix.site", s.url());
            System.setProperty("alvinix.offers", s.url());
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange ex) {
        byte[] out;
        int code = 200;
        String type = "application/json; charset=utf-8";
        String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
        try {
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            parseForm(body.toString("UTF-8"), p);
            synchronized (this) {
                Route r = routes.get(path);
                if (files.containsKey(path)) {
                    out = files.get(path);
                    type = "image/jpeg";
                } else if (r == null) {
                    code = 404;
                    out = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                } else {
                    String answer = r.handle(this, p);
                    out = answer.getBytes(StandardCharsets.UTF_8);
                    if (answer.startsWith("<")) {
                        type = "text/html; charset=utf-8";
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            code = 500;
            out = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseForm(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            p.put(k, v);
        }
    }

    // ---------------------------------------------------------------- seed

    public synchronized void reset() {
        users.clear();
        tokens.clear();
        operators.clear();
        series.clear();
        paymentModes.clear();
        banks.clear();
        packages.clear();
        settings.clear();
        notices.clear();
        plans.clear();
        bills.clear();
        recharges.clear();
        lines.clear();
        paymentRequests.clear();
        notifications.clear();
        feedbacks.clear();
        files.clear();
        seq = 1000;

        addUser("sdealer1", "pass123", "SDealer", null, "Suresh", "Sharma", "9000000004", 100000, 50000);
        addUser("mdealer1", "pass123", "MDealer", "sdealer1", "Mahesh", "Mehta", "9000000003", 50000, 20000);
        addUser("dealer1", "pass123", "Dealer", "mdealer1", "Dinesh", "Desai", "9000000002", 20000, 10000);
        addUser("vendor1", "pass123", "Vendor", "dealer1", "Vikas", "Verma", "9000000001", 5000, 2000);
        addUser("apimember1", "pass123", "API Member", "sdealer1", "Anil", "Arora", "9000000005", 10000, 5000);
        addUser("otpuser1", "pass123", "Vendor", "dealer1", "Omkar", "Patil", "9000000006", 1000, 500).otpLogin = true;
        addUser("vendor2", "pass123", "Vendor", "apimember1", "Arjun", "Rao", "9000000007", 1000, 500);

        Operator o;
        op("1", "Airtel", "AT", "Prepaid", "Mobile Number", "RA");
        op("5", "Vodafone", "VF", "Prepaid", "Mobile Number", "RV");
        op("4", "Idea", "ID", "Prepaid", "Mobile Number", "RI");
        op("12", "BSNL", "BS", "Prepaid", "Mobile Number", "RT");
        op("167", "Jio", "JO", "Prepaid", "Mobile Number", "RJF");
        op("9", "Telenor", "TN", "Prepaid", "Mobile Number", "").enabled = false;
        op("2", "Airtel Postpaid", "ATP", "Postpaid", "Mobile Number", "");
        op("6", "Vodafone Postpaid", "VFP", "Postpaid", "Mobile Number", "");
        op("17", "Dish TV", "DTV", "DTH", "Customer ID", "DD");
        op("19", "Tata Sky", "TTV", "DTH", "Subscriber ID", "DT");
        op("21", "Videocon D2H", "VTV", "DTH", "Customer ID", "DV");
        op("31", "Reliance Netconnect", "RNC", "DataCard", "Data Card Number", "RN");
        op("32", "Tata Photon", "TPH", "DataCard", "Data Card Number", "");
        o = op("60", "MSEDCL Electricity", "MSE", "Electricity", "Consumer Number", "");
        o.showField1 = true;
        o.field1Label = "Billing Unit";
        o.field1Type = "dropdown";
        o.field1Content = enc(Arrays.asList(obj("name", "4637 - Pune", "value", "4637"), obj("name", "4510 - Mumbai", "value", "4510")));
        o.showField2 = true;
        o.field2Label = "Processing Cycle";
        o.field2Type = "textbox";
        o.slabs.add(new double[]{1, 2000, 5, 0});
        o.slabs.add(new double[]{2001, 100000, 0.5, 1});
        op("61", "BSES Rajdhani", "BSR", "Electricity", "CA Number", "");
        op("70", "Mahanagar Gas", "MGL", "Gas", "CA Number", "");
        o = op("80", "LIC of India", "LIC", "Insurance", "Policy Number", "");
        o.showField1 = true;
        o.field1Label = "Email";
        o.field1Type = "textbox";
        for (Operator x : operators) {
            x.commission = x.type.equals("Prepaid") || x.type.equals("DataCard") ? "2.5"
                    : x.type.equals("DTH") ? "3" : x.type.equals("Postpaid") ? "1" : "2";
            x.commissionPercent = !x.type.equals("Gas") && !x.type.equals("Insurance");
        }

        series.put("9876", new String[]{"1", "Delhi NCR"});
        series.put("9811", new String[]{"5", "Delhi NCR"});
        series.put("9820", new String[]{"5", "Mumbai"});
        series.put("9822", new String[]{"4", "Maharashtra"});
        series.put("9415", new String[]{"12", "Uttar Pradesh"});
        series.put("7000", new String[]{"167", "Madhya Pradesh"});
        series.put("8888", new String[]{"167", "Maharashtra"});
        series.put("9845", new String[]{"2", "Karnataka"}); // postpaid connections
        series.put("9825", new String[]{"6", "Gujarat"});

        paymentModes.put("1", "Cash");
        paymentModes.put("2", "NEFT");
        paymentModes.put("3", "IMPS");
        paymentModes.put("4", "Cheque");
        paymentModes.put("5", "UPI");

        banks.add(new String[]{"1", "State Bank of India", "Alvinix Recharge Pvt Ltd", "30012345678", "Pune Main", "SBIN0000454"});
        banks.add(new String[]{"2", "HDFC Bank", "Alvinix Recharge Pvt Ltd", "50200012345678", "Baner Pune", "HDFC0001234"});

        packages.put("1", "Retailer Standard");
        packages.put("2", "Distributor Standard");
        packages.put("3", "Master Distributor Standard");
        packages.put("4", "Super Distributor Standard");

        settings.put("websitename", "Alvinix Recharge");
        settings.put("supportcontact", "9000012345");
        settings.put("supportemail", "support@alvinix.example");
        settings.put("supportaddress", "12 MG Road, Pune 411001");
        settings.put("supporthrs", "10:00 AM - 7:00 PM");
        settings.put("showbackground", "false");
        settings.put("backgroundimagepath", "");
        settings.put("isusernamemobilenumber", "false");
        settings.put("checkgst", "false");
        settings.put("forcegst", "false");
        settings.put("gstfieldsreadonly", "false");
        settings.put("allowgstskip", "true");
        settings.put("spaisadmr", obj("name", "SPaisa DMR", "minamt", "100", "maxamt", "5000",
                "displaymessage", "Transfer between 100 and 5000", "validationmessage", "Amount must be between 100 and 5000"));
        settings.put("rbldmr", obj("name", "RBL DMR", "minamt", "100", "maxamt", "5000",
                "displaymessage", "Transfer between 100 and 5000", "validationmessage", "Amount must be between 100 and 5000"));
        settings.put("ipaydmr", obj("name", "InstantPay DMR", "minamt", "100", "maxamt", "5000",
                "displaymessage", "Transfer between 100 and 5000", "validationmessage", "Amount must be between 100 and 5000"));

        notices.add(new String[]{"Welcome to Alvinix Recharge.", "0"});
        notices.add(new String[]{"Support is closed on Sundays.", "1"});

        plans.put("Prepaid", Arrays.asList(new String[]{"10", "NA", "Talktime 7.47"},
                new String[]{"149", "28 Days", "1 GB/day, unlimited calls"},
                new String[]{"399", "56 Days", "1.5 GB/day, unlimited calls, 100 SMS/day"}));
        plans.put("DTH", Arrays.asList(new String[]{"153", "1 Month", "Basic pack"},
                new String[]{"299", "1 Month", "Family HD pack"},
                new String[]{"1650", "12 Months", "Annual basic pack"}));

        bill("60", "123456789012", "Ramesh Kumar", 1450.00, 10, false);
        bill("61", "150012345", "Sita Devi", 890.50, 5, true);
        bill("70", "210000123456", "Arjun Rao", 640.00, 12, false);

        DmrRoutes.reset();
    }

    public User addUser(String id, String password, String role, String parent, String first, String last,
                        String mobile, double balance, double dmrBalance) {
        User u = new User();
        u.id = id;
        u.num = users.size() + 1;
        u.password = password;
        u.role = role;
        u.parent = parent;
        u.firstName = first;
        u.lastName = last;
        u.name = (first + " " + last).trim();
        u.mobile = mobile;
        u.email = id + "@alvinix.example";
        u.dob = "1985-01-01";
        u.address = "Pune";
        u.packageId = role.equals("Vendor") ? "1" : role.equals("Dealer") ? "2" : role.equals("MDealer") ? "3" : "4";
        u.balance = u.initialBalance = balance;
        u.dmrBalance = u.initialDmrBalance = dmrBalance;
        users.put(id, u);
        return u;
    }

    private Operator op(String code, String name, String sms, String type, String mnLabel, String opc) {
        Operator o = new Operator();
        o.code = code;
        o.name = name;
        o.smsCode = sms;
        o.type = type;
        o.mnLabel = mnLabel;
        o.opc = opc;
        operators.add(o);
        return o;
    }

    private void bill(String op, String account, String customer, double amount, int dueInDays, boolean part) {
        Bill b = new Bill();
        b.op = op;
        b.account = account;
        b.customer = customer;
        b.amount = amount;
        b.dueDate = LocalDate.now().plusDays(dueInDays).format(YMD);
        b.acceptPartPayment = part;
        bills.add(b);
    }

    public Operator operator(String code) {
        for (Operator o : operators) {
            if (o.code.equals(code)) {
                return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    public static double amount(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static int intParam(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(p.get(k).trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    static int rank(String role) {
        return role.equals("API Member") ? 2 : Arrays.asList(ROLES).indexOf(role) + 1; // an API member holds retailers
    }

    /** True when u is below top in the hierarchy. */
    public boolean isDownline(User top, User u) {
        for (User x = u == null ? null : users.get(u.parent); x != null; x = users.get(x.parent)) {
            if (x == top) {
                return true;
            }
        }
        return false;
    }

    public List<User> downline(User top) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            if (isDownline(top, u)) {
                out.add(u);
            }
        }
        return out;
    }

    /** Stands in for the SMS gateway: each message the server sends a mobile number is written to the output. */
    static void sms(String mobile, String text) {
        System.out.println("SMS to " + mobile + ": " + text);
    }

    public void notify(User u, String message) {
        Notification n = new Notification();
        n.id = nextId();
        n.user = u;
        n.message = message;
        n.time = LocalDateTime.now();
        notifications.add(n);
    }

    public Line line(User u, boolean dmr, String kind, String summary, double debit, double credit, Recharge r) {
        Line l = new Line();
        l.id = ++seq;
        l.user = u;
        l.dmr = dmr;
        l.kind = kind;
        l.summary = summary;
        l.debit = debit;
        l.credit = credit;
        l.balance = dmr ? u.dmrBalance : u.balance;
        l.time = LocalDateTime.now();
        l.recharge = r;
        l.tranid = r != null ? r.tranid : String.valueOf(l.id);
        if (r != null) {
            l.status = r.status;
        }
        lines.add(l);
        u.lastActivity = now();
        return l;
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim(), DMY);
        } catch (Exception e) {
            return null;
        }
    }

    /** dt1/dt2 (dd-MM-yyyy, inclusive); a missing or unreadable date does not filter. */
    private static boolean inRange(LocalDateTime t, Map<String, String> p) {
        LocalDate d1 = date(str(p, "dt1")), d2 = date(str(p, "dt2"));
        return (d1 == null || !t.toLocalDate().isBefore(d1)) && (d2 == null || !t.toLocalDate().isAfter(d2));
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int off = Math.max(0, intParam(p, "offset", 0));
        int rows = intParam(p, "rows", 50);
        if (rows <= 0) {
            rows = 50;
        }
        return off >= all.size() ? new ArrayList<>() : all.subList(off, Math.min(all.size(), off + rows));
    }

    private List<Line> linesOf(User u, boolean dmr) {
        List<Line> out = new ArrayList<>();
        for (int i = lines.size() - 1; i >= 0; i--) {
            Line l = lines.get(i);
            if (l.user == u && l.dmr == dmr) {
                out.add(l);
            }
        }
        return out;
    }

    private List<Recharge> rechargesOf(User u) {
        List<Recharge> out = new ArrayList<>();
        for (int i = recharges.size() - 1; i >= 0; i--) {
            if (recharges.get(i).user == u) {
                out.add(recharges.get(i));
            }
        }
        return out;
    }

    private static final String BAD_TOKEN = st("FAILED", "Invalid apiToken. Please login again.");

    // ---------------------------------------------------------------- endpoints

    private void v5(String name, Route r) {
        route(V5 + name, r);
    }

    /** An endpoint that needs a logged-in user. */
    private interface UserRoute {
        String handle(User u, Map<String, String> p) throws Exception;
    }

    private void v5u(String name, UserRoute r) {
        v5(name, (s, p) -> {
            User u = user(p);
            if (u == null) {
                return BAD_TOKEN;
            }
            u.lastActivity = now();
            return r.handle(u, p);
        });
    }

    private void registerCore() {
        v5("login", (s, p) -> login(p));
        v5("loginotp", (s, p) -> loginOtp(p));
        v5("forgot", (s, p) -> {
            User u = find(str(p, "uid"));
            if (u == null) {
                return st("FAILED", "Invalid User ID");
            }
            sms(u.mobile, "Your password is " + u.password);
            return st("SUCCESS", "Your password has been sent to your registered mobile number " + u.mobile);
        });
        v5("register", (s, p) -> register(p));
        v5("getsettings", (s, p) -> enc(settings));
        v5u("change", (u, p) -> {
            if (!u.password.equals(str(p, "oldpassword"))) {
                return st("FAILED", "Old password is incorrect");
            }
            if (str(p, "newpassword").isEmpty()) {
                return st("FAILED", "New password is required");
            }
            u.password = str(p, "newpassword");
            return st("SUCCESS", "Password changed successfully");
        });
        v5u("operators", (u, p) -> operatorsJson());
        v5u("getoperator", (u, p) -> {
            String mn = str(p, "mn").replaceAll("[^0-9]", "");
            if (mn.length() > 10) {
                mn = mn.substring(mn.length() - 10);
            }
            String key = mn.length() >= 4 ? mn.substring(0, 4) : mn;
            String[] sr = series.get(key);
            Operator o = sr == null ? null : operator(sr[0]);
            return json("code", key, "provider", o == null ? "" : o.name, "state", sr == null ? "" : sr[1],
                    "opid", o == null ? "null" : o.code);
        });
        route(V5 + "recharge", (s, p) -> recharge(p));
        v5u("transactions", (u, p) -> transactions(u, p, false));
        v5u("transactionsdmr", (u, p) -> transactions(u, p, true));
        v5u("transearch", this::tranSearch);
        v5u("complaint", this::complaint);
        v5u("commission", (u, p) -> commission());
        v5u("banks", (u, p) -> {
            List<Object> out = new ArrayList<>();
            for (String[] b : banks) {
                out.add(obj("id", b[0], "bankname", b[1], "accountname", b[2], "accountnumber", b[3], "branchname", b[4], "ifsc", b[5]));
            }
            return enc(out);
        });
        v5u("feedback", (u, p) -> {
            if (str(p, "message").isEmpty()) {
                return st("FAILED", "Message is required");
            }
            feedbacks.add(new String[]{u.id, str(p, "title"), str(p, "message")});
            return st("SUCCESS", "Thank you for your feedback");
        });
        v5u("createuser", this::createUser);
        v5u("packages", (u, p) -> {
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, String> e : packages.entrySet()) {
                out.add(obj("id", e.getKey(), "name", e.getValue()));
            }
            return enc(out);
        });
        v5u("paymentmodes", (u, p) -> {
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, String> e : paymentModes.entrySet()) {
                out.add(obj("id", e.getKey(), "paymentmode", e.getValue()));
            }
            return enc(out);
        });
        v5u("addbalance", (u, p) -> moveBalance(u, p, false));
        v5u("reversebalance", (u, p) -> moveBalance(u, p, true));
        v5u("users", (u, p) -> {
            List<Object> out = new ArrayList<>();
            for (User d : downline(u)) {
                if (d.role.equalsIgnoreCase(str(p, "role"))) {
                    out.add(obj("username", d.id, "name", d.name, "balance", money(d.balance), "dmrbalance", money(d.dmrBalance),
                            "userid", String.valueOf(d.num)));
                }
            }
            return enc(out);
        });
        v5u("searchuser", (u, p) -> {
            String in = str(p, "input").toLowerCase(Locale.ROOT);
            List<Object> out = new ArrayList<>();
            for (User d : downline(u)) {
                if (!in.isEmpty() && (d.id.toLowerCase(Locale.ROOT).contains(in) || d.name.toLowerCase(Locale.ROOT).contains(in)
                        || d.mobile.contains(in))) {
                    out.add(obj("username", d.id, "name", d.name, "balance", money(d.balance), "userid", String.valueOf(d.num)));
                }
            }
            return enc(out);
        });
        v5u("paymentrequest", this::paymentRequest);
        v5u("mypaymentrequests", (u, p) -> {
            List<Object> out = new ArrayList<>();
            for (int i = paymentRequests.size() - 1; i >= 0; i--) {
                PaymentRequest r = paymentRequests.get(i);
                if (r.from == u) {
                    out.add(obj("prid", r.prid, "amt", money(r.amt), "paymentmode", paymentModes.get(r.modeId), "paymentmodeid", r.modeId,
                            "paymentinfo", r.info, "timestamp", r.time.format(TS), "type", r.type, "status", r.status));
                }
            }
            return enc(out);
        });
        v5u("paymentrequestdelete", (u, p) -> {
            PaymentRequest r = paymentRequest(str(p, "prid"));
            if (r == null || r.from != u) {
                return st("FAILED", "Payment request not found");
            }
            if (!r.status.equals("PENDING")) {
                return st("FAILED", "Only a pending request can be deleted");
            }
            paymentRequests.remove(r);
            return st("SUCCESS", "Payment request deleted");
        });
        v5u("paymentrequests", (u, p) -> {
            List<Object> out = new ArrayList<>();
            for (int i = paymentRequests.size() - 1; i >= 0; i--) {
                PaymentRequest r = paymentRequests.get(i);
                if (u.id.equals(r.to) && r.status.equals("PENDING")) {
                    String[] b = bank(r.bankId);
                    out.add(obj("prid", r.prid, "username", r.from.id, "name", r.from.name, "paymentmode", paymentModes.get(r.modeId),
                            "paymentmodeid", r.modeId, "timestamp", r.time.format(TS), "type", r.type, "amt", money(r.amt),
                            "bankid", r.bankId, "bank", b == null ? "" : b[1], "accountnumber", b == null ? "" : b[3]));
                }
            }
            return enc(out);
        });
        v5u("updatepaymentrequeststatus", this::updatePaymentRequest);
        v5u("updateprofile", this::updateProfile);
        v5u("getdownlineusers", (u, p) -> {
            List<Object> out = new ArrayList<>();
            for (User d : downline(u)) {
                out.add(obj("username", d.id, "name", d.name));
            }
            return enc(out);
        });
        v5u("getdownlinetransactions", (u, p) -> {
            String name = str(p, "username");
            List<Object> out = new ArrayList<>();
            for (int i = recharges.size() - 1; i >= 0; i--) {
                Recharge r = recharges.get(i);
                if (isDownline(u, r.user) && (name.isEmpty() || r.user.id.equalsIgnoreCase(name)) && inRange(r.time, p)) {
                    out.add(obj("username", r.user.id, "uname", r.user.name, "amountcharged", money(r.amt), "mn", r.mn,
                            "amt", money(r.amt), "status", r.status, "providername", r.providerName, "providertype", r.providerType,
                            "optranid", r.optranid, "timestamp", r.time.format(TS), "reqid", r.reqid, "tranid", r.tranid));
                }
            }
            return enc(page(out, p));
        });
        v5u("mystatementnew", (u, p) -> statement(u, p, false));
        v5u("mystatementnewdmr", (u, p) -> statement(u, p, true));
        v5u("notifications", (u, p) -> {
            List<Object> out = new ArrayList<>();
            for (int i = notifications.size() - 1; i >= 0; i--) {
                Notification n = notifications.get(i);
                if (n.user == u) {
                    out.add(obj("id", n.id, "message", n.message, "timestamp", n.time.format(TS)));
                }
            }
            return enc(out);
        });
        v5u("clearnotifications", (u, p) -> {
            String id = str(p, "id");
            boolean removed = notifications.removeIf(n -> n.user == u && (id.isEmpty() || n.id.equals(id)));
            return removed || id.isEmpty() ? st("SUCCESS", "Notifications cleared") : st("FAILED", "Notification not found");
        });
        v5u("todaysreport", (u, p) -> report(u, p, false));
        v5u("todaysreportdmr", (u, p) -> report(u, p, true));
        route("/ws/viewbill", (s, p) -> viewBill(p));
        route("/ws/appofferscheck.asp", (s, p) -> tokens.containsKey(str(p, "ApiToken")) ? offers(p) : BAD_TOKEN);
        route("/ws/appdthgetcust.asp", (s, p) -> tokens.containsKey(str(p, "ApiToken")) ? dthCustomer(p) : BAD_TOKEN);
    }

    // ---- login

    private Map<String, Object> loginFields(User u) {
        boolean vendor = u.role.equals("Vendor");
        int rank = rank(u.role);
        List<Recharge> mine = rechargesOf(u);
        Recharge last = mine.isEmpty() ? null : mine.get(0);
        List<Object> ns = new ArrayList<>();
        for (String[] n : notices) {
            ns.add(obj("message", n[0], "type", n[1]));
        }
        Map<String, Object> m = obj(
                "balance", money(u.balance), "dmrbalance", money(u.dmrBalance),
                "lastlogin", u.lastLogin, "lastactivity", u.lastActivity, "email", u.email,
                "showad", "false", "addunitid", "",
                "enablemobile", "true", "enabledth", "true", "enabledatacard", "true", "enablepostpaid", "true",
                "enableelectricity", "true", "enablegas", "true", "enableinsurance", "true",
                "enablemoneytransferimps", "true", "enabledthconnection", "false", "enablebusbooking", "false",
                "firstname", u.firstName, "lastname", u.lastName, "dob", u.dob, "role", u.role,
                "allowaddbalance", String.valueOf(!vendor), "allowreversebalance", String.valueOf(!vendor),
                "allowrequestpayment", "true", "allowupdatepaymentrequests", String.valueOf(!vendor),
                "otpstatus", "false", "apiToken", "",
                "showbackground", settings.get("showbackground"), "backgroundimagepath", settings.get("backgroundimagepath"),
                "enableclareimps", "false", "separatedmrbalance", "true", "iconpath", "/images/operators/",
                "enablemembers", String.valueOf(!vendor),
                "aadhaarnumber", u.aadhaar, "pancard", u.pan, "gstin", u.gstin,
                "isaadharverified", "false", "ispancardverified", "false", "isgstinverified", "false",
                "aadhaarfilepath", u.aadhaarFile, "pancardfilepath", u.panFile,
                "validateaadharandpan", "false", "showcustomermobileinelectricity", "true",
                "enabletranservedmr", "true",
                "downlinemasterdistpackage", "", "downlinedistributorpackage", "", "downlineretailerpackage", "",
                "enableekoimps", "false",
                "allowcreatevendor", String.valueOf(rank > 1), "allowcreatedealer", String.valueOf(rank > 2),
                "allowcreatemdealer", String.valueOf(rank > 3), "allowcreatesdealer", "false",
                "enableinstantpaydmr", "true",
                "notices", ns,
                "lastrecharge", last == null ? null : obj("providername", last.providerName, "mn", last.mn,
                        "amt", money(last.amt), "timestamp", last.time.format(TS), "status", last.status));
        m.putAll(u.flags);
        return m;
    }

    /** The user whose uid and pwd the request carries, or null. */
    private User credentials(Map<String, String> p) {
        User u = find(str(p, "uid"));
        return u != null && u.password.equals(p.get("pwd")) ? u : null;
    }

    private String login(Map<String, String> p) {
        User u = credentials(p);
        if (u == null) {
            return st("FAILED", "Invalid User ID or Password");
        }
        if (p.containsKey("regid")) {
            u.regid = str(p, "regid");
        }
        Map<String, Object> m = obj("statuscode", "SUCCESS", "status", "Login Successful");
        if (u.otpLogin) {
            u.otp = String.format("%06d", random.nextInt(1000000));
            sms(u.mobile, "Your login OTP is " + u.otp);
            m.put("statuscode", "LOGINOTP");
            m.put("status", "OTP sent to your registered mobile number");
            m.putAll(loginFields(u));
            m.put("otpstatus", "true");
            m.remove("apiToken");
        } else {
            m.putAll(loginFields(u));
            m.put("apiToken", issueToken(u));
        }
        return enc(m);
    }

    private String issueToken(User u) {
        u.apiToken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.apiToken, u);
        u.lastLogin = u.lastActivity.isEmpty() ? now() : u.lastActivity;
        u.lastActivity = now();
        return u.apiToken;
    }

    private String loginOtp(Map<String, String> p) {
        User u = credentials(p);
        if (u == null) {
            return st("FAILED", "Invalid User ID or Password");
        }
        if (u.otp == null || !u.otp.equals(str(p, "otp"))) {
            return st("FAILED", "Invalid OTP");
        }
        u.otp = null;
        return json("statuscode", "SUCCESS", "status", "Login Successful", "apiToken", issueToken(u));
    }

    private String register(Map<String, String> p) {
        String mobile = str(p, "mobile"), name = str(p, "name"), email = str(p, "email");
        if (!mobile.matches("[0-9]{10}") || name.isEmpty()) {
            return st("FAILED", "Valid mobile number and name are required");
        }
        for (User x : users.values()) {
            if (x.id.equals(mobile) || x.mobile.equals(mobile)) {
                return st("FAILED", "Mobile number already registered");
            }
        }
        newUser(mobile, "Vendor", null, name, mobile, email);
        return st("SUCCESS", "Registration successful. Login details have been sent to " + mobile);
    }

    /** A user made by /register or /createuser: a new password, empty wallets. */
    private User newUser(String id, String role, String parent, String name, String mobile, String email) {
        String[] parts = name.split(" ", 2);
        User u = addUser(id, "pw" + (users.size() + 1), role, parent, parts[0], parts.length > 1 ? parts[1] : "", mobile, 0, 0);
        if (!email.isEmpty()) {
            u.email = email;
        }
        sms(mobile, "Welcome " + name + ". Username " + u.id + ", password " + u.password);
        return u;
    }

    // ---- operators / recharge

    private String operatorsJson() {
        List<Object> out = new ArrayList<>();
        for (Operator o : operators) {
            out.add(obj("providercode", o.code, "providername", o.name, "providersmscode", o.smsCode,
                    "isenabled", String.valueOf(o.enabled), "providertype", o.type, "mnlabel", o.mnLabel,
                    "showfield1", String.valueOf(o.showField1), "field1label", o.field1Label, "field1type", o.field1Type,
                    "field1content", o.field1Content,
                    "showfield2", String.valueOf(o.showField2), "field2label", o.field2Label, "field2type", o.field2Type,
                    "field2content", o.field2Content));
        }
        return enc(out);
    }

    static String rr(String reqid, String status, String remark, String balance, String mn, String field1, String ec) {
        return json("reqid", reqid, "status", status, "remark", remark, "balance", balance, "mn", mn, "field1", field1, "ec", ec);
    }

    /** /recharge: an operator recharge or bill payment; the DMR ops (89, 504, ...) are answered by DmrRoutes.recharge. */
    public String recharge(Map<String, String> p) throws Exception {
        String op = str(p, "op"), mn = str(p, "mn"), f1 = str(p, "field1"), f2 = str(p, "field2");
        String reqid = str(p, "reqid");
        User u = user(p);
        if (u == null) {
            return rr(reqid, "FAILED", "Invalid apiToken. Please login again.", "0.00", mn, f1, "1002");
        }
        u.lastActivity = now();
        String transfer = DmrRoutes.recharge(this, u, p);
        if (transfer != null) {
            return transfer;
        }
        Operator o = operator(op);
        double amt = amount(str(p, "amt"));
        if (o == null) {
            return rr(reqid, "FAILED", "Invalid operator", money(u.balance), mn, f1, "1013");
        }
        if (!o.enabled) {
            return rr(reqid, "FAILED", o.name + " is down, please try later", money(u.balance), mn, f1, "1013");
        }
        if (mn.isEmpty()) {
            return rr(reqid, "FAILED", "Invalid number", money(u.balance), mn, f1, "1005");
        }
        if (!(amt > 0)) {
            return rr(reqid, "FAILED", "Invalid amount", money(u.balance), mn, f1, "1006");
        }
        if (u.balance < amt) {
            return rr(reqid, "FAILED", "Insufficient balance. Available balance " + money(u.balance), money(u.balance), mn, f1, "1015");
        }
        Bill bill = null;
        if (o.type.equals("Electricity") || o.type.equals("Gas")) {
            String account = mn.contains("|") ? mn.substring(0, mn.indexOf('|')) : mn;
            bill = bill(o.code, account);
            if (bill != null && !bill.acceptPartPayment && bill.paid < bill.amount && amt < bill.amount - bill.paid) {
                return rr(reqid, "FAILED", "Part payment not accepted. Bill amount " + money(bill.amount - bill.paid), money(u.balance), mn, f1, "1006");
            }
        }
        u.balance -= amt;
        Recharge r = new Recharge();
        r.tranid = nextId();
        r.reqid = reqid.isEmpty() ? "RQ" + r.tranid : reqid;
        r.optranid = "OP" + (100000000 + random.nextInt(900000000));
        r.mn = mn;
        r.op = o.code;
        r.providerName = o.name;
        r.providerType = o.type;
        r.status = "SUCCESS";
        r.field1 = f1;
        r.field2 = f2;
        r.amt = amt;
        r.time = LocalDateTime.now();
        r.user = u;
        recharges.add(r);
        if (bill != null) {
            bill.paid += amt;
        }
        line(u, false, "RECHARGE", o.name + " " + o.type + " " + mn + " Rs " + money(amt), amt, 0, r);
        return rr(r.reqid, r.status, o.type + " of Rs " + money(amt) + " to " + mn + " is successful. Operator Ref " + r.optranid,
                money(u.balance), mn, f1, "1000");
    }

    private Bill bill(String op, String account) {
        for (Bill b : bills) {
            if (b.op.equals(op) && b.account.equals(account)) {
                return b;
            }
        }
        return null;
    }

    private String viewBill(Map<String, String> p) {
        if (user(p) == null) {
            return BAD_TOKEN;
        }
        Operator o = operator(str(p, "op"));
        String account = str(p, "mn");
        Bill b = bill(str(p, "op"), account);
        if (o == null || b == null) {
            return st("FAILED", "No bill found for " + account);
        }
        double due = Math.max(0, b.amount - b.paid);
        return json("statuscode", "SUCCESS", "status", due > 0 ? "Bill fetched successfully" : "No dues",
                "customername", b.customer, "billamount", money(due),
                "billsummary", b.customer + " - " + o.name + (due > 0 ? " - due Rs " + money(due) : " - paid Rs " + money(b.paid)),
                "duedate", b.dueDate, "maxbillamount", money(due),
                "acceptpayment", String.valueOf(due > 0), "acceptpartpayment", String.valueOf(b.acceptPartPayment));
    }

    private Operator byOpc(String opc) {
        for (Operator o : operators) {
            if (!o.opc.isEmpty() && o.opc.equalsIgnoreCase(opc)) {
                return o;
            }
        }
        return null;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String offers(Map<String, String> p) {
        String mn = str(p, "RechMob");
        Operator o = byOpc(str(p, "OPC"));
        StringBuilder b = new StringBuilder("<html><body>");
        if (o == null || !plans.containsKey(o.type)) {
            return b.append("<p>No offers found for ").append(html(mn)).append("</p></body></html>").toString();
        }
        b.append("<h3>").append(html(o.name)).append(" offers for ").append(html(mn)).append("</h3>");
        b.append("<table><tr><th>Amount</th><th>Validity</th><th>Description</th></tr>");
        for (String[] pl : plans.get(o.type)) {
            b.append("<tr><td>").append(pl[0]).append("</td><td>").append(html(pl[1])).append("</td><td>").append(html(pl[2])).append("</td></tr>");
        }
        return b.append("</table></body></html>").toString();
    }

    private String dthCustomer(Map<String, String> p) {
        String mn = str(p, "RechMob");
        Operator o = byOpc(str(p, "OPC"));
        if (o == null || !o.type.equals("DTH")) {
            return "<html><body><p>No customer found for " + html(mn) + "</p></body></html>";
        }
        double total = 0;
        String last = "None";
        for (Recharge r : recharges) {
            if (r.op.equals(o.code) && r.mn.equals(mn)) {
                total += r.amt;
                last = "Rs " + money(r.amt) + " on " + r.time.format(TS);
            }
        }
        return "<html><body><h3>" + html(o.name) + " customer " + html(mn) + "</h3><table>"
                + "<tr><td>Customer ID</td><td>" + html(mn) + "</td></tr>"
                + "<tr><td>Recharged</td><td>Rs " + money(total) + "</td></tr>"
                + "<tr><td>Last Recharge</td><td>" + html(last) + "</td></tr>"
                + "<tr><td>Monthly Pack</td><td>Rs " + plans.get("DTH").get(0)[0] + "</td></tr>"
                + "</table></body></html>";
    }

    // ---- reports

    private String transactions(User u, Map<String, String> p, boolean dmr) {
        String mn = str(p, "mn"), status = str(p, "status");
        List<Object> out = new ArrayList<>();
        for (Line l : linesOf(u, dmr)) {
            if (!inRange(l.time, p) || (!status.isEmpty() && !status.equalsIgnoreCase(l.status))
                    || (!mn.isEmpty() && !(l.recharge != null ? l.recharge.mn.contains(mn) : l.summary.contains(mn)))) {
                continue;
            }
            out.add(obj("summary", l.summary, "deduction", money(l.credit - l.debit), "balance", money(l.balance),
                    "status", l.status, "timestamp", l.time.format(TS),
                    "isrefundrequest", String.valueOf(l.recharge != null && l.recharge.refundRequest),
                    "isrefundprocessed", String.valueOf(l.recharge != null && l.recharge.refundProcessed),
                    "tranid", l.tranid));
        }
        return enc(page(out, p));
    }

    private String tranSearch(User u, Map<String, String> p) {
        String key = str(p, "mn");
        List<Object> out = new ArrayList<>();
        for (Recharge r : rechargesOf(u)) {
            if (key.isEmpty() || !(r.mn.contains(key) || r.reqid.equalsIgnoreCase(key) || r.tranid.equals(key)
                    || r.optranid.equalsIgnoreCase(key))) {
                continue;
            }
            out.add(obj("providername", r.providerName, "mn", r.mn, "amt", money(r.amt), "optranid", r.optranid, "status", r.status,
                    "timestamp", r.time.format(TS), "isrefundrequest", String.valueOf(r.refundRequest),
                    "isrefundprocessed", String.valueOf(r.refundProcessed), "reqid", r.reqid, "tranid", r.tranid));
        }
        return enc(out);
    }

    private String complaint(User u, Map<String, String> p) {
        String id = str(p, "reqid");
        for (Recharge r : rechargesOf(u)) {
            if (r.tranid.equals(id) || r.reqid.equals(id)) {
                if (r.refundRequest) {
                    return st("FAILED", "Complaint already registered for transaction " + r.tranid);
                }
                r.refundRequest = true;
                return st("SUCCESS", "Complaint registered for transaction " + r.tranid);
            }
        }
        return st("FAILED", "Transaction not found");
    }

    private String statement(User u, Map<String, String> p, boolean dmr) {
        List<Object> out = new ArrayList<>();
        for (Line l : linesOf(u, dmr)) {
            if (inRange(l.time, p)) {
                out.add(obj("id", String.valueOf(l.id), "credit", money(l.credit), "debit", money(l.debit),
                        "balance", money(l.balance), "summary", l.summary, "timestamp", l.time.format(TS)));
            }
        }
        return enc(page(out, p));
    }

    private String report(User u, Map<String, String> p, boolean dmr) {
        LocalDate d1 = date(str(p, "dt1")), d2 = date(str(p, "dt2"));
        if (d1 == null) {
            d1 = LocalDate.now();
        }
        if (d2 == null) {
            d2 = LocalDate.now();
        }
        double opening = dmr ? u.initialDmrBalance : u.initialBalance;
        double closing = Double.NaN;
        double add = 0, transfer = 0, refund = 0, commission = 0, surcharge = 0, recharge = 0;
        for (Line l : lines) {
            if (l.user != u || l.dmr != dmr) {
                continue;
            }
            LocalDate d = l.time.toLocalDate();
            if (d.isBefore(d1)) {
                opening = l.balance;
            } else if (!d.isAfter(d2)) {
                closing = l.balance;
                switch (l.kind) {
                    case "ADD": case "REVERSE_IN": add += l.credit; break;
                    case "TRANSFER": case "REVERSE_OUT": transfer += l.debit; break;
                    case "COMMISSION": commission += l.credit; break;
                    case "SURCHARGE": surcharge += l.debit; break;
                    case "RECHARGE": recharge += l.debit; refund += l.credit; break;
                    default: refund += l.credit; recharge += l.debit;
                }
            }
        }
        if (Double.isNaN(closing)) {
            closing = opening;
        }
        double expected = opening + add - transfer + refund + commission - surcharge - recharge;
        return json("user", u.id, "Rolename", u.role, "openingbal", money(opening), "addbalance", money(add),
                "baltransfer", money(transfer), "addoldrefund", money(refund), "commission", money(commission),
                "surcharge", money(surcharge), "totalrecharge", money(recharge), "closingbalance", money(closing),
                "expectedclosing", money(expected), "diff", money(closing - expected));
    }

    private String commission() {
        Map<String, List<Operator>> groups = new LinkedHashMap<>();
        for (Operator o : operators) {
            groups.computeIfAbsent(o.type, k -> new ArrayList<>()).add(o);
        }
        Map<String, String> icons = new HashMap<>();
        icons.put("Prepaid", "\uf10b");
        icons.put("Postpaid", "\uf095");
        icons.put("DTH", "\uf26c");
        icons.put("DataCard", "\uf1eb");
        icons.put("Electricity", "\uf0e7");
        icons.put("Gas", "\uf06d");
        icons.put("Insurance", "\uf0f1");
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Operator>> g : groups.entrySet()) {
            List<Object> data = new ArrayList<>();
            for (Operator o : g.getValue()) {
                Map<String, Object> d = obj("providername", o.name, "providercode", Integer.parseInt(o.code),
                        "ispercent", o.commissionPercent, "commission", o.commission, "isslab", !o.slabs.isEmpty(),
                        "slabcount", o.slabs.size());
                if (!o.slabs.isEmpty()) {
                    List<Object> slabs = new ArrayList<>();
                    for (double[] s : o.slabs) {
                        slabs.add(obj("min", (int) s[0], "max", (int) s[1], "ispercent", s[3] == 1, "commission", String.valueOf(s[2])));
                    }
                    d.put("slab", slabs);
                }
                data.add(d);
            }
            out.add(obj("providertype", g.getKey(), "icon", icons.getOrDefault(g.getKey(), "\uf0d6"),
                    "providerscount", g.getValue().size(), "data", data));
        }
        return enc(out);
    }

    // ---- users and balances

    private String createUser(User u, Map<String, String> p) {
        String role = str(p, "role"), mobile = str(p, "mobile"), name = str(p, "name"), username = str(p, "username");
        int r = rank(role);
        if (r == 0 || r >= rank(u.role) || !"true".equals(loginFields(u).get("allowcreate" + role.toLowerCase(Locale.ROOT)))) {
            return st("FAILED", "You are not allowed to create a " + role);
        }
        if (name.isEmpty() || !mobile.matches("[0-9]{10}")) {
            return st("FAILED", "Name and a 10 digit mobile number are required");
        }
        if (!packages.containsKey(str(p, "packageid"))) {
            return st("FAILED", "Invalid package");
        }
        String id = username.isEmpty() ? mobile : username;
        if (find(id) != null) {
            return st("FAILED", "Username " + id + " already exists");
        }
        User n = newUser(id, role, u.id, name, mobile, str(p, "email"));
        n.packageId = str(p, "packageid");
        n.address = str(p, "address");
        notify(u, role + " " + n.name + " created. Username " + n.id + ", password " + n.password);
        return st("SUCCESS", role + " created successfully. Username: " + n.id);
    }

    private String moveBalance(User u, Map<String, String> p, boolean reverse) {
        User t = find(str(p, "uid"));
        double amt = amount(str(p, "amt"));
        boolean dmr = "dmr".equalsIgnoreCase(str(p, "type"));
        String wallet = dmr ? "DMR" : "main";
        if (t == null || !isDownline(u, t)) {
            return st("FAILED", "User not found in your downline");
        }
        if (!(amt > 0)) {
            return st("FAILED", "Invalid amount");
        }
        String mode = paymentModes.getOrDefault(str(p, "paymentmodeid"), "Cash");
        User payer = reverse ? t : u, payee = reverse ? u : t;
        double held = dmr ? payer.dmrBalance : payer.balance;
        if (held < amt) {
            return st("FAILED", "Insufficient " + wallet + " balance of " + payer.id + ". Available " + money(held));
        }
        if (dmr) {
            payer.dmrBalance -= amt;
            payee.dmrBalance += amt;
        } else {
            payer.balance -= amt;
            payee.balance += amt;
        }
        String info = str(p, "paymentinfo");
        String extra = (info.isEmpty() ? "" : " (" + info + ")") + (str(p, "adminremark").isEmpty() ? "" : " " + str(p, "adminremark"));
        if (reverse) {
            line(t, dmr, "REVERSE_OUT", "Balance reversed by " + u.id + extra, amt, 0, null);
            line(u, dmr, "REVERSE_IN", "Balance reversed from " + t.id + extra, 0, amt, null);
            notify(t, "Rs " + money(amt) + " debited from your " + wallet + " wallet by " + u.id);
            return st("SUCCESS", "Rs " + money(amt) + " reversed from " + t.id);
        }
        line(u, dmr, "TRANSFER", "Balance transferred to " + t.id + " by " + mode + extra, amt, 0, null);
        line(t, dmr, "ADD", "Balance received from " + u.id + " by " + mode + extra, 0, amt, null);
        notify(t, "Rs " + money(amt) + " credited to your " + wallet + " wallet by " + u.id);
        return st("SUCCESS", "Rs " + money(amt) + " transferred to " + t.id);
    }

    // ---- payment requests

    private PaymentRequest paymentRequest(String prid) {
        for (PaymentRequest r : paymentRequests) {
            if (r.prid.equals(prid)) {
                return r;
            }
        }
        return null;
    }

    private String[] bank(String id) {
        for (String[] b : banks) {
            if (b[0].equals(id)) {
                return b;
            }
        }
        return null;
    }

    private String paymentRequest(User u, Map<String, String> p) {
        double amt = amount(str(p, "amt"));
        String mode = str(p, "paymentmodeid"), bankId = str(p, "bankid"), type = str(p, "type");
        User parent = users.get(u.parent);
        if (parent == null) {
            return st("FAILED", "No upline to send the request to");
        }
        if (!(amt > 0)) {
            return st("FAILED", "Invalid amount");
        }
        if (!paymentModes.containsKey(mode)) {
            return st("FAILED", "Invalid payment mode");
        }
        if (!bankId.isEmpty() && bank(bankId) == null) {
            return st("FAILED", "Invalid bank");
        }
        PaymentRequest r = new PaymentRequest();
        r.prid = nextId();
        r.from = u;
        r.to = parent.id;
        r.amt = amt;
        r.modeId = mode;
        r.bankId = bankId;
        r.type = type.isEmpty() ? "main" : type;
        r.info = str(p, "paymentinfo");
        r.time = LocalDateTime.now();
        paymentRequests.add(r);
        notify(parent, "Payment request of Rs " + money(amt) + " (" + r.type + ") received from " + u.id);
        return st("SUCCESS", "Payment request of Rs " + money(amt) + " sent");
    }

    /**
     * status 1 accepts, 2 rejects. Accepting moves no money: the app credits the requester with /addbalance
     * just before (RequestsAdapter: addbalance, then updatepaymentrequeststatus on CRDR).
     */
    private String updatePaymentRequest(User u, Map<String, String> p) {
        PaymentRequest r = paymentRequest(str(p, "prid"));
        String status = str(p, "status");
        if (r == null || !u.id.equals(r.to)) {
            return st("FAILED", "Payment request not found");
        }
        if (!r.status.equals("PENDING")) {
            return st("FAILED", "Payment request already " + r.status.toLowerCase(Locale.ROOT));
        }
        r.remark = str(p, "adminremark");
        if (status.equals("1")) {
            r.status = "ACCEPTED";
        } else if (status.equals("2")) {
            r.status = "REJECTED";
        } else {
            return st("FAILED", "Invalid status");
        }
        notify(r.from, "Your payment request of Rs " + money(r.amt) + " was " + r.status.toLowerCase(Locale.ROOT) + " by " + u.id
                + (r.remark.isEmpty() ? "" : ": " + r.remark));
        return st("SUCCESS", "Payment request " + r.status.toLowerCase(Locale.ROOT));
    }

    // ---- profile

    private String updateProfile(User u, Map<String, String> p) {
        String fname = str(p, "fname"), email = str(p, "email");
        if (fname.isEmpty()) {
            return st("FAILED", "First name is required");
        }
        if (!email.isEmpty() && !email.contains("@")) {
            return st("FAILED", "Invalid email");
        }
        u.firstName = fname;
        u.lastName = str(p, "lname");
        u.name = (u.firstName + " " + u.lastName).trim();
        if (!email.isEmpty()) {
            u.email = email;
        }
        if (p.containsKey("dob")) {
            u.dob = str(p, "dob");
        }
        if (p.containsKey("aadhaarnumber")) {
            u.aadhaar = str(p, "aadhaarnumber");
        }
        if (p.containsKey("pancard")) {
            u.pan = str(p, "pancard");
        }
        if (p.containsKey("gstin")) {
            u.gstin = str(p, "gstin");
        }
        u.aadhaarFile = upload(u, "aadhaar", str(p, "aadhaarcopy"), u.aadhaarFile);
        u.panFile = upload(u, "pancard", str(p, "pancopy"), u.panFile);
        return st("SUCCESS", "Profile updated successfully");
    }

    private String upload(User u, String kind, String base64, String old) {
        if (base64.isEmpty()) {
            return old;
        }
        String path = "/uploads/kyc/" + u.id.toLowerCase(Locale.ROOT) + "_" + kind + "_" + nextId() + ".jpg";
        files.put(path, Base64.getMimeDecoder().decode(base64));
        return path;
    }
}
