package com.brinelio.stub;

import com.brinelio.stub.StubServer.Member;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

import static com.brinelio.stub.StubServer.row;
import static com.brinelio.stub.StubServer.status;

/**
 * A distributor's members: the lists of the members under one, creating and editing them, the
 * balance transfers between the two (main wallet TRA and REFUND, DMT wallet TRA2), and the
 * Recharge commands CHANGE (a new mobile) and RESETPIN (a new SMS PIN). A member sees and
 * changes only those under him.
 */
class DistributorCalls {

    /** The SMS PIN that RESETPIN last made, by member id; there is no SMS gateway. */
    final Map<String, String> smsPins = new HashMap<>();

    DistributorCalls(StubServer server) {
        server.register("ViewRetailer", form -> members(server, form, false));
        server.register("ViewRetailerDMT", form -> members(server, form, true));

        server.register("CreateRetailer", form -> create(server, form, "Retailer", "RT"));
        server.register("CreateDistributor", form -> create(server, form, "Distributor", "DT"));

        server.register("UpdateRetailer", form -> {
            Member m = child(server, server.member(form), form.get("Mobile"));
            if (m == null) {
                return status(false, "Member " + form.get("Mobile") + " not found under you");
            }
            if (form.getOrDefault("PersonName", "").trim().isEmpty() || form.getOrDefault("CounterName", "").trim().isEmpty()) {
                return status(false, "Name and company are required");
            }
            m.name = form.get("PersonName").trim();
            m.company = form.get("CounterName").trim();
            return status(true, "Member " + m.mobile + " updated");
        });

        server.register("BalanceTransfer", form -> transfer(server, form));

        // Recharge also carries the operator recharges of another class, registered before this
        // one: any Keyword other than these two is handed on to it.
        StubServer.Call recharge = server.registered("Recharge");
        server.register("Recharge", form -> {
            String keyword = form.getOrDefault("Keyword", "");
            if (!keyword.equals("CHANGE") && !keyword.equals("RESETPIN")) {
                return recharge != null ? recharge.answer(form) : status(false, "Invalid Keyword " + keyword);
            }
            Member m = child(server, server.member(form), form.get("CustomerMobile"));
            if (m == null) {
                return status(false, "Member " + form.get("CustomerMobile") + " not found under you");
            }
            if (keyword.equals("RESETPIN")) {
                smsPins.put(m.id, server.newCode(4));
                System.out.println("stub: SMS PIN for " + m.mobile + " is " + smsPins.get(m.id));
                return status(true, "New SMS PIN sent to " + m.mobile);
            }
            String mobile = form.getOrDefault("Amount", "").trim();
            if (!mobile.matches("\\d{10}")) {
                return status(false, "Invalid mobile number " + mobile);
            }
            if (server.byMobile(mobile) != null) {
                return status(false, "Mobile number " + mobile + " is already registered");
            }
            String old = m.mobile;
            m.mobile = mobile;
            return status(true, "Mobile " + old + " changed to " + mobile);
        });
    }

    /** The member with that mobile whose parent is the given one, or null. */
    private static Member child(StubServer server, Member parent, String mobile) {
        Member m = server.byMobile(mobile == null ? "" : mobile.trim());
        return m != null && m.parentId.equals(parent.id) ? m : null;
    }

    /**
     * ViewRetailer and ViewRetailerDMT: the members under ParentID, which is the signed-in member
     * (found by his token, as these calls send no MemberID) or a member under him, filtered by
     * mobile, name or company. The DMT list says when it is empty.
     */
    private static Object members(StubServer server, Map<String, String> form, boolean dmt) throws Exception {
        Member parent = server.members.get(form.getOrDefault("ParentID", ""));
        if (!server.signedInOver(parent, form)) {
            return status(false, "Invalid session, please login again");
        }
        String search = form.getOrDefault("SearchString", "").trim().toLowerCase();
        JSONArray rows = new JSONArray();
        for (Member m : server.members.values()) {
            if (m.parentId.equals(parent.id) && (m.mobile.contains(search) || m.name.toLowerCase().contains(search)
                    || m.company.toLowerCase().contains(search))) {
                rows.put(row("SN", rows.length() + 1, "member_id", Integer.parseInt(m.id), "Name", m.name,
                        "CompanyName", m.company, "MobileNo", m.mobile, "Type", m.type, "Status", m.status,
                        "balance", m.balance, "balance2", m.dmtBalance, "member_code", m.code,
                        "allow_wallet2", m.dmtAllow));
            }
        }
        return dmt && rows.length() == 0 ? status(false, "No Record Found") : rows;
    }

    /** CreateRetailer and CreateDistributor: a new active member under the caller, who can sign in. */
    private static Object create(StubServer server, Map<String, String> form, String type, String prefix) throws Exception {
        Member parent = server.member(form);
        String mobile = form.getOrDefault("Mobile", "").trim();
        String company = form.getOrDefault("CounterName", "").trim();
        if (!parent.isDistributor()) {
            return status(false, "Only a distributor can create members");
        }
        if (!mobile.matches("\\d{10}")) {
            return status(false, "Invalid mobile number");
        }
        if (server.byMobile(mobile) != null) {
            return status(false, "Mobile number " + mobile + " is already registered");
        }
        if (form.getOrDefault("PersonName", "").trim().isEmpty() || company.isEmpty()) {
            return status(false, "Name and company are required");
        }
        Member m = new Member();
        m.id = server.newId();
        m.code = prefix + m.id;
        m.mobile = mobile;
        m.name = form.get("PersonName").trim();
        m.company = company;
        m.email = "";
        m.type = type;
        m.parentId = parent.id;
        m.status = "Active";
        m.password = "1234";
        server.members.put(m.id, m);
        return status(true, type + " " + m.name + " created, member code " + m.code);
    }

    /**
     * BalanceTransfer: TRA moves the main balance to a member under the caller, REFUND moves it back
     * from one, TRA2 moves the DMT balance to the member with that mobile (under the caller when
     * the caller is a distributor). Never more than the paying side holds. Both sides are recorded:
     * a "debit" of the paying one, a "credit" (what the purchase report lists) of the other.
     */
    private static Object transfer(StubServer server, Map<String, String> form) throws Exception {
        Member me = server.member(form);
        String keyword = form.getOrDefault("Keyword", "");
        String mobile = form.getOrDefault("mobile", "").trim();
        Member other = keyword.equals("TRA2") && !me.isDistributor() ? server.byMobile(mobile) : child(server, me, mobile);
        double amount;
        try {
            amount = Double.parseDouble(form.getOrDefault("Amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!keyword.matches("TRA|TRA2|REFUND")) {
            return status(false, "Invalid Keyword " + keyword);
        }
        if (other == null || other == me) {
            return status(false, "Member " + mobile + " not found under you");
        }
        if (!other.status.equalsIgnoreCase("Active")) {
            return status(false, "Member " + mobile + " is " + other.status);
        }
        if (amount <= 0) {
            return status(false, "Invalid amount");
        }
        boolean refund = keyword.equals("REFUND");
        Member from = refund ? other : me, to = refund ? me : other;
        String wallet = keyword.equals("TRA2") ? "1" : "0";
        double held = wallet.equals("1") ? from.dmtBalance : from.balance;
        if (amount > held) {
            return status(false, "Insufficient balance of " + from.mobile + ": " + StubServer.money(held));
        }
        if (wallet.equals("1")) {
            from.dmtBalance -= amount;
            to.dmtBalance += amount;
        } else {
            from.balance -= amount;
            to.balance += amount;
        }
        String operator = refund ? "Refund" : wallet.equals("1") ? "DMT Transfer" : "Balance Transfer";
        String text = operator + " of Rs." + StubServer.money(amount) + " from " + from.mobile + " to " + to.mobile;
        server.record(from, wallet, "debit", operator, to.mobile, amount, "Success", text);
        server.record(to, wallet, ReportCalls.CREDIT, operator, from.mobile, amount, "Success", text);
        return status(true, text + " done");
    }
}
