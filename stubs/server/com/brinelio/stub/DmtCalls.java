/*
 * Keeps every sender, beneficiary, OTP and verified account in memory per member, and answers the
 * bank list, IFSC look-up and account holders only from the seeded lists. No bank or SMS service
 * is reached, and a payout moves nothing beyond the member's DMT balance figure.
 */
package com.brinelio.stub;

import com.brinelio.stub.StubServer.Member;
import com.brinelio.stub.StubServer.Transaction;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static com.brinelio.stub.StubServer.money;
import static com.brinelio.stub.StubServer.row;
import static com.brinelio.stub.StubServer.status;

/**
 * Money transfer (DMT): each member's senders and their beneficiaries, the bank list and the IFSC
 * look-up from the seeded banks, account verification by the seeded bank accounts, and the payouts
 * from the DMT balance. A new sender, and a beneficiary whose account was not verified first, need
 * the OTP that the server sends to the sender's mobile (there is no SMS gateway: it goes to the log).
 */
public class DmtCalls {

    /** The last OTP sent to each mobile: what the sender reads on his phone and tells the retailer. */
    public static final Map<String, String> sms = new HashMap<>();

    /** What a verification costs, taken off the DMT balance. */
    static final double VERIFY_CHARGE = 4;

    static class Sender {
        String id, mobile, name, time;
        final List<JSONObject> beneficiaries = new ArrayList<>();
    }

    /** A member's DMT desk: his senders by mobile, the OTPs waiting, the accounts he verified. */
    static class Desk {
        final Map<String, Sender> senders = new LinkedHashMap<>();
        final Map<String, String> otps = new HashMap<>();
        final Set<String> verified = new HashSet<>();
    }

    /** Keyed by the Member and filled from the seed at first use, so a reset drops them. */
    private final Map<Member, Desk> desks = new WeakHashMap<>();

    DmtCalls(StubServer server) {
        server.register("GetSenderList", form -> {
            Member m = server.member(form);
            String number = form.getOrDefault("SenderNo", "");
            JSONArray table = new JSONArray();
            for (Sender s : desk(server, m).senders.values()) {
                if (s.mobile.contains(number)) {
                    table.put(row("MemberID", Integer.parseInt(m.id), "MobileNumber", s.mobile, "SenderName", s.name,
                            "Time", s.time, "Status", true, "SenderID", Integer.parseInt(s.id)));
                }
            }
            if (table.length() == 0 && !number.isEmpty()) {
                table.put(row("OutputData", "No sender found for " + number));
            }
            return row("Table", table);
        });

        // A look-up, a registration (name, then name and OTP) or, with SenderName "DeleteAccount"
        // and the AccountID as OTP, the removal of a beneficiary.
        server.register("GetBenificiaryList", form -> {
            Member m = server.member(form);
            Desk desk = desk(server, m);
            String number = form.getOrDefault("SenderNo", "").trim();
            String name = form.getOrDefault("SenderName", "").trim();
            String otp = form.getOrDefault("OTP", "").trim();
            if (!number.matches("\\d{10}")) {
                return table(status(false, "Invalid sender mobile number " + number));
            }
            Sender s = desk.senders.get(number);
            if (s == null && name.isEmpty()) {
                return table(status(false, "Sender is not registered"));
            }
            if (s == null && (otp.isEmpty() || !otp.equals(desk.otps.get(number + "|" + name)))) {
                if (!otp.isEmpty()) {
                    return table(status(false, "Invalid OTP"));
                }
                desk.otps.put(number + "|" + name, sendOtp(server, number));
                return table(status(false, "OTP sent to sender mobile number " + number));
            }
            if (s == null) {
                desk.otps.remove(number + "|" + name);
                s = new Sender();
                s.id = server.newId();
                s.mobile = number;
                s.name = name;
                s.time = StubServer.now();
                desk.senders.put(number, s);
                return table(senderRow(false, "Sender  registered successfully", s));
            }
            if (name.equals("DeleteAccount")) {
                s.beneficiaries.removeIf(b -> String.valueOf(b.optInt("AccountID")).equals(otp));
            }
            JSONArray list = new JSONArray(s.beneficiaries);
            return row("Table", new JSONArray().put(list.length() > 0 ? senderRow(true, "Benificiary list attached", s)
                    : senderRow(false, "No Benificiary Found", s)), "Table1", list);
        });

        server.register("BankList", form -> {
            server.member(form);
            JSONArray banks = new JSONArray();
            JSONArray seeded = server.seed.getJSONArray("dmtBanks");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject b = seeded.getJSONObject(i);
                banks.put(row("BankID", b.getInt("id"), "BankName", b.getString("name"), "IfscCode", b.getString("ifsc"),
                        "Remarks", b.getString("branch"), "IsAlive", b.getBoolean("alive")));
            }
            return banks;
        });

        // GET ifscApiUrl + IFSC: the branch of a seeded bank; an unknown code is HTTP 404.
        server.register("/ifsc/", form -> {
            // Only codes in the seeded dmtBanks resolve: any other IFSC gets the 404, even a real
            // branch.
            JSONObject b = bank(server, form.get("rest"));
            if (b == null) {
                throw new StubServer.NotFound("Not Found");
            }
            return row("IFSC", b.getString("ifsc"), "BANK", b.getString("name"),
                    "BRANCH", b.getString("branch"), "ADDRESS", b.getString("address"), "CITY", b.getString("city"),
                    "DISTRICT", b.getString("district"), "STATE", b.getString("state"),
                    "IMPS", b.getBoolean("imps"), "UPI", b.getBoolean("upi"));
        });

        // A beneficiary whose account the member verified is added at once; another one waits for
        // the OTP sent to the sender.
        server.register("AddBenificiary", form -> {
            Member m = server.member(form);
            Desk desk = desk(server, m);
            Sender s = desk.senders.get(form.getOrDefault("SenderNo", ""));
            String account = form.getOrDefault("Account", "").trim();
            String ifsc = form.getOrDefault("IFSC", "").trim().toUpperCase();
            String otp = form.getOrDefault("OTP", "");
            if (s == null) {
                return table(status(false, "Sender is not registered"));
            }
            if (!account.matches("\\d{9,19}") || !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")
                    || form.getOrDefault("BenName", "").trim().isEmpty()) {
                return table(status(false, "Invalid account, IFSC or name"));
            }
            for (JSONObject b : s.beneficiaries) {
                if (b.getString("AccountNo").equals(account)) {
                    return table(status(false, "Benificiary allready added"));
                }
            }
            String key = s.mobile + "|" + account;
            if (!desk.verified.contains(account) && (otp.isEmpty() || !otp.equals(desk.otps.get(key)))) {
                if (!otp.isEmpty()) {
                    return table(status(false, "Invalid OTP"));
                }
                desk.otps.put(key, sendOtp(server, s.mobile));
                return table(status(false, "OTP sent to sender mobile number " + s.mobile));
            }
            desk.otps.remove(key);
            s.beneficiaries.add(beneficiary(server, m, s, account, ifsc, form.get("BenName").trim(),
                    desk.verified.contains(account)));
            return table(status(false, "Benificiary added successfully"));
        });

        // The bank answers with the holder's name of a seeded account.
        server.register("verify", form -> {
            Member m = server.member(form);
            String account = form.getOrDefault("account", "").trim();
            String holder = holder(server, form.get("ifsc"), account);
            if (!m.password.equals(form.get("password"))) {
                return status(false, "Invalid transaction password");
            }
            if (m.dmtBalance < VERIFY_CHARGE) {
                return status(false, "Insufficient DMT balance " + money(m.dmtBalance));
            }
            if (holder == null) {
                return status(false, "Account " + account + " not found");
            }
            m.dmtBalance -= VERIFY_CHARGE;
            String reply = "Account verified: " + holder + ", A/c " + account;
            server.record(m, "1", "VERIFY", "VERIFY", account, VERIFY_CHARGE, "Success", reply);
            Desk desk = desk(server, m);
            desk.verified.add(account);
            Sender s = desk.senders.get(form.getOrDefault("Sender", ""));
            for (int i = 0; s != null && i < s.beneficiaries.size(); i++) {
                if (s.beneficiaries.get(i).getString("AccountNo").equals(account)) {
                    s.beneficiaries.get(i).put("Verified", true).put("AccountHolder", holder);
                }
            }
            return new JSONArray().put(row("Status", "True", "OutputData", reply, "Name", holder));
        });

        // To a beneficiary of a registered sender (TransferFragment) ...
        server.register("payoutDMT", form -> {
            Member m = server.member(form);
            Sender s = desk(server, m).senders.get(form.getOrDefault("Sender", ""));
            if (s == null) {
                return status(false, "Sender is not registered");
            }
            for (JSONObject b : s.beneficiaries) {
                if (b.getString("AccountNo").equals(form.get("account"))) {
                    return pay(server, m, form, form.getOrDefault("amount", ""), b);
                }
            }
            return status(false, "Beneficiary " + form.get("account") + " not found");
        });
        // ... or straight to an account or UPI id (DmtActivity, which sends "ammount").
        server.register("payout", form -> pay(server, server.member(form), form,
                form.getOrDefault("ammount", form.getOrDefault("amount", "")), null));
    }

    /**
     * Seeded senders and their beneficiaries get fresh ids at each first use, so their SenderID
     * and AccountID values change after a reset.
     */
    private Desk desk(StubServer server, Member m) throws Exception {
        Desk desk = desks.get(m);
        if (desk == null) {
            desks.put(m, desk = new Desk());
            JSONArray seeded = server.seed.getJSONArray("dmtSenders");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject o = seeded.getJSONObject(i);
                if (o.getString("member").equals(m.id)) {
                    Sender s = new Sender();
                    s.id = server.newId();
                    s.mobile = o.getString("mobile");
                    s.name = o.getString("name");
                    s.time = StubServer.now();
                    JSONArray list = o.getJSONArray("beneficiaries");
                    for (int j = 0; j < list.length(); j++) {
                        JSONObject b = list.getJSONObject(j);
                        s.beneficiaries.add(beneficiary(server, m, s, b.getString("account"), b.getString("ifsc"),
                                b.getString("holder"), b.getBoolean("verified")));
                    }
                    desk.senders.put(s.mobile, s);
                }
            }
        }
        return desk;
    }

    private static JSONObject beneficiary(StubServer server, Member m, Sender s, String account, String ifsc,
                                          String holder, boolean verified) throws Exception {
        JSONObject bank = bank(server, ifsc);
        return row("Status", true, "AccountID", Integer.parseInt(server.newId()), "MemberID", Integer.parseInt(m.id),
                "SenderID", Integer.parseInt(s.id), "SenderMobile", s.mobile, "SenderName", s.name,
                "AccountNo", account, "IfscCode", ifsc, "BankName", bank != null ? bank.getString("name") : "",
                "AccountHolder", holder, "TransferAmount", 0.0, "TransferCount", 0, "Verified", verified);
    }

    /** Takes amount and the slab's charge off the DMT balance and records the transfer. */
    private static JSONArray pay(StubServer server, Member m, Map<String, String> form, String amountText,
                                 JSONObject beneficiary) throws Exception {
        String account = form.getOrDefault("account", "").trim();
        String holder = holder(server, form.get("ifsc"), account);
        double amount, charge;
        if (!m.password.equals(form.get("password"))) {
            return status(false, "Invalid transaction password");
        }
        try {
            // Amounts are whole rupees here: 100.50 fails Integer.parseInt, whose
            // NumberFormatException is an IllegalArgumentException, so it answers Invalid amount,
            // as does an amount that falls in no slab.
            amount = Integer.parseInt(amountText.trim());
            charge = DashboardCalls.slabCharge(server, amount);
        } catch (IllegalArgumentException e) {
            return status(false, "Invalid amount " + amountText);
        }
        if (m.dmtBalance < amount + charge) {
            return status(false, "Insufficient DMT balance " + money(m.dmtBalance) + " for " + money(amount)
                    + " and charge " + money(charge));
        }
        if (holder == null) {
            return status(false, "Account " + account + " not found");
        }
        m.dmtBalance -= amount + charge;
        // The transfer is recorded as Success at once; there is no pending or bank-side failure.
        Transaction t = server.record(m, "1", "DMT", form.get("mode"), account, amount, "Success", "");
        t.charge = charge;
        t.reply = "Rs " + money(amount) + " sent to " + holder + ", A/c " + account + " by " + form.get("mode")
                + ", Ref " + t.opTid + ", charge " + money(charge);
        if (beneficiary != null) {
            beneficiary.put("TransferAmount", beneficiary.getDouble("TransferAmount") + amount)
                    .put("TransferCount", beneficiary.getInt("TransferCount") + 1);
        }
        return status(true, t.reply);
    }

    /** The holder of a seeded account (a UPI id has no IFSC), or null. */
    private static String holder(StubServer server, String ifsc, String account) throws Exception {
        JSONArray accounts = server.seed.getJSONArray("dmtAccounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getString("account").equals(account) && (!a.has("ifsc") || a.getString("ifsc").equalsIgnoreCase(ifsc))) {
                return a.getString("name");
            }
        }
        return null;
    }

    private static JSONObject bank(StubServer server, String ifsc) throws Exception {
        JSONArray banks = server.seed.getJSONArray("dmtBanks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("ifsc").equalsIgnoreCase(String.valueOf(ifsc).trim())) {
                return banks.getJSONObject(i);
            }
        }
        return null;
    }

    private static String sendOtp(StubServer server, String mobile) {
        // The OTP is also kept in the public sms map, so a test can read it there instead of from
        // the log.
        String otp = server.newCode(4);
        sms.put(mobile, otp);
        System.out.println("stub: DMT OTP for sender " + mobile + " is " + otp);
        return otp;
    }

    private static JSONObject senderRow(boolean ok, String text, Sender s) throws Exception {
        return row("Status", ok ? "True" : "False", "OutputData", text, "SenderName", s.name, "SenderNumber", s.mobile);
    }

    /** The {"Table":[...]} answer of the sender and beneficiary calls. */
    private static JSONObject table(Object rows) throws Exception {
        return row("Table", rows instanceof JSONArray ? rows : new JSONArray().put(rows));
    }
}
