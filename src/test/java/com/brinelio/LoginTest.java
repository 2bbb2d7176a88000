/*
 * Robolectric tests that drive the entry screens against a stub server. Each test launches an
 * activity, types into its fields or clicks its views, then checks the screen it leads to, along
 * with any toasts, dialogs, stored preferences and what the server recorded for the member. The
 * stub server and the prefs inherited from AppTest are the shared state: sendOtp makes the server
 * hold an OTP for a mobile, and signing in fills prefs, which later steps in the same test depend
 * on. The private helpers type text, press keypad digits, build permission results, fake a
 * location fix and deliver an SMS Retriever broadcast.
 */
package com.brinelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.brinelio.stub.StubServer.Member;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The entry screens: start, OTP sign-in, registration, PIN, role choice and push notifications. */
public class LoginTest extends AppTest {

    /**
     * These are the permissions reported back to MainActivity.onRequestPermissionsResult, and
     * granted() builds a result array of the same length.
     */
    private static final String[] START_PERMISSIONS = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The keypad button ids are indexed by digit value, so KEYS[3] is the 3 key. keypad() relies
     * on this order.
     */
    private static final int[] KEYS = {R.id.textNumber0, R.id.textNumber1, R.id.textNumber2,
            R.id.textNumber3, R.id.textNumber4, R.id.textNumber5, R.id.textNumber6, R.id.textNumber7,
            R.id.textNumber8, R.id.textNumber9};

    // ----- start (MainActivity) -----

    @Test
    public void startRoutesOnceThePermissionsAreGranted() {
        MainActivity main = launch(MainActivity.class, null);
        // Request code 10 with every permission granted sends a start with no stored mobile to the
        // login screen.
        main.onRequestPermissionsResult(10, START_PERMISSIONS, granted(true));
        follow(main, LoginActivity.class);

        // Once a mobile is stored but no PIN is, the start goes to the PIN screen in its set-PIN
        // mode instead.
        prefs.setMobile("9876500002");
        MainActivity again = launch(MainActivity.class, null);
        again.onRequestPermissionsResult(10, START_PERMISSIONS, granted(true));
        assertEquals("Set New PIN", text(follow(again, PinActivity.class), R.id.tvTitle));
    }

    @Test
    public void startRefusedPermissionShowsTheDialog() {
        MainActivity main = launch(MainActivity.class, null);
        main.onRequestPermissionsResult(10, START_PERMISSIONS, granted(false));
        assertEquals("Access Permissions Denied... ", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = anyDialog("Error..");
        assertFalse(main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing the positive button of the Error.. dialog finishes the start activity.
        waitUntil("exit", main::isFinishing);
    }

    // ----- send OTP (LoginActivity) -----

    @Test
    public void sendOtpOpensTheOtpScreenTryingTheServersInTurn() {
        // The first server is pointed at a /gone/ path on the stub. The OTP therefore has to come
        // through the next server, whose base URL ends up stored in prefs.
        ApiUrls.firstServerUrl = server.url("/gone/");
        OtpActivity otp = follow(sendOtp("9876500002", true), OtpActivity.class);
        assertEquals("Otp Recieved On 9876500002", text(otp, R.id.etregNo));
        // The stub keeps a six-character OTP against the mobile that asked for one.
        assertEquals(6, server.byMobile("9876500002").otp.length());
        assertEquals(server.baseUrl(), prefs.getServerUrl());
    }

    @Test
    public void sendOtpRefusals() {
        LoginActivity login = sendOtp("98765", true);
        assertEquals("Number should be 10 digits", error(login, R.id.etMobile));
        // A failed mobile check stops before the Authenticating.. dialog, so no request is made.
        assertNull(shownDialog("Authenticating.."));

        sendOtp("9876500002", false);
        assertEquals("Please accept terms and condition..", ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog("Authenticating.."));

        // The stub refuses 9876500004 as inactive; the toast is waited for because the answer
        // arrives asynchronously.
        sendOtp("9876500004", true);
        waitUntil("refusal", () -> "Your account is In-Active".equals(ShadowToast.getTextOfLatestToast()));

        // Raising the server's minVersion to 8 turns the send-OTP answer into the update dialog
        // that points to the PlayStore.
        server.minVersion = 8;
        sendOtp("9876500002", true);
        assertTrue(message(anyDialog("Make Decision")).contains("PlayStore"));
    }

    @Test
    public void phoneNumberHintFillsTheMobileAndSends() {
        LoginActivity login = launch(LoginActivity.class, null);
        ((CheckBox) login.findViewById(R.id.Terms_checkbox)).setChecked(true);
        // A phone-number hint arrives as result code 1011. The login screen strips +91, spaces and
        // dashes to leave ten digits, and since terms are ticked it sends the OTP without a click.
        Intent picked = new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+91 98765-00003").build());
        login.onActivityResult(1011, Activity.RESULT_OK, picked);
        assertEquals("9876500003", text(login, R.id.etMobile));
        assertEquals("Otp Recieved On 9876500003", text(follow(login, OtpActivity.class), R.id.etregNo));
    }

    @Test
    public void termsPageLoadsThePolicy() {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.termsOfAgreement).performClick();
        termsContiditionActivity terms = follow(login, termsContiditionActivity.class);
        // The terms screen loads the privacy policy URL into its WebView.
        assertEquals(ApiUrls.privacyPolicyUrl, shadowOf(terms.webView).getLastLoadedUrl());
    }

    // ----- register (RegisterActivity) -----

    @Test
    public void registerCreatesAMemberWhoCanThenSignIn() throws Exception {
        // A last-known network fix gives registration coordinates to send.
        placeDevice(18.5204, 73.8567);
        // A mobile the server does not know leads to registration, with the mobile carried into
        // the form.
        RegisterActivity register = follow(sendOtp("9123456780", true), RegisterActivity.class);
        assertEquals("9123456780", text(register, R.id.etMobile));
        fillRegistration(register, "ABCDE1234F", "Amit Shah");
        register.findViewById(R.id.btnRegister).performClick();
        anyDialog("Confirmation").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("registered", () -> register.findViewById(R.id.btnBack).getVisibility() == View.VISIBLE);
        assertTrue(text(register, R.id.tvInfo).contains("Registered successfully"));

        Member m = server.byMobile("9123456780");
        assertEquals("Amit Shah", m.name);
        assertEquals("Amit Mobile Shop", m.company);
        assertEquals("ABCDE1234F", m.pan);
        // Registration sends the coordinates as decimal strings under the Lat and Long keys.
        assertEquals("18.5204", m.device.get("Lat"));
        assertEquals("73.8567", m.device.get("Long"));
        List<String> ipv4 = new ArrayList<>();
        for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(face.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    ipv4.add(address.getHostAddress());
                }
            }
        }
        // The device's own IPv4 address, where it has one.
        String ip = m.device.get("MyIP");
        assertTrue(ip, ipv4.isEmpty() ? ip.equals("0.0.0.0") : ipv4.contains(ip));

        register.findViewById(R.id.btnBack).performClick();
        // After Back returns to login, the new member's OTP request now opens the OTP screen
        // rather than registration.
        follow(sendOtp(follow(register, LoginActivity.class), "9123456780", true), OtpActivity.class);
    }

    @Test
    public void registerRefusals() {
        RegisterActivity register = launch(RegisterActivity.class, new Intent().putExtra("mobile", "9123456780"));
        // The PAN, Aadhaar, email and one-word name are all bad here. Each field gets its own
        // error, and no confirmation dialog is shown.
        fillRegistration(register, "ABC12", "Amit");
        type(register, R.id.etAADHAR, "1234");
        type(register, R.id.etEmail, "amit@");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Invalid PAN", error(register, R.id.etPAN));
        assertEquals("Invalid Aadhar", error(register, R.id.etAADHAR));
        assertEquals("Enter valid Email", error(register, R.id.etEmail));
        assertEquals("Blank Space Require1", error(register, R.id.etName));
        assertNull(shownDialog("Confirmation"));

        // The server refuses a mobile that is already a member.
        fillRegistration(register, "ABCDE1234F", "Amit Shah");
        // 9876500002 already belongs to a member, so the server refuses it after the user
        // confirms.
        type(register, R.id.etMobile, "9876500002");
        register.findViewById(R.id.btnRegister).performClick();
        anyDialog("Confirmation").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(message(anyDialog("Fail")).contains("already registered"));
        // After the failure, the register button stays visible so the user can try again.
        assertEquals(View.VISIBLE, register.findViewById(R.id.btnRegister).getVisibility());
    }

    // ----- verify OTP and log in (OtpActivity) -----

    @Test
    public void verifyOtpStoresTheSessionAndShowsTheSummary() throws Exception {
        // A transaction password already stored must survive the login unchanged, as the check on
        // DMT_PASSWORD further down confirms.
        prefs.setValue("DMT_PASSWORD", "5678"); // as a transaction password change stores it
        OtpActivity otp = follow(sendOtp("9876500002", true), OtpActivity.class);
        type(otp, R.id.etOtp, server.byMobile("9876500002").otp);
        otp.findViewById(R.id.btnSubmit).performClick();
        InfoPageActivity info = follow(otp, InfoPageActivity.class);

        // Member 102 is the one behind 9876500002. Login copies its id, token, balances, role and
        // distributor into prefs.
        Member m = server.members.get("102");
        assertEquals("102", prefs.getMemberId());
        assertEquals(m.token, prefs.getUniqueToken());
        assertEquals("9876500002", prefs.getMobile());
        assertEquals("5000.00", prefs.getBalance());
        assertEquals("250000.00", prefs.getDmtBalance());
        assertEquals("Retailer", prefs.getMemberType());
        // The member type Retailer is stored as the role choice retailer.
        assertEquals("retailer", prefs.getValue("user_choose"));
        assertEquals("Suresh Patil", prefs.getDistName());
        assertEquals("TRUE", prefs.getValue("DmtAllow"));
        assertEquals("5678", prefs.getValue("DMT_PASSWORD"));

        // Account summary: what the session holds; OK with no PIN goes to set one.
        assertEquals("5000.00", text(info, R.id.tvBalance));
        assertEquals("250000.00", text(info, R.id.tvDMTBalance));
        assertEquals("Ravi Mobile Shop", text(info, R.id.tvCmp));
        assertEquals("Ravi Kumar", text(info, R.id.tvPerson));
        assertEquals("Retailer", text(info, R.id.tvTypeTitle));
        // With no alert in the seed, the company-info line shows the seed's notice.
        assertEquals(server.seed.getString("notice"), text(info, R.id.tvCompanyInfo));
        info.findViewById(R.id.btnOk).performClick();
        // With no PIN stored, OK leads to the PIN screen.
        follow(info, PinActivity.class);
    }

    @Test
    public void wrongOtpIsRefusedAndResendArmsTheSmsReaderAgain() {
        OtpActivity otp = follow(sendOtp("9876500003", true), OtpActivity.class);
        String first = server.byMobile("9876500003").otp;
        // This picks a code that is certain to differ from the real OTP.
        type(otp, R.id.etOtp, first.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btnSubmit).performClick();
        waitUntil("Wrong OTP", () -> "Wrong OTP".equals(error(otp, R.id.etOtp)));
        // A wrong OTP leaves the member's token empty, so no session is issued.
        assertTrue(server.members.get("103").token.isEmpty());

        // Clicking the OTP info line sends a fresh OTP through a new OTP screen, and the old one
        // finishes.
        otp.findViewById(R.id.etregNo).performClick();
        OtpActivity again = follow(otp, OtpActivity.class);
        assertTrue(otp.isFinishing());
        assertEquals("Otp Recieved On 9876500003", text(again, R.id.etregNo));
        // The SMS body carries the new OTP, and reading it is enough to reach the account summary
        // without a click.
        smsArrives("<#> Your OTP for 9876500003 is: " + server.byMobile("9876500003").otp + " Brinelio");
        follow(again, InfoPageActivity.class);
    }

    @Test
    public void loginAnsweredWithPlayStoreShowsTheUpdateDialog() {
        OtpActivity otp = follow(sendOtp("9876500002", true), OtpActivity.class);
        // The minVersion is raised after the OTP was sent, so it is the login answer that brings
        // up the update dialog, and the OTP screen stays open.
        server.minVersion = 8;
        type(otp, R.id.etOtp, server.byMobile("9876500002").otp);
        otp.findViewById(R.id.btnSubmit).performClick();
        anyDialog("Make Decision");
        assertFalse(otp.isFinishing());
    }

    @Test
    public void smsAutoReadFillsAndSubmitsTheOtp() {
        OtpActivity otp = follow(sendOtp("9876500006", true), OtpActivity.class);
        String code = server.byMobile("9876500006").otp;
        // An auto-read SMS fills the OTP field and submits it by itself.
        smsArrives("<#> Your OTP for 9876500006 is: " + code + " Brinelio");
        assertEquals(code, text(otp, R.id.etOtp));
        follow(otp, InfoPageActivity.class);
        assertEquals("106", prefs.getMemberId());
    }

    @Test
    public void accountSummaryShowsTheAlertAndOpensTheDashboardOnceAPinIsSet() throws Exception {
        // An alert in the seed replaces the notice line and also opens the Alert !!! dialog.
        server.seed.put("alert", "Service down tonight 11 PM to 1 AM");
        InfoPageActivity info = signIn("9876500001");
        assertEquals("Service down tonight 11 PM to 1 AM", text(info, R.id.tvCompanyInfo));
        anyDialog("Alert !!!");
        // With a PIN stored, OK goes to the dashboard instead of the PIN screen.
        prefs.setUserPin("4321");
        info.findViewById(R.id.btnOk).performClick();
        follow(info, DashboardActivity.class);
    }

    // ----- PIN (PinActivity, ReEnterPinActivity) -----

    @Test
    public void setAndConfirmAPin() {
        InfoPageActivity info = signIn("9876500002");
        info.findViewById(R.id.btnOk).performClick();
        PinActivity pin = follow(info, PinActivity.class);
        // Four digits complete an entry, and the first entry opens the confirmation screen.
        keypad(pin, "2580");
        ReEnterPinActivity confirm = follow(pin, ReEnterPinActivity.class);
        assertEquals("Re Enter New PIN", text(confirm, R.id.tvTitle));

        // A mismatch shows a toast and stores nothing. The matching entry then stores the PIN
        // under user_pin and opens the dashboard.
        keypad(confirm, "2581");
        assertEquals("Pin Not Match", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.hasKey("user_pin"));
        keypad(confirm, "2580");
        assertEquals("2580", prefs.getValue("user_pin"));
        follow(confirm, DashboardActivity.class);
    }

    @Test
    public void unlockWithThePin() {
        signIn("9876500002");
        prefs.setUserPin("4321");
        // With a session and a PIN stored, the start goes to the PIN screen in its unlock mode.
        MainActivity main = launch(MainActivity.class, null);
        main.onRequestPermissionsResult(10, START_PERMISSIONS, granted(true));
        PinActivity pin = follow(main, PinActivity.class);
        assertEquals("Enter PIN", text(pin, R.id.tvTitle));

        // A wrong PIN shows a toast and keeps the screen open.
        keypad(pin, "1234");
        assertEquals("Pin Not Match", ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
        keypad(pin, "4321");
        follow(pin, DashboardActivity.class);
    }

    // ----- role choice (ChooseActivity) -----

    @Test
    public void chooseRoleOpensTheDashboardInThatRole() {
        signIn("9876500001");
        ChooseActivity choose = launch(ChooseActivity.class, null);
        // Retailer stores the choice retailer and type 2, and the dashboard shows
        // DashboardFragment2.
        choose.findViewById(R.id.btnRetailer).performClick();
        assertEquals("retailer", prefs.getValue("user_choose"));
        assertEquals("2", prefs.getType());
        DashboardActivity dashboard = follow(choose, DashboardActivity.class);
        assertTrue(shown(dashboard) instanceof DashboardFragment2);

        // The choose screen is still live after the first dashboard opens. Distributor stores
        // distri and type 1, and the dashboard shows DashboardFragment.
        choose.findViewById(R.id.btnDistri).performClick();
        assertEquals("distri", prefs.getValue("user_choose"));
        assertEquals("1", prefs.getType());
        dashboard = follow(choose, DashboardActivity.class);
        assertTrue(shown(dashboard) instanceof DashboardFragment);
    }

    // ----- push notifications (MyFirebaseMessagingService, CompanyInfo) -----

    @Test
    public void pushNotificationOpensTheNoticeAndANewTokenIsStored() throws Exception {
        // Two messages go in: one with only a data key, and one with gcm.n.e set to 1 plus a title
        // and body. Just one notification is posted, and its title shows it came from the second
        // message.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle data = new Bundle();
        data.putString("notice", "Offices closed on Monday");
        service.onMessageReceived(new RemoteMessage(data));
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Holiday notice");
        message.putString("gcm.n.body", "Offices closed on Monday");
        service.onMessageReceived(new RemoteMessage(message));

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // Firing the notification's content intent starts CompanyInfo, which is launched from the
        // intent it started and shows the subject and the body.
        posted.get(0).contentIntent.send();
        CompanyInfo notice = launch(CompanyInfo.class, shadowOf(app).getNextStartedActivity());
        assertEquals("Holiday notice", text(notice, R.id.tvSubject));
        assertEquals("Offices closed on Monday", text(notice, R.id.tvNotice));
        notice.findViewById(R.id.btnOk).performClick();
        assertTrue(notice.isFinishing());

        // A new FCM token is stored in prefs.
        service.onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", prefs.getFbToken());
    }

    // ----- location and device id (LocationTracker, TelephonyManager) -----

    @Test
    public void locationAndDeviceIdReachTheServerWithLogin() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both location providers off, sending the OTP brings up the GPS Setting dialog.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        OtpActivity otp = follow(sendOtp("9876500002", true), OtpActivity.class);
        anyDialog("GPS Setting");

        // The user switches location on and asks for the OTP again.
        placeDevice(19.076, 72.8777);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // The telephony values are what the app joins into the imei it sends, as device id, then
        // operator, then a further part, separated by dashes.
        shadowOf(phone).setDeviceId("356938035643809");
        shadowOf(phone).setSimOperatorName("Jio");
        shadowOf(phone).setLine1Number("9876500002");
        otp.findViewById(R.id.etregNo).performClick();
        OtpActivity again = follow(otp, OtpActivity.class);
        type(again, R.id.etOtp, server.byMobile("9876500002").otp);
        again.findViewById(R.id.btnSubmit).performClick();
        follow(again, InfoPageActivity.class);

        Map<String, String> sent = server.members.get("102").device;
        // Login sends the coordinates under latitude and longitude, unlike the Lat and Long keys
        // that registration uses.
        assertEquals("19.076", sent.get("latitude"));
        assertEquals("72.8777", sent.get("longitude"));
        assertTrue(sent.get("imei"), sent.get("imei").startsWith("356938035643809-Jio-"));

        // The OTP screen, closed after the login, lets its location updates go when destroyed.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(again);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    // ----- helpers -----

    private static LoginActivity sendOtp(String mobile, boolean termsTicked) {
        // Returns the same LoginActivity so a test can follow it to the next screen.
        return sendOtp(launch(LoginActivity.class, null), mobile, termsTicked);
    }

    /**
     * Types the mobile, sets the terms box, then clicks login, so any validation runs on the
     * values just set.
     */
    private static LoginActivity sendOtp(LoginActivity login, String mobile, boolean termsTicked) {
        type(login, R.id.etMobile, mobile);
        ((CheckBox) login.findViewById(R.id.Terms_checkbox)).setChecked(termsTicked);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /**
     * Aadhaar, email, shop and address are fixed valid values, while the PAN and name come from
     * the caller.
     */
    private static void fillRegistration(Activity register, String pan, String name) {
        type(register, R.id.etPAN, pan);
        type(register, R.id.etAADHAR, "123456789012");
        type(register, R.id.etEmail, "amit@shop.example");
        type(register, R.id.etName, name);
        type(register, R.id.etShop, "Amit Mobile Shop");
        type(register, R.id.etAddress, "Station Road Pune");
    }

    /**
     * Enables only the network provider and gives it a last-known fix; the GPS provider is left as
     * it was.
     */
    private void placeDevice(double latitude, double longitude) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** An SMS as the SMS Retriever hands it to the app. */
    private void smsArrives(String body) {
        // The broadcast carries a success status and the message body, the two extras an SMS
        // Retriever receiver reads.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, body));
        waitUntil("SMS delivered", () -> true);
    }

    private static void keypad(Activity pin, String digits) {
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' turns a digit character into its index, so "2580" presses keys 2, 5,
            // 8 and 0 in turn. Any character other than a digit would index outside KEYS.
            pin.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    private static int[] granted(boolean all) {
        int[] results = new int[START_PERMISSIONS.length];
        // Only index 1, READ_PHONE_STATE, is set. The other entries stay 0, which equals
        // PERMISSION_GRANTED, so granted(true) grants everything and granted(false) denies only
        // the phone-state permission.
        results[1] = all ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        return results;
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String error(Activity activity, int id) {
        // String.valueOf turns a missing error into the text null, so callers can compare strings
        // without a null check.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    @Test
    public void templateFragmentsNavigateBothWaysInANavHost() {
        // A bare FragmentActivity hosts the nav graph, which starts on FirstFragment. Each button
        // click is followed by idle() before the primary navigation fragment is checked, first
        // moving to SecondFragment and then back.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NavHostFragment nav = NavHostFragment.create(R.xml.nav_graph);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, nav).commitNow();
        assertTrue(nav.getChildFragmentManager().getPrimaryNavigationFragment() instanceof FirstFragment);
        host.findViewById(R.id.button_first).performClick();
        idle();
        assertTrue(nav.getChildFragmentManager().getPrimaryNavigationFragment() instanceof SecondFragment);
        host.findViewById(R.id.button_second).performClick();
        idle();
        assertTrue(nav.getChildFragmentManager().getPrimaryNavigationFragment() instanceof FirstFragment);
    }
}
