/*
 * Registers the report and request calls. Each call except FullReport goes through server.member
 * first; FullReport also accepts a MemberID whose parent chain holds the token's member. Both
 * reports walk the transactions newest first for one wallet. FullReport leaves out credits,
 * rewrites each dd/MM/yyyy stamp as yyyy-MM-dd and compares it as text with frmDate and toDate.
 * PurchaseReport lists the pending payment requests before the credits. PaymentRequest needs an
 * amount, a RefNo and a seeded BankName. DthReversal keeps one remark per DTH transaction.
 * ChangePassword needs the old password and four or more characters.
 */
package com.brinelio.stub;

import com.brinelio.stub.StubServer.Member;
import com.brinelio.stub.StubServer.Transaction;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static com.brinelio.stub.StubServer.money;
import static com.brinelio.stub.StubServer.row;
import static com.brinelio.stub.StubServer.status;

/**
 * The transaction report and the purchase (credit) report, the company's bank accounts and the
 * payment requests made to them, DTH reversal requests and the transaction password.
 */
class ReportCalls {
    /**
     * Transaction kinds read here: a credit to a member's wallet (a purchase) and a DTH recharge.
     * The transaction report lists every other kind: the recharges and transfers the member made.
     */
    static final String CREDIT = "credit", DTH = "DTH";

    /** Pending payment requests of each member; keyed by the Member, so a reset drops them. */
    private final Map<Member, List<JSONObject>> requests = new WeakHashMap<>();
    /** The reversal asked for each DTH recharge (its remark). */
    private final Map<Transaction, String> reversals = new WeakHashMap<>();

    ReportCalls(StubServer server) {
        server.register("FullReport", form -> {
            // The signed-in member's report, or that of a member anywhere under him (picked in his
            // member list or a sub-distributor's), as ViewRetailer lists them.
            Member m = server.members.get(form.get("MemberID"));
            if (!server.signedInOver(m, form)) {
                m = server.member(form);
            }
            String from = form.getOrDefault("frmDate", ""), to = form.getOrDefault("toDate", "");
            String search = form.getOrDefault("SearchString", "").trim();
            JSONArray rows = new JSONArray();
            for (int i = server.transactions.size() - 1; i >= 0; i--) {
                Transaction t = server.transactions.get(i);
                String day = t.date.substring(6, 10) + "-" + t.date.substring(3, 5) + "-" + t.date.substring(0, 2);
                if (t.memberId.equals(m.id) && t.wallet.equals(form.get("WalletID")) && !CREDIT.equals(t.kind)
                        && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)
                        && (search.isEmpty() || t.number.contains(search) || String.valueOf(t.id).equals(search))) {
                    rows.put(row("SN", rows.length() + 1, "TID", t.id, "Date", t.date, "Operator", t.operator,
                            "Subscriber", t.number, "op_tid", t.opTid, "Status", t.status, "resp_msg", t.reply,
                            "Channel", t.channel, "rBalance", money(t.balanceAfter), "recharge_amount", money(t.amount)));
                }
            }
            return rows.length() > 0 ? rows : new JSONArray().put(row("OutputData", "No Record Found"));
        });

        server.register("PurchaseReport", form -> {
            JSONArray table = new JSONArray();
            try {
                Member m = server.member(form);
                String wallet = form.get("WalletID");
                for (JSONObject r : requests.getOrDefault(m, new ArrayList<>())) {
                    if (r.getString("wallet").equals(wallet)) {
                        table.put(row("SN", table.length() + 1, "TID", r.getInt("TID"), "Date", r.getString("Date"),
                                "Mobile", m.mobile, "Amount", r.getInt("Amount"), "Status", "Pending",
                                "Message", r.getString("Message")));
                    }
                }
                for (int i = server.transactions.size() - 1; i >= 0; i--) {
                    Transaction t = server.transactions.get(i);
                    if (t.memberId.equals(m.id) && t.wallet.equals(wallet) && CREDIT.equals(t.kind)) {
                        table.put(row("SN", table.length() + 1, "TID", t.id, "Date", t.date, "Mobile", t.number,
                                "Amount", (int) Math.round(t.amount), "Status", t.status, "Message", t.reply));
                    }
                }
                if (table.length() == 0) {
                    table.put(row("OutputData", "No Record Found"));
                }
                return row("Table", table, "Table1", new JSONArray().put(row("balance", money(m.balance))));
            } catch (StubServer.Denied denied) {
                return row("Table", table.put(row("OutputData", denied.getMessage())));
            }
        });

        server.register("BankDetails", form -> {
            server.member(form);
            JSONArray banks = new JSONArray();
            JSONArray seeded = server.seed.getJSONArray("banks");
            for (int i = 0; i < seeded.length(); i++) {
                banks.put(new JSONObject(seeded.getJSONObject(i).toString()).put("Status", "True"));
            }
            return banks;
        });

        server.register("PaymentRequest", form -> {
            Member m = server.member(form);
            double amount;
            try {
                amount = Double.parseDouble(form.getOrDefault("Amount", ""));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) {
                return status(false, "Invalid Amount");
            }
            if (form.getOrDefault("RefNo", "").trim().isEmpty()) {
                return status(false, "Ref No is required");
            }
            if (!bankNames(server).contains(form.getOrDefault("Bank", ""))) {
                return status(false, "Select a company bank");
            }
            String id = server.newId();
            String message = form.get("Mode") + " to " + form.get("Bank") + ", Ref No " + form.get("RefNo");
            requests.computeIfAbsent(m, k -> new ArrayList<>()).add(0, row("TID", Integer.parseInt(id),
                    "Date", StubServer.now(), "Amount", (int) Math.round(amount), "Message", message,
                    "wallet", "Money Transfer".equals(form.get("Wallet")) ? "1" : "0"));
            return status(true, "Payment request " + id + " of Rs " + money(amount) + " received (" + message
                    + "). It is pending approval.");
        });

        server.register("DthReversal", form -> {
            Member m = server.member(form);
            String tid = form.getOrDefault("TID", "").trim();
            for (Transaction t : server.transactions) {
                if (String.valueOf(t.id).equals(tid) && t.memberId.equals(m.id)) {
                    if (!DTH.equals(t.kind)) {
                        return status(false, "TID " + tid + " is not a DTH recharge");
                    }
                    if (reversals.containsKey(t)) {
                        return status(false, "Reversal of TID " + tid + " is already requested");
                    }
                    reversals.put(t, form.getOrDefault("Remark", ""));
                    return status(true, "Reversal of TID " + tid + " (" + t.operator + " " + t.number + ", Rs "
                            + money(t.amount) + ") is requested");
                }
            }
            return status(false, "No transaction with TID " + tid);
        });

        server.register("ChangePassword", form -> {
            Member m = server.member(form);
            String next = form.getOrDefault("NewPassword", "");
            if (!m.password.equals(form.get("OldPassword"))) {
                return status(false, "Invalid old password");
            }
            if (next.length() < 4) {
                return status(false, "The new password needs 4 or more characters");
            }
            m.password = next;
            return status(true, "Transaction password changed");
        });
    }

    private static List<String> bankNames(StubServer server) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray banks = server.seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            names.add(banks.getJSONObject(i).getString("BankName"));
        }
        return names;
    }
}
