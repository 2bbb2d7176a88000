/*
 * Registers the recharge calls, which read operators, plans, offers and subscribers from the seed,
 * and balances and transactions from the server's memory. Each call first goes through
 * server.member, so a bad session gets the server's invalid-session answer. Recharge and
 * DthRecharge share one path. It takes the last operator whose keyword matches, needs its status
 * to be 1, and needs an amount above zero and within the main balance. It then debits the balance
 * and records the transaction under the operator's keyword_type (1 Recharge, 2 DTH, 3 Utility).
 */
package com.brinelio.stub;

import com.brinelio.stub.StubServer.Member;
import com.brinelio.stub.StubServer.Transaction;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import static com.brinelio.stub.StubServer.money;
import static com.brinelio.stub.StubServer.row;
import static com.brinelio.stub.StubServer.status;

/**
 * Mobile, DTH and utility recharges from the seed's operators, their plans, offers and heavy
 * refresh, and the mini report of a wallet's transactions.
 */
class RechargeCalls {

    RechargeCalls(StubServer server) {
        // The operators of every kind (keyword_type 1 mobile, 2 DTH, 3 utility) and the balances.
        server.register("BalanceEnquiry", form -> {
            Member m = server.member(form);
            return row("Table", server.seed.getJSONArray("operators"), "Table1", balances(m));
        });

        // The member's transactions of one wallet ("0" main, "1" DMT), newest first.
        server.register("MiniReport", form -> {
            Member m = server.member(form);
            String wallet = form.getOrDefault("WalletID", "0");
            JSONArray table = new JSONArray();
            for (int i = server.transactions.size() - 1; i >= 0; i--) {
                Transaction t = server.transactions.get(i);
                if (t.memberId.equals(m.id) && t.wallet.equals(wallet)) {
                    table.put(row("Date", t.date, "Operator", t.operator, "Subscriber", t.number,
                            "op_tid", t.opTid, "Status", t.status, "resp_msg", t.reply, "Channel", t.channel,
                            "SN", table.length() + 1, "TID", t.id, "recharge_amount", money(t.amount)));
                }
            }
            // A wallet with no transactions yet gets an empty Table.
            return row("Table", table, "Table1", balances(m));
        });

        server.register("OperatorPlan", form -> {
            server.member(form);
            JSONObject plans = server.seed.getJSONObject("plans");
            String keyword = form.getOrDefault("Keyword", "");
            return plans.has(keyword) ? status(true, plans.getString(keyword))
                    : status(false, "No plans for " + keyword);
        });

        server.register("RechargeOffer", form -> {
            server.member(form);
            JSONObject offer = find(server, "offers", form);
            return offer != null ? status(true, offer.getString("text"))
                    : status(false, "No offers for " + form.get("CustomerMobile"));
        });

        server.register("HeavyRefresh", form -> {
            server.member(form);
            JSONObject s = find(server, "subscribers", form);
            return s != null ? status(true, "Heavy refresh sent to " + s.getString("name") + " ("
                    + s.getString("number") + "), pack " + s.getString("pack"))
                    : status(false, "Subscriber " + form.get("CustomerMobile") + " not found");
        });

        server.register("Recharge", form -> recharge(server, form));
        server.register("DthRecharge", form -> recharge(server, form));
    }

    private static JSONArray balances(Member m) throws Exception {
        return new JSONArray().put(row("balance", money(m.balance), "Dmt_Balance", money(m.dmtBalance)));
    }

    /** The seed entry of a list for the form's Keyword and CustomerMobile, or null. */
    private static JSONObject find(StubServer server, String list, Map<String, String> form) throws Exception {
        JSONArray entries = server.seed.getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            if (e.getString("keyword").equals(form.get("Keyword")) && e.getString("number").equals(form.get("CustomerMobile"))) {
                return e;
            }
        }
        return null;
    }

    /** A recharge or bill payment off the main balance, recorded on wallet "0". */
    private static JSONArray recharge(StubServer server, Map<String, String> form) throws Exception {
        Member m = server.member(form);
        JSONObject op = null;
        JSONArray operators = server.seed.getJSONArray("operators");
        for (int i = 0; i < operators.length(); i++) {
            if (operators.getJSONObject(i).getString("keyword").equals(form.get("Keyword"))) {
                op = operators.getJSONObject(i);
            }
        }
        if (op == null || op.getInt("status") != 1) {
            return status(false, "Operator " + form.get("Keyword") + " is not available");
        }
        double amount;
        try {
            amount = Double.parseDouble(form.getOrDefault("Amount", ""));
        } catch (NumberFormatException e) {
            return status(false, "Invalid amount");
        }
        if (amount <= 0 || amount > m.balance) {
            return status(false, "Insufficient balance " + money(m.balance) + " for " + money(amount));
        }
        m.balance -= amount;
        String number = form.getOrDefault("CustomerMobile", "");
        String[] kinds = {"", "Recharge", "DTH", "Utility"};
        Transaction t = server.record(m, "0", kinds[op.getInt("keyword_type")], op.getString("description"),
                number, amount, "Success", "");
        t.reply = op.getString("description") + " " + number + " Rs " + money(amount) + " done, Op Ref " + t.opTid;
        return status(true, t.reply + ", TID " + t.id + ", balance " + money(m.balance));
    }
}
