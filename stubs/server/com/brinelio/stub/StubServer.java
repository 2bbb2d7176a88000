package com.brinelio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's web service, which can't be reached here: POST to
 * /mrch.asmx/&lt;Method&gt; with form fields, a JSON answer back, as the app's callers parse it. It
 * keeps the members, their balances and their transactions in memory, seeded from stubs/seed.json,
 * so what one call changes the others see. Each area's calls live in a class of their own that
 * registers them here.
 */
public class StubServer {

    /** One web method: the form fields in, the JSON answer (an array, an object or text) out. */
    public interface Call {
        Object answer(Map<String, String> form) throws Exception;
    }

    /** Thrown when a call's uniqueToken and MemberID do not name a signed-in member. */
    public static class Denied extends Exception {
        Denied() {
            super("Invalid session, please login again");
        }
    }

    /** Thrown by a call that has nothing under the name asked for: HTTP 404 with the message. */
    public static class NotFound extends Exception {
        NotFound(String message) {
            super(message);
        }
    }

    public static class Member {
        public String id, code, mobile, name, company, type, parentId, status, email, pan, aadhar,
                address, password, token = "", otp = "";
        public double balance, dmtBalance, lockAmount;
        public boolean dmtAllow;
        /** What the device sent with its last Login or Register. */
        public Map<String, String> device = new HashMap<>();

        public boolean isDistributor() {
            return "Distributor".equalsIgnoreCase(type);
        }
    }

    public static class Transaction {
        public int id;
        public String memberId, wallet, operator, number, status, reply, opTid, channel = "App",
                date, kind;
        public double amount, charge, balanceAfter;
    }

    private final HttpServer http;
    private final Map<String, Call> calls = new HashMap<>();
    private final Random random = new Random();
    public final Map<String, Member> members = new LinkedHashMap<>();
    public final List<Transaction> transactions = new ArrayList<>();
    public JSONObject seed;
    /** The oldest app version that may sign in; an older one is sent to the store. */
    public int minVersion;
    /** The top-up orders; a test marks the ones it pays through it. */
    public final PaymentCalls payments;
    private int nextId;
    /** Requests taken and not yet answered, and when the last answer went out. */
    private final AtomicInteger open = new AtomicInteger();
    private volatile long lastAnswer;

    public StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        new LoginCalls(this);
        new DashboardCalls(this);
        new RechargeCalls(this);
        new ReportCalls(this);
        new DistributorCalls(this);
        new DmtCalls(this);
        payments = new PaymentCalls(this);
        reset();
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base that ApiUrls and the stored serverUrl point at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/mrch.asmx/";
    }

    /** No request is open, and none was answered in the last millis. */
    public boolean quietFor(long millis) {
        return open.get() == 0 && System.currentTimeMillis() - lastAnswer > millis;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** Back to the seeded state: every member, balance and record as stubs/seed.json gives them. */
    public synchronized void reset() throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "seed.json")), StandardCharsets.UTF_8));
        members.clear();
        transactions.clear();
        minVersion = seed.getInt("minVersion");
        nextId = 1000;
        JSONArray list = seed.getJSONArray("members");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Member m = new Member();
            m.id = o.getString("id");
            m.code = o.getString("code");
            m.mobile = o.getString("mobile");
            m.name = o.getString("name");
            m.company = o.getString("company");
            m.type = o.getString("type");
            m.parentId = o.getString("parent");
            m.balance = o.getDouble("balance");
            m.dmtBalance = o.getDouble("dmtBalance");
            m.dmtAllow = o.getBoolean("dmtAllow");
            m.status = o.getString("status");
            m.email = o.getString("email");
            m.password = o.getString("password");
            members.put(m.id, m);
        }
    }

    public void register(String method, Call call) {
        calls.put(method, call);
    }

    /** The call registered for a method so far, or null: a later register replaces it. */
    public Call registered(String method) {
        return calls.get(method);
    }

    // ----- helpers for the calls -----

    /** The signed-in member that the form's uniqueToken and MemberID name. */
    public Member member(Map<String, String> form) throws Denied {
        Member m = members.get(form.get("MemberID"));
        String token = form.get("uniqueToken");
        if (m == null || m.token.isEmpty() || !m.token.equals(token)) {
            throw new Denied();
        }
        return m;
    }

    /** Whether the form's uniqueToken is that of m or of a member anywhere up m's parent chain. */
    public boolean signedInOver(Member m, Map<String, String> form) {
        for (Member p = m; p != null; p = members.get(p.parentId)) {
            if (!p.token.isEmpty() && p.token.equals(form.get("uniqueToken"))) {
                return true;
            }
        }
        return false;
    }

    public Member byMobile(String mobile) {
        for (Member m : members.values()) {
            if (m.mobile.equals(mobile)) {
                return m;
            }
        }
        return null;
    }

    public String newId() {
        return String.valueOf(++nextId);
    }

    public String newCode(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    public static String money(double amount) {
        return String.format(java.util.Locale.ROOT, "%.2f", amount);
    }

    public static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.ROOT).format(new Date());
    }

    /** Records a movement of a member's wallet ("0" main, "1" DMT) with the balance after it. */
    public Transaction record(Member m, String wallet, String kind, String operator, String number,
                              double amount, String status, String reply) {
        Transaction t = new Transaction();
        t.id = transactions.size() + 1;
        t.memberId = m.id;
        t.wallet = wallet;
        t.kind = kind;
        t.operator = operator;
        t.number = number;
        t.amount = amount;
        t.status = status;
        t.reply = reply;
        t.opTid = "OP" + newCode(8);
        t.date = now();
        t.balanceAfter = "1".equals(wallet) ? m.dmtBalance : m.balance;
        transactions.add(t);
        return t;
    }

    public static JSONObject row(Object... keysAndValues) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** The plain answer most callers parse: [{"Status":..,"OutputData":..}]. */
    public static JSONArray status(boolean ok, String output) throws Exception {
        return new JSONArray().put(row("Status", ok ? "True" : "False", "OutputData", output));
    }

    // ----- HTTP -----

    private void handle(HttpExchange exchange) throws IOException {
        open.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            lastAnswer = System.currentTimeMillis();
            open.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] out;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
            form.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String path = exchange.getRequestURI().getPath();
            Call call = calls.get(path.startsWith("/mrch.asmx/") ? path.substring(11) : path);
            // A path call registered with a trailing "/" takes the rest of the path as "rest".
            for (Map.Entry<String, Call> e : calls.entrySet()) {
                if (call == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                    call = e.getValue();
                    form.put("rest", path.substring(e.getKey().length()));
                }
            }
            Object answer;
            if (call == null) {
                code = 404;
                answer = "No such method: " + path;
            } else {
                synchronized (this) {
                    try {
                        answer = call.answer(form);
                    } catch (Denied denied) {
                        answer = status(false, denied.getMessage());
                    } catch (NotFound missing) {
                        code = 404;
                        answer = missing.getMessage();
                    }
                }
            }
            if (answer instanceof String) {
                type = ((String) answer).startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
            }
            System.out.println("stub: " + path + " " + form + " -> " + answer);
            out = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
