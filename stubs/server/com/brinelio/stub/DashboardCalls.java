/*
 * Balances come from the in-memory members, and About Us and the slab chart from the seed, so
 * nothing here reflects a real wallet.
 */
package com.brinelio.stub;

import com.brinelio.stub.StubServer.Member;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.brinelio.stub.StubServer.money;
import static com.brinelio.stub.StubServer.row;

/** The live balance, About Us and the DMT slab chart. */
class DashboardCalls {

    DashboardCalls(StubServer server) {
        server.register("GetBal", form -> {
            Member m = server.member(form);
            return new JSONArray().put(row("Status", "True", "balance", money(m.balance),
                    "Dmt_Balance", money(m.dmtBalance)));
        });

        server.register("AboutUs", form -> new JSONArray().put(server.seed.getJSONObject("about")));

        server.register("DmtSlabRate", form -> {
            JSONArray table = new JSONArray();
            try {
                Member m = server.member(form);
                JSONArray slabs = server.seed.getJSONArray("slabs");
                for (int i = 0; i < slabs.length(); i++) {
                    JSONObject s = slabs.getJSONObject(i);
                    table.put(row("SN", i + 1, "MinAmount", money(s.getDouble("min")),
                            "MaxAmount", money(s.getDouble("max")), "Charge", money(s.getDouble("charge"))));
                }
                return row("Table", table, "Table1", new JSONArray().put(row("balance", money(m.balance))));
            } catch (StubServer.Denied denied) {
                return row("Table", table.put(row("OutputData", denied.getMessage())));
            }
        });
    }

    /** The charge of the DMT slab that an amount falls in. */
    static double slabCharge(StubServer server, double amount) throws Exception {
        JSONArray slabs = server.seed.getJSONArray("slabs");
        for (int i = 0; i < slabs.length(); i++) {
            JSONObject s = slabs.getJSONObject(i);
            if (amount >= s.getDouble("min") && amount <= s.getDouble("max")) {
                return s.getDouble("charge");
            }
        }
        throw new IllegalArgumentException("No slab for " + amount);
    }
}
