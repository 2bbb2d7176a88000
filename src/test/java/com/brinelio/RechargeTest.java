/*
 * Exercises the retailer's Mobile, DTH and Utility recharge screens, reached either as the three
 * tabs of RechargeFragment2 from drawer row 0 or as tiles 0 to 2 of the home grid. Each screen
 * loads its operator spinner and recent-transaction list after it opens, so the helpers wait on
 * the spinner count or the list size before any view is read. A typical test fills fields, presses
 * Recharge, confirms the "Make Decision" dialog, then checks the server member's balance, the
 * balance stored in prefs and the listed row. The home field holds the dashboard opened most
 * recently; grant and the contact test dispatch results to it, so a screen helper must run first.
 */
package com.brinelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brinelio.Retailer.RechargeFragment;
import com.brinelio.Retailer.RechargeFragment2;
import com.brinelio.Retailer.RechargeFragment3;
import com.brinelio.Retailer.UtilityPaymentFragment;
import com.brinelio.stub.StubServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

/** The retailer's Mobile, DTH and Utility screens against the stand-in (retailer 102, balance 5000). */
public class RechargeTest extends AppTest {

    /**
     * Set by drawerRecharge, tile and the tests that open the dashboard themselves; grant and
     * contactPickFillsLastTenDigitsOnEachTab use it as the activity that receives results.
     */
    private DashboardActivity home;

    @Test
    public void drawerRechargeRowOpensThreeTabs() {
        RechargeFragment2 tabs = drawerRecharge();
        TabLayout bar = tabs.getView().findViewById(R.id.tabs);
        assertEquals(3, bar.getTabCount());
        assertEquals("Mobile", bar.getTabAt(0).getText().toString());
        assertEquals("DTH", bar.getTabAt(1).getText().toString());
        assertEquals("Utility", bar.getTabAt(2).getText().toString());
        // The first operator of each tab shows that every tab loads its own list: Airtel, Tata
        // Play and MSEDCL Electricity.
        assertEquals("Airtel", operators(tab(tabs, 0)).getItemAtPosition(0));
        assertEquals("Tata Play", operators(tab(tabs, 1)).getItemAtPosition(0));
        assertEquals("MSEDCL Electricity", operators(tab(tabs, 2)).getItemAtPosition(0));
    }

    @Test
    public void mobileRechargeLowersBalanceAndListsTheRow() {
        // The 199 recharge is taken from the 5000 balance: 5000 − 199 = 4801, which both the
        // server and the copy in prefs must show.
        View v = loaded(tile(0, RechargeFragment3.class));
        set(v, R.id.etMobile, "9812345678");
        set(v, R.id.etAmount, "199");
        v.findViewById(R.id.btnRecharge).performClick();
        // Make Decision is the confirmation; only its positive button sends the recharge.
        AlertDialog confirm = dialog("Make Decision");
        assertTrue(message(confirm).contains("Airtel"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(message(dialog("Another Recharge")).contains("9812345678"));
        // The report must hold exactly one row, the new recharge.
        View row = row(v, 1, 0);
        assertEquals("9812345678", text(row, R.id.tvName));
        assertEquals("Airtel", text(row, R.id.tvOperator));
        assertEquals("Success", text(row, R.id.tvStatus));
        assertEquals(4801, server.members.get("102").balance, 0.001);
        assertEquals("4801.00", prefs.getBalance());
    }

    @Test
    public void mobileRechargeOfAnAccountWithNoTransactionsChecksTheReportBalance() {
        // The dashboard is opened here so the balance can change after sign-in but before the tile
        // loads its report.
        home = dashboard("9876500002");
        // Topped up since signing in, with no transaction yet: the report's Table is empty.
        server.members.get("102").balance = 8000;
        grid(home, 0);
        View v = loaded(shown(home, RechargeFragment3.class));
        // The report's Table is empty, so the stored balance must come from the server's 8000.
        // That lets 6000 pass the funds check, which against 5000 fails as in
        // mobileRechargeRefusals.
        waitUntil("the report's balance", () -> "8000.00".equals(prefs.getBalance()));
        set(v, R.id.etMobile, "9812345678");
        set(v, R.id.etAmount, "6000");
        v.findViewById(R.id.btnRecharge).performClick();
        assertTrue(message(dialog("Make Decision")).contains("Amount : 6000"));
    }

    @Test
    public void rechargeLostOnTheNetworkIsToldOnMobileAndUtility() throws Exception {
        RechargeFragment2 tabs = drawerRecharge();
        String gone;
        // Binding port 0 and then closing the socket leaves a local port with nothing listening,
        // so requests to it fail with a connection error.
        try (ServerSocket closed = new ServerSocket(0)) {
            gone = "http://127.0.0.1:" + closed.getLocalPort() + "/mrch.asmx/";
        }
        View v = loaded(tab(tabs, 0));
        // The Mobile screen is pointed at the dead port through ApiUrls.aboutApiUrl and the
        // Utility screen through the server URL in prefs, each just before its own submit.
        ApiUrls.aboutApiUrl = gone;
        set(v, R.id.etMobile, "9812345678");
        set(v, R.id.etAmount, "199");
        v.findViewById(R.id.btnRecharge).performClick();
        dialog("Make Decision").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the mobile recharge's error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("NoConnectionError"));
        // Cleared so that the second wait cannot pass on the first screen's toast.
        ShadowToast.reset();
        v = loaded(tab(tabs, 2));
        prefs.setServerUrl(gone);
        set(v, R.id.etVcNumber, "170012345678");
        set(v, R.id.etEndUserNumber, "9812345678");
        set(v, R.id.etAmount, "1240");
        v.findViewById(R.id.btnRecharge).performClick();
        dialog("Make Decision").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the utility payment's error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("NoConnectionError"));
        // Neither failed request changed the balance.
        assertEquals(5000, server.members.get("102").balance, 0.001);
    }

    @Test
    public void mobileRechargeRefusals() {
        View v = loaded(tile(0, RechargeFragment3.class));
        // Each press fixes one fault and meets the next check: the empty amount, then the mobile
        // length, then funds (6000 over 5000), then the 10 to 10000 range.
        v.findViewById(R.id.btnRecharge).performClick();
        assertEquals("Field required", error(v, R.id.etAmount));
        set(v, R.id.etAmount, "199");
        v.findViewById(R.id.btnRecharge).performClick();
        assertEquals("Check Customer No Min10 Digit and Maximum 10 Digit", error(v, R.id.etMobile));
        set(v, R.id.etMobile, "9812345678");
        set(v, R.id.etAmount, "6000");
        v.findViewById(R.id.btnRecharge).performClick();
        assertEquals("insufficient funds to Recharge 6000", error(v, R.id.etAmount));
        set(v, R.id.etAmount, "9876500002"); // a mobile number in the amount field
        v.findViewById(R.id.btnRecharge).performClick();
        assertEquals("Error minimum Amount 10 and Maximum Amount 10000", ShadowToast.getTextOfLatestToast());
        // The range toast must stop the flow before any confirmation dialog opens.
        assertNotEquals("Make Decision", latestTitle());
        // BSNL is down: picking it warns, and Recharge stops on a toast.
        Spinner spinner = v.findViewById(R.id.spRecharge);
        // Position 2 of this operator list is BSNL; selecting it raises the warning dialog at
        // once.
        spinner.setSelection(2);
        assertTrue(message(dialog("BSNL")).startsWith("Temporary Operator Problem in BSNL"));
        set(v, R.id.etAmount, "199");
        v.findViewById(R.id.btnRecharge).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Temporary Operator Problem In"));
        // The server refuses what the stored balance allowed, once the real balance fell.
        spinner.setSelection(0);
        // The balance in prefs still reads 5000, so the client lets 199 through, and the server,
        // holding 100, refuses it and records nothing.
        server.members.get("102").balance = 100;
        v.findViewById(R.id.btnRecharge).performClick();
        dialog("Make Decision").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(message(dialog("Fail")).startsWith("Insufficient balance"));
        assertEquals(100, server.members.get("102").balance, 0.001);
        assertTrue(server.transactions.isEmpty());
    }

    @Test
    public void mobilePlansAndOffers() {
        View v = loaded(tile(0, RechargeFragment3.class));
        // Plan works with no number entered, while Offer first requires the mobile field.
        v.findViewById(R.id.btnPlan).performClick();
        assertTrue(message(dialog("AT-Plan")).startsWith("Rs 199: 28 days"));
        v.findViewById(R.id.btnOffer).performClick();
        assertEquals("Field required", error(v, R.id.etMobile));
        set(v, R.id.etMobile, "9812345678");
        v.findViewById(R.id.btnOffer).performClick();
        // The offer dialog's title includes the number that was entered.
        assertTrue(message(dialog("Offers:-AT:-9812345678")).startsWith("Special Rs 155"));
        set(v, R.id.etMobile, "9800000000");
        v.findViewById(R.id.btnOffer).performClick();
        // A number with no offers gets an Unavailable dialog that names the number.
        assertEquals("No offers for 9800000000", message(dialog("Unavailable")));
    }

    @Test
    public void amountInWordsUnderTheAmount() {
        // No operator wait is needed, since the words follow the amount text as it changes.
        View v = tile(0, RechargeFragment3.class).getView();
        // The cases cover Indian grouping into lakh and crore, and an empty field, which clears
        // the words.
        String[][] cases = {{"199", "One Hundred Ninety Nine Rupees Only"},
                {"100000", "One Lakh Rupees Only"},
                {"12345678", "One Crore Twenty Three Lakh Forty Five Thousand Six Hundred Seventy Eight Rupees Only"},
                {"", ""}};
        for (String[] c : cases) {
            set(v, R.id.etAmount, c[0]);
            assertEquals(c[1], text(v, R.id.tvWord));
        }
    }

    @Test
    public void dthRechargeWithPlanAndHeavyRefresh() {
        View v = loaded(tile(1, RechargeFragment.class));
        set(v, R.id.etVcNumber, "1012345678");
        // Heavy refresh for a VC number shows the subscriber details in a dialog.
        v.findViewById(R.id.btnHeavyRefresh).performClick();
        assertTrue(message(dialog("Heavy Refresh Result")).contains("Ramesh Joshi"));
        v.findViewById(R.id.btnPlan).performClick();
        assertTrue(message(dialog("Plan")).startsWith("Hindi Basic"));
        set(v, R.id.etAmount, "250");
        v.findViewById(R.id.btnRecharge).performClick();
        // The end-user number is checked before the amount, so a valid 250 still fails on the
        // empty number.
        assertEquals("Number should be 10 digits", error(v, R.id.etEndUserNumber));
        set(v, R.id.etEndUserNumber, "9812345678");
        set(v, R.id.etAmount, "9876500002");
        v.findViewById(R.id.btnRecharge).performClick();
        // The DTH range is 100 to 10000.
        assertEquals("Error minimum Amount 100 and Maximum Amount 10000", ShadowToast.getTextOfLatestToast());
        set(v, R.id.etAmount, "250");
        v.findViewById(R.id.btnRecharge).performClick();
        dialog("Make Decision").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(message(dialog("Success")).contains("1012345678"));
        // A successful recharge clears the VC number field.
        assertEquals("", text(v, R.id.etVcNumber));
        // Listed once, though the reply reloads the report.
        assertEquals("Tata Play", text(row(v, 1, 0), R.id.tvOperator));
        // 5000 − 250 = 4750 on the server and in prefs.
        assertEquals(4750, server.members.get("102").balance, 0.001);
        assertEquals("4750.00", prefs.getBalance());
    }

    @Test
    public void dthButtonsDoNothingWhileNoOperatorsLoaded() {
        home = dashboard("9876500002");
        // A token the server rejects makes the operator load be refused, so the spinners stay
        // empty.
        server.members.get("102").token = "expired";
        grid(home, 1);
        View v = shown(home, RechargeFragment.class).getView();
        set(v, R.id.etVcNumber, "1012345678");
        set(v, R.id.etEndUserNumber, "9812345678");
        set(v, R.id.etAmount, "250");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A refusal gives no event to wait on, so the test waits 1.5 s of wall-clock time for it
        // to arrive.
        long end = System.currentTimeMillis() + 1500;
        waitUntil("the refused BalanceEnquiry", () -> System.currentTimeMillis() > end);
        // With no operator loaded, every button must do nothing, not even open a dialog.
        for (int id : new int[]{R.id.btnPlan, R.id.btnOffer, R.id.btnHeavyRefresh, R.id.btnRecharge}) {
            v.findViewById(id).performClick();
        }
        assertEquals(0, ((Spinner) v.findViewById(R.id.spRecharge)).getCount());
        // assertSame proves that no dialog was created since before the clicks.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // The same on the Mobile and Utility tabs.
        drawer(home, 0);
        RechargeFragment2 tabs = shown(home, RechargeFragment2.class);
        for (int i : new int[]{0, 2}) {
            View t = tab(tabs, i).getView();
            int[] fields = {R.id.etMobile, R.id.etVcNumber, R.id.etEndUserNumber, R.id.etAmount};
            String[] texts = {"9812345678", "170012345678", "9812345678", "250"};
            for (int f = 0; f < fields.length; f++) {
                // Fields and buttons a tab lacks are skipped; the Mobile tab has etMobile, and the
                // Utility tab has the VC and end-user numbers.
                if (t.findViewById(fields[f]) != null) {
                    set(t, fields[f], texts[f]);
                }
            }
            long wait = System.currentTimeMillis() + 1500;
            waitUntil("the refused BalanceEnquiry", () -> System.currentTimeMillis() > wait);
            for (int id : new int[]{R.id.btnPlan, R.id.btnOffer, R.id.btnRecharge}) {
                if (t.findViewById(id) != null) {
                    t.findViewById(id).performClick();
                }
            }
            assertEquals(0, ((Spinner) t.findViewById(R.id.spRecharge)).getCount());
        }
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void utilityPaymentWithBillOffer() {
        View v = loaded(tile(2, UtilityPaymentFragment.class));
        set(v, R.id.etVcNumber, "170012345678");
        v.findViewById(R.id.btnOffer).performClick();
        assertTrue(message(dialog("ME:-170012345678")).startsWith("Bill due Rs 1240"));
        set(v, R.id.etEndUserNumber, "9812345678");
        set(v, R.id.etAmount, "9876500002");
        v.findViewById(R.id.btnRecharge).performClick();
        // The Utility range is 50 to 25000.
        assertEquals("Error minimum Amount 50 and Maximum Amount 25000", ShadowToast.getTextOfLatestToast());
        set(v, R.id.etAmount, "1240");
        v.findViewById(R.id.btnRecharge).performClick();
        dialog("Make Decision").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(message(dialog("Success")).contains("170012345678"));
        assertEquals("MSEDCL Electricity", text(row(v, 1, 0), R.id.tvOperator));
        // 5000 − 1240 = 3760 on the server and in prefs.
        assertEquals(3760, server.members.get("102").balance, 0.001);
        assertEquals("3760.00", prefs.getBalance());
    }

    @Test
    public void recentTransactionsOnEachTabShowDetailsAndShare() {
        StubServer.Member ravi = server.members.get("102");
        // Two rows are recorded, a Recharge on wallet "0" and a Transfer on wallet "1"; each tab
        // must list exactly one row, so only the wallet "0" recharge appears.
        server.record(ravi, "0", "Recharge", "Jio", "9876543210", 149, "Success", "Jio 9876543210 done");
        server.record(ravi, "1", "Transfer", "IMPS", "50100012345678", 1000, "Success", "DMT wallet row");
        RechargeFragment2 tabs = drawerRecharge();
        for (int i = 0; i < 3; i++) {
            View v = tab(tabs, i).getView();
            row(v, 1, 0);
            ListView list = v.findViewById(R.id.listTrans);
            // Tapping the row opens its details, and the negative button shares them through a
            // chooser whose wrapped intent carries the text.
            list.performItemClick(list.getChildAt(0), 0, 0);
            AlertDialog details = dialog("Transaction Details");
            assertTrue(message(details).contains("Cust No :9876543210"));
            details.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
            // The amount 149 is shown with two decimals.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Amount :149.00"));
        }
    }

    @Test
    public void processingRowReloadsTheListAndPollsStopOnceTheScreensAreLeft() {
        StubServer.Member ravi = server.members.get("102");
        server.record(ravi, "0", "Recharge", "Jio", "9876543210", 149, "Success", "Jio 9876543210 done");
        server.record(ravi, "0", "Utility", "MSEDCL Electricity", "170012345678", 1240, "Processing", "Sent to the biller");
        // As at a fresh start, each screen polls the report while its newest row is processing.
        RechargeFragment3.pollCount = RechargeFragment.retryCount = UtilityPaymentFragment.retryCount = 0;
        RechargeFragment2 tabs = drawerRecharge();
        for (int i = 0; i < 3; i++) {
            View v = loaded(tab(tabs, i));
            // Both wallet "0" rows are listed, the processing Utility row first, since the details
            // read from row 1 belong to the Jio recharge.
            row(v, 2, 0);
            ListView list = v.findViewById(R.id.listTrans);
            Object shown = list.getAdapter();
            // A tap on the processing row reloads the list (DTH, Utility); a tap meanwhile still reads it.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            assertTrue(message(dialog("Transaction Details")).contains("Cust No :9876543210"));
            // Only DTH and Utility must swap in a new adapter after the tap; the Mobile tab is not
            // waited on.
            if (i > 0) {
                waitUntil("the reload", () -> list.getAdapter() != shown);
            }
        }
        // The screens are left before the looper idles, so the pending polls fall due with their
        // fragments gone, and the test passes if nothing throws.
        home.onBackPressed();
        shown(home, DashboardFragment2.class);
        // The polls fall due (15 s, 30 s) after the screens have gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    @Test
    public void tilesLeftBeforeTheirLoadsAnswer() throws Exception {
        home = dashboard("9876500002");
        server.members.get("102").balance = 8000; // topped up meanwhile
        for (int i = 0; i < 3; i++) { // Mobile, DTH, Utility
            waitUntil("the home grid", () -> home.findViewById(R.id.gridViewDashboard) != null);
            GridView grid = home.findViewById(R.id.gridViewDashboard);
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            // This attaches the fragment now, so its loads start before the sleep.
            home.getSupportFragmentManager().executePendingTransactions();
            // Thread.sleep, unlike idling the looper, does not run main-thread tasks, so the
            // replies cannot be handled while the screen is still shown.
            Thread.sleep(1000); // its operators and report are answered meanwhile,
            home.onBackPressed(); // and the screen is left before they are read
            // Three seconds of idle time then delivers the late replies after the screen has been
            // left.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        shown(home, DashboardFragment2.class);
        assertEquals("8000.00", prefs.getBalance()); // the balances are still stored
    }

    @Test
    public void contactPickFillsLastTenDigitsOnEachTab() {
        // Registers Contacts under the contacts authority so the picker's result URI is answered
        // by it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        RechargeFragment2 tabs = drawerRecharge();
        // The four picks are Mobile's number, DTH's end-user number, Utility's end-user number and
        // Utility's consumer number via ivContactID; Math.min keeps the fourth pick on tab 2.
        int[][] pickAndField = {{R.id.ivContact, R.id.etMobile}, {R.id.ivContact, R.id.etEndUserNumber},
                {R.id.ivContact, R.id.etEndUserNumber}, {R.id.ivContactID, R.id.etVcNumber}};
        for (int i = 0; i < pickAndField.length; i++) {
            View v = tab(tabs, Math.min(i, 2)).getView();
            v.findViewById(pickAndField[i][0]).performClick();
            // The permission request is read from the dashboard, which hosts every tab.
            ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
            if (i == 1) {
                // A second tap while the system still asks is answered at once with no result.
                v.findViewById(pickAndField[i][0]).performClick();
                assertEquals("You have to allow permission.", ShadowToast.getTextOfLatestToast());
            }
            // Granting the permission lets the screen start its ACTION_PICK intent.
            grant(asked);
            Intent pick = started(Intent.ACTION_PICK);
            shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")));
            // The provider's "+91 98123-45678" ends up as its last ten digits, 9812345678.
            assertEquals("9812345678", text(v, pickAndField[i][1]));
        }
    }

    /** A contacts provider holding one phone row, _id 7, as the picker's result names it. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The row is added only when the first selection argument is "7"; any other query gets
            // an empty cursor with the same columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.NUMBER, Phone.DISPLAY_NAME});
            if (args != null && "7".equals(args[0])) {
                cursor.addRow(new Object[]{7, "+91 98123-45678", "Ravi Kumar"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ----- driving the screens -----

    private RechargeFragment2 drawerRecharge() {
        // Drawer row 0 opens the recharge tabs.
        home = dashboard("9876500002");
        drawer(home, 0);
        return shown(home, RechargeFragment2.class);
    }

    /** Opens a tile of the retailer's home grid. */
    private <T extends Fragment> T tile(int position, Class<T> type) {
        home = dashboard("9876500002");
        grid(home, position);
        return shown(home, type);
    }

    /** Selects a tab and returns its screen. */
    private static Fragment tab(RechargeFragment2 tabs, int index) {
        // The tab's fragment is taken from the pager's adapter and its view awaited, so a tab is
        // attached before anything reads it.
        ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        Fragment screen = ((RechargeFragment2.RechargePagerAdapter) pager.getAdapter()).getItem(index);
        waitUntil("tab " + index, () -> screen.getView() != null);
        return screen;
    }

    /** The screen's operator spinner, once BalanceEnquiry has filled it. */
    private static Spinner operators(Fragment screen) {
        Spinner spinner = screen.getView().findViewById(R.id.spRecharge);
        // An empty spinner means the operator load has not answered yet.
        waitUntil("operators", () -> spinner.getCount() > 0);
        return spinner;
    }

    private static View loaded(Fragment screen) {
        // The wait is run for its side effect only; the screen's view is then returned.
        operators(screen);
        return screen.getView();
    }

    /** Row i of the recent transactions, once the list holds the given count. */
    private static View row(View screen, int count, int i) {
        ListView list = screen.findViewById(R.id.listTrans);
        // The count must match exactly, so a reload that listed a row twice would never satisfy a
        // wait for one row.
        waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list.getAdapter().getView(i, null, list);
    }

    /** The user allows the permission that the system asks for, in the system's own answer. */
    private void grant(ShadowActivity.PermissionsRequest asked) {
        // Robolectric delivers permission answers through this internal result key; the extras
        // give the requested permission names and a single GRANTED entry.
        shadowOf(home).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    /** The next activity started with the action, passing over others (e.g. the sign-in's permission asks). */
    private static Intent started(String action) {
        Intent[] found = new Intent[1];
        waitUntil(action, () -> {
            // Starts that do not match are taken off the application's queue and dropped; the loop
            // stops at the first match.
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = action.equals(next.getAction()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String latestTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog shown yet, the title reads as empty.
        return d == null ? "" : String.valueOf(shadowOf(d).getTitle());
    }

    private static void set(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String error(View screen, int id) {
        // String.valueOf turns a null error into "null", so assertions always compare strings.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }
}
