/*
 * Registers the sign-in calls on the StubServer, which all share its in-memory members. SendOTP
 * stores a six-digit code on an active member found by mobile, and OTPVerification swaps a
 * matching code for a sixteen-digit token. Login then needs that token with the MemberID. SendOTP
 * and Login turn away a Version below minVersion; an absent or unparsable Version counts as 0.
 * Register adds an active Retailer with a fixed password.
 */
package com.brinelio.stub;

import com.brinelio.stub.StubServer.Member;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import static com.brinelio.stub.StubServer.money;
import static com.brinelio.stub.StubServer.row;
import static com.brinelio.stub.StubServer.status;

/** Sign-in and registration, and the terms page. */
class LoginCalls {

    LoginCalls(StubServer server) {
        // A fresh OTP for a known mobile; there is no SMS gateway, so it goes to the log.
        server.register("SendOTP", form -> {
            if (version(form) < server.minVersion) {
                return status(false, "A new version is available, please update from PlayStore");
            }
            Member m = server.byMobile(form.get("MobileNo"));
            if (m == null) {
                return status(false, "Member Not Found");
            }
            if (!"Active".equalsIgnoreCase(m.status)) {
                return status(false, "Your account is " + m.status);
            }
            m.otp = server.newCode(6);
            System.out.println("stub: OTP for " + m.mobile + " is " + m.otp);
            return status(true, "OTP sent to " + m.mobile);
        });

        server.register("OTPVerification", form -> {
            Member m = server.byMobile(form.get("MobileNumber"));
            if (m == null || m.otp.isEmpty() || !m.otp.equals(form.get("OTP"))) {
                return status(false, "Invalid OTP");
            }
            m.otp = "";
            m.token = server.newCode(16);
            return new JSONArray().put(row("Status", "True", "OutputData", "OTP Verified",
                    "member_id", m.id, "TokenNumber", m.token, "balance", money(m.balance),
                    "LockAmount", money(m.lockAmount), "Dmt_Balance", money(m.dmtBalance)));
        });

        server.register("Login", form -> {
            if (version(form) < server.minVersion) {
                return status(false, "A new version is available, please update from PlayStore");
            }
            Member m = server.members.get(form.get("MemberID"));
            if (m == null || m.token.isEmpty() || !m.token.equals(form.get("TokenNumber"))) {
                return status(false, "Login failed, please try again");
            }
            m.device.putAll(form);
            Member parent = server.members.get(m.parentId);
            JSONObject company = server.seed.getJSONObject("company");
            return new JSONArray().put(row("Status", "True", "OutputData", "Success",
                    "Notice", server.seed.getString("notice"), "Alert", server.seed.getString("alert"),
                    "balance", money(m.balance), "Dmt_Balance", money(m.dmtBalance),
                    "LockAmount", money(m.lockAmount), "Mobile", m.mobile, "member_type", m.type,
                    "company_name", m.company, "contact_person", m.name,
                    "DistName", parent != null ? parent.name : company.getString("name"),
                    "DistNumber", parent != null ? parent.mobile : company.getString("mobile"),
                    "member_code", m.code, "DmtAllow", m.dmtAllow, "member_id", m.id));
        });

        // A new retailer under the company's default distributor; the mobile can then sign in.
        server.register("Register", form -> {
            String mobile = form.getOrDefault("Mobile", "");
            if (!mobile.matches("\\d{10}")) {
                return status(false, "Invalid mobile number");
            }
            if (server.byMobile(mobile) != null) {
                return status(false, "Mobile number " + mobile + " is already registered");
            }
            Member m = new Member();
            m.id = server.newId();
            m.code = "RT" + m.id;
            m.mobile = mobile;
            m.name = form.getOrDefault("Name", "");
            m.company = form.getOrDefault("ShopName", "");
            m.email = form.getOrDefault("Email", "");
            m.pan = form.getOrDefault("Pan", "");
            m.aadhar = form.getOrDefault("Aadhar", "");
            m.address = form.getOrDefault("Address", "");
            m.type = "Retailer";
            m.parentId = server.seed.getJSONObject("company").getString("registerParent");
            m.status = "Active";
            m.password = "1234";
            m.device.putAll(form);
            server.members.put(m.id, m);
            return status(true, "Registered successfully, your member code is " + m.code);
        });

        server.register("/download/privacy.html", form ->
                "<html><body><h1>Terms and Conditions</h1><p>" + server.seed.getString("terms") + "</p></body></html>");
    }

    private static int version(Map<String, String> form) {
        try {
            return Integer.parseInt(form.getOrDefault("Version", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
