package com.brinelio.stub;

import com.brinelio.stub.StubServer.Member;
import com.brinelio.stub.StubServer.Transaction;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import static com.brinelio.stub.StubServer.money;
import static com.brinelio.stub.StubServer.row;

/**
 * Top-ups: GetCheckSum makes an order for the member, amount and wallet; UpiTransactionUpdate and
 * VerifyCheckSum record its outcome. The gateway and the UPI banks are billing and not rebuilt:
 * an order is paid only when a test's own call has said so ({@link #paid}), and only a paid order
 * credits its wallet; any other leaves the balances as they were.
 */
public class PaymentCalls {

    /** Whether the orders made from now on are paid (by the payer's bank or the gateway). */
    public boolean paid;

    /** Order ids run on across resets, so an order of an earlier run never matches a new one. */
    private final Map<String, Order> orders = new HashMap<>();
    private int lastOrder;

    static class Order {
        String id, memberId, wallet, outcome;
        double amount;
        boolean paid;
    }

    PaymentCalls(StubServer server) {
        server.register("GetCheckSum", form -> {
            Member m;
            try {
                m = server.member(form);
            } catch (StubServer.Denied denied) {
                return row("Status", "False", "OutputData", denied.getMessage());
            }
            Order o = new Order();
            o.id = "ORD" + (++lastOrder);
            o.memberId = m.id;
            o.amount = Double.parseDouble(form.get("Amount"));
            o.wallet = "Money Transfer".equals(form.get("Wallet")) ? "1" : "0";
            o.paid = paid;
            orders.put(o.id, o);
            JSONObject pay = server.seed.getJSONObject("payments");
            return row("Status", "True", "MID", pay.getString("mid"), "CHANNEL_ID", "WAP",
                    "INDUSTRY_TYPE_ID", "Retail", "WEBSITE", "DEFAULT", "EMAIL", m.email,
                    "MOBILE_NO", m.mobile, "CUST_ID", m.code, "ORDER_ID", o.id,
                    "TXN_AMOUNT", money(o.amount), "CALLBACK_URL", server.baseUrl() + "PaymentCallback",
                    "CHECK_SUM", server.newCode(32), "UPI_ID", pay.getString("upiId"),
                    "UPI_NAME", server.seed.getJSONObject("company").getString("name"));
        });

        // The UPI app's answer as the device read it (Status "1" paid); paid only if the bank agrees.
        server.register("UpiTransactionUpdate", form -> settle(server, form, "1".equals(form.get("Status")),
                String.valueOf(form.get("Resp")).contains("cancelled") ? "Cancelled" : "Failed",
                form.get("TxID"), "UPI"));

        // Carries no status: the outcome is the gateway's record of the order.
        server.register("VerifyCheckSum", form -> settle(server, form, true, "Failed", null, "Gateway"));
    }

    private JSONObject settle(StubServer server, Map<String, String> form, boolean answeredPaid,
                              String unpaid, String txId, String route) throws Exception {
        Member m;
        try {
            m = server.member(form);
        } catch (StubServer.Denied denied) {
            return row("ResponceStatus", "False", "OutputData", denied.getMessage());
        }
        Order o = orders.get(form.get("OrderID"));
        if (o == null || !o.memberId.equals(m.id)) {
            return row("ResponceStatus", "False", "OutputData", "Invalid Order");
        }
        if (o.outcome != null) {
            return row("ResponceStatus", "False", "OutputData", "Order already " + o.outcome);
        }
        boolean paid = o.paid && answeredPaid;
        o.outcome = paid ? "Successfull" : unpaid;
        JSONObject answer = row("ResponceStatus", "True", "OutputData", o.outcome,
                "TransactionID", txId != null ? txId : "PG" + o.id, "Amount", money(o.amount), "ORDERID", o.id);
        if (paid) {
            if ("1".equals(o.wallet)) {
                m.dmtBalance += o.amount;
            } else {
                m.balance += o.amount;
            }
            Transaction t = server.record(m, o.wallet, ReportCalls.CREDIT, route, m.mobile, o.amount, "Success",
                    "Wallet credited for order " + o.id);
            answer.put("CreditTID", t.id).put("CreditAmount", money(o.amount));
        }
        return answer;
    }
}
