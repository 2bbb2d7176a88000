/*
 * Robolectric tests that log in as a retailer or a distributor and drive the dashboard's report
 * lists, credit report, payment request forms, DTH reversal and password change against the stub
 * `server`. Each test seeds transactions with `record`, opens a screen from the grid, the drawer
 * or the bottom bar, waits for list rows with `rows`, and checks row cells, dialog titles and
 * messages, toasts or the stub's stored state. The report screens keep their filters in static
 * fields, so `clearStatics` wipes them before and after every test. Dialog buttons are pressed on
 * the latest alert dialog, so each press must come right after the dialog it targets.
 */
package com.brinelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinelio.Retailer.ChangePasswordFragment;
import com.brinelio.Retailer.DthReversalFragment;
import com.brinelio.Retailer.PaymentRequestFragment;
import com.brinelio.Retailer.PurchaseReportFragment;
import com.brinelio.member.RetailerFragment;
import com.brinelio.member.TransactionListFragment;
import com.brinelio.member.TransactionReportFragment;
import com.brinelio.member.ViewRetailerFragment;
import com.brinelio.stub.StubServer.Transaction;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Reports, purchase report, payment requests, DTH reversal and change password. */
public class ReportsTest extends AppTest {
    /**
     * Login mobiles of the two members; the password tests show that RETAILER is member "102" and
     * DISTRIBUTOR is member "101" on the stub.
     */
    static final String RETAILER = "9876500002", DISTRIBUTOR = "9876500001";

    /** The screens keep their choices in statics; each test starts and ends without them. */
    @Before
    @After
    public void clearStatics() {
        // Chained assignment sets all three to "", so no member chosen in an earlier test filters
        // this test's report.
        RetailerFragment.selectedMobile = RetailerFragment.selectedMemberId = RetailerFragment.selectedCompanyName = "";
        TransactionListFragment.fromDate = TransactionListFragment.toDate = TransactionListFragment.searchText = "";
        // "0" is the main-wallet report; the bottom Statement switches it to "1", and a leftover
        // "1" would make the drawer's Report open on the other wallet.
        TransactionReportFragment.reportType = "0";
        // WALLET_ID "0" with ":REG" gives the "Credit Report:REG" title; a DMT choice left from
        // another test would open the credit report on the DMT wallet.
        PurchaseReportFragment.WALLET_ID = "0";
        PurchaseReportFragment.walletType = ":REG";
    }

    /**
     * Seeds a stub transaction for the given member id with status "Success" and message "Done
     * <number>"; wallet "0" rows appear in the main report and wallet "1" rows in the statement
     * and the DMT credit report. The returned Transaction's id is what tests compare against TIDs.
     */
    private Transaction record(String memberId, String wallet, String kind, String operator, String number, double amount) {
        return server.record(server.members.get(memberId), wallet, kind, operator, number, amount, "Success", "Done " + number);
    }

    /**
     * Always clicks on the most recent alert dialog, so calling it after a newer dialog has opened
     * presses the wrong one.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /**
     * Both report screens use gridMember; the wait only ends when the adapter holds exactly
     * `count` rows, so a wrong count fails as a timeout rather than an assert.
     */
    private static ListView rows(View root, int count) {
        ListView list = root.findViewById(R.id.gridMember);
        waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Builds a fresh row view from the adapter with no recycled view, so it reads the adapter's
     * data even for rows not laid out on screen.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void retailerReportRowDetailsShareAndStatement() {
        // Four records, but the retailer's main report shows one row: the wallet "1" transfer, the
        // credit and member 103's recharge are all left out.
        Transaction mobile = record("102", "0", "recharge", "Airtel", "9812345678", 199);
        record("102", "1", "transfer", "IMPS", "50100123456789", 2500);
        record("102", "0", "credit", "Balance Transfer", DISTRIBUTOR, 3000);
        record("103", "0", "recharge", "Jio", "9898989898", 149);
        DashboardActivity d = dashboard(RETAILER);
        grid(d, 3);
        ListView list = rows(shown(d, TransactionReportFragment.class).getView(), 1);
        assertEquals("9812345678", row(list, 0, R.id.tvName));
        assertEquals("" + mobile.id, row(list, 0, R.id.tvTid));
        assertEquals("199.00", row(list, 0, R.id.tvCost));
        click(list, 0);
        // The row's detail dialog is titled with the recharged number and its message carries
        // status and TID.
        assertTrue(message(dialog("9812345678")).contains("Status : Success\nTID : " + mobile.id));
        // The negative button shares the details: a chooser intent is started whose wrapped intent
        // carries the text.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent[] share = new Intent[1];
        // A one-element array holds the intent because the lambda can't assign a local; started
        // activities that are not choosers are skipped until a chooser appears.
        waitUntil("share", () -> (share[0] = shadowOf(d).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(share[0].getAction()));
        Intent sent = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Operator :Airtel"));

        // Back returns the retailer to their home screen, DashboardFragment2, before the bottom
        // bar is used.
        d.onBackPressed();
        shown(d, DashboardFragment2.class);
        ((BottomNavigationView) d.findViewById(R.id.bottom_navigation_menu)).setSelectedItemId(R.id.bottomNavigationStatement);
        // The Statement item works by setting reportType to "1"; its one row is the wallet "1"
        // IMPS transfer to the account number.
        waitUntil("statement", () -> TransactionReportFragment.reportType.equals("1"));
        list = rows(shown(d, TransactionReportFragment.class).getView(), 1);
        assertEquals("50100123456789", row(list, 0, R.id.tvName));

        // The drawer's Report, after the Statement, is the main wallet again.
        d.onBackPressed();
        drawer(d, 1);
        list = rows(shown(d, TransactionReportFragment.class).getView(), 1);
        assertEquals("9812345678", row(list, 0, R.id.tvName));
    }

    @Test
    public void distributorReportFromDrawerWithSearch() {
        // Both transfers are in wallet "0", so the distributor's Statement (wallet "1") has no
        // rows and answers with the "No Record Found" error.
        record("101", "0", "transfer", "Balance Transfer", RETAILER, 5000);
        record("101", "0", "transfer", "Balance Transfer", "9876500003", 700);
        DashboardActivity d = dashboard(DISTRIBUTOR);
        shown(d, DashboardFragment.class);
        ((BottomNavigationView) d.findViewById(R.id.bottom_navigation_menu)).setSelectedItemId(R.id.bottomNavigationStatement);
        assertEquals("No Record Found", message(dialog("Error")));
        d.onBackPressed();
        // Drawer row 4 is the distributor's report; it lists both transfers, with the second one
        // seeded shown first.
        drawer(d, 4);
        View root = shown(d, TransactionReportFragment.class).getView();
        ListView list = rows(root, 2);
        assertEquals("9876500003", row(list, 0, R.id.tvName));
        type(root, R.id.etSearch, "9876500003");
        root.findViewById(R.id.btnSearch).performClick();
        // Back closes "Fetching Reports..", and a row of the list still shown is tapped before the
        // reply: its own details show.
        ShadowDialog.getLatestDialog().cancel();
        // Row 1 of the old list is the 5000 transfer to RETAILER; the detail dialog titled
        // RETAILER shows the tap reads the list still on screen, not the pending search.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(RETAILER, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // Once the reply lands, the search for 9876500003 narrows the list to the 700 transfer.
        list = rows(root, 1);
        assertEquals("700.00", row(list, 0, R.id.tvCost));
    }

    @Test
    public void reportLeftBeforeItsReply() {
        record("102", "0", "recharge", "Airtel", "9812345678", 199);
        DashboardActivity d = dashboard(RETAILER);
        shown(d, DashboardFragment2.class);
        ListView drawer = d.findViewById(R.id.left_drawer);
        // Each screen is left at once, so its server reply arrives while home is shown.
        for (int row : new int[]{1, 2, 4}) { // Report, Payment Request (its banks), Credit Report
            drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
            d.onBackPressed(); // at once: home again, before the screen's reply
            // Wall-clock wait: the reply comes back on real network threads, which the looper
            // idling does not advance.
            long until = System.currentTimeMillis() + 1500;
            waitUntil("the reply", () -> System.currentTimeMillis() > until);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past a second Back's 2 s
            // Home still shown after the late reply means the reply neither crashed the activity
            // nor reopened its screen.
            shown(d, DashboardFragment2.class);
        }
    }

    @Test
    public void reportMessageShownOnceWithoutReload() {
        // Nothing is seeded, so the report ends in the "No Record Found" error.
        DashboardActivity d = dashboard(RETAILER);
        drawer(d, 1);
        TransactionReportFragment report = shown(d, TransactionReportFragment.class);
        assertEquals("No Record Found", message(dialog("Error")));
        // After 1.5 s of real time the same fragment instance must still be shown and exactly one
        // "Error" alert must have appeared in the whole run; a reload would replace the fragment
        // or show the error again.
        long until = System.currentTimeMillis() + 1500;
        waitUntil("a while", () -> System.currentTimeMillis() > until);
        assertEquals(report, shown(d, TransactionReportFragment.class));
        long errors = ShadowDialog.getShownDialogs().stream()
                .filter(x -> x instanceof AlertDialog && "Error".equals(String.valueOf(shadowOf((AlertDialog) x).getTitle())))
                .count();
        assertEquals(1, errors);
    }

    @Test
    public void memberReportForChosenPeriodAndSearch() {
        record("102", "0", "recharge", "Airtel", "9812345678", 199);
        record("102", "0", "recharge", "Vi", "9700000000", 99);
        // Back-dated to 01/01/2020, before the from date picked below, so this 299 record drops
        // out; the Vi number fails the "98123" search and member 108's record belongs to someone
        // else, leaving the 199 row.
        record("102", "0", "recharge", "Airtel", "9812345678", 299).date = "01/01/2020 10:00:00";
        record("108", "0", "recharge", "Jio", "9822222222", 239);
        DashboardActivity d = dashboard(DISTRIBUTOR);
        drawer(d, 3); // View Retailer: his retailer's row, then "Show Transaction"
        ListView members = shown(d, ViewRetailerFragment.class).getView().findViewById(R.id.listRetailer);
        waitUntil("his members", () -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
        click(members, 0);
        // The negative button of the member's dialog opens the date and search form for that
        // member.
        anyDialog("Ravi Mobile Shop").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        View form = shown(d, TransactionListFragment.class).getView();
        form.findViewById(R.id.btnFromDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2020, 0, 2) is 2 January 2020 and the button shows
        // "2020-01-02".
        picker.updateDate(2020, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("from date", () -> ((TextView) form.findViewById(R.id.btnFromDate)).getText().toString().equals("2020-01-02"));
        type(form, R.id.etSearch, "98123");
        form.findViewById(R.id.btnShow).performClick();
        ListView list = rows(shown(d, TransactionReportFragment.class).getView(), 1);
        assertEquals("199.00", row(list, 0, R.id.tvCost));
        // The report's toolbar title is the chosen member's company name.
        assertEquals("Ravi Mobile Shop", DashboardActivity.toolbar.getTitle().toString());
        // The typed search is kept in the static field, which is why clearStatics wipes it.
        assertEquals("98123", TransactionListFragment.searchText);

        // A member of his sub-distributor: Joshi Agencies, Show Member, Pooja Nair.
        drawer(d, 3);
        Fragment all = shown(d, ViewRetailerFragment.class);
        // Row 3 of the full list is the sub-distributor; the neutral button opens her own member
        // list, a new fragment whose view must exist before use.
        click(all.getView().findViewById(R.id.listRetailer), 3);
        anyDialog("Joshi Agencies").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil("her list", () -> shown(d) != all && shown(d).getView() != null);
        click(shown(d, ViewRetailerFragment.class).getView().findViewById(R.id.listRetailer), 0);
        anyDialog("Nair Mobile Care").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Shown with an empty form: the 239 row for 9822222222 would fail the earlier "98123"
        // search, so that search does not carry over to this form.
        shown(d, TransactionListFragment.class).getView().findViewById(R.id.btnShow).performClick();
        list = rows(shown(d, TransactionReportFragment.class).getView(), 1);
        assertEquals("239.00", row(list, 0, R.id.tvCost));
    }

    @Test
    public void retailerPurchaseReportBothWallets() {
        // A 3000 REG credit and a 1500 DMT credit; the recharge is not a credit, so each wallet
        // shows one row.
        Transaction reg = record("102", "0", "credit", "Balance Transfer", DISTRIBUTOR, 3000);
        record("102", "1", "credit", "Balance Transfer", DISTRIBUTOR, 1500);
        record("102", "0", "recharge", "Airtel", "9812345678", 199);
        // Setting the stub balance checks that opening the credit report refreshes the stored
        // balance, formatted as "7800.00".
        server.members.get("102").balance = 7800;
        DashboardActivity d = dashboard(RETAILER);
        grid(d, 5);
        View root = shown(d, PurchaseReportFragment.class).getView();
        ListView list = rows(root, 1);
        assertEquals("Credit Report:REG", DashboardActivity.toolbar.getTitle().toString());
        assertEquals("3000", row(list, 0, R.id.tvCost));
        waitUntil("balance", () -> "7800.00".equals(prefs.getBalance()));
        click(list, 0);
        assertTrue(message(dialog("Transaction Details")).startsWith("Transaction Id : " + reg.id));
        // Counted before the switch so the later reloads can be checked against it.
        long dispatchers = volleyDispatchers();
        ((Switch) root.findViewById(R.id.switchDMT)).setChecked(true);
        // The REG row still shown while the DMT rows load is the one a tap opens.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The tap lands before the DMT reply, and the dialog still names the REG transaction.
        assertTrue(message(latestDialog()).startsWith("Transaction Id : " + reg.id));
        // The wait ends on the DMT row's 1500 cost, proving the list was replaced and not
        // extended.
        waitUntil("DMT rows", () -> list.getAdapter().getCount() == 1 && "1500".equals(row(list, 0, R.id.tvCost)));
        assertEquals("Credit Report:DMT", DashboardActivity.toolbar.getTitle().toString());
        // Each reload goes through the screen's one request queue: no further Volley threads.
        ((Switch) root.findViewById(R.id.switchDMT)).setChecked(false);
        waitUntil("REG rows", () -> "3000".equals(row(list, 0, R.id.tvCost)));
        assertTrue(volleyDispatchers() <= dispatchers);
    }

    /** Live Volley network threads; each request queue started and not stopped holds four. */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void retailerPaymentRequestIsRecordedAsPending() {
        DashboardActivity d = dashboard(RETAILER);
        drawer(d, 2);
        View root = shown(d, PaymentRequestFragment.class).getView();
        Spinner bank = root.findViewById(R.id.spBank);
        // The bank spinner is filled from the server with three entries; picking position 2
        // reveals that bank's details, including its IFSC.
        waitUntil("banks", () -> bank.getAdapter() != null && bank.getAdapter().getCount() == 3);
        bank.setSelection(2);
        TextView details = root.findViewById(R.id.tvBankDetails);
        waitUntil("bank details", () -> details.getVisibility() == View.VISIBLE);
        assertTrue(details.getText().toString().contains("SBIN0001234"));
        type(root, R.id.etAmt, "5000");
        type(root, R.id.etRefNumber, "UTR778899");
        root.findViewById(R.id.btnSubmit).performClick();
        // Submitting opens a confirmation quoting the bank account; only its positive button sends
        // the request.
        assertTrue(message(dialog("Confirm Fake Request can suspend account")).contains("A/C No : 38912345678"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(dialog("Success")).contains("pending"));
        // After success the amount field is cleared, ready for a new request.
        assertEquals("", ((EditText) root.findViewById(R.id.etAmt)).getText().toString());

        // Drawer row 4 is the retailer's Credit Report, where the new request appears as a 5000
        // row with status Pending.
        drawer(d, 4);
        ListView list = rows(shown(d, PurchaseReportFragment.class).getView(), 1);
        assertEquals("5000", row(list, 0, R.id.tvCost));
        assertEquals("Pending", row(list, 0, R.id.tvStatus));
    }

    @Test
    public void paymentRequestRefusedOnScreen() {
        DashboardActivity d = dashboard(RETAILER);
        drawer(d, 2);
        View root = shown(d, PaymentRequestFragment.class).getView();
        Spinner bank = root.findViewById(R.id.spBank);
        waitUntil("banks", () -> bank.getAdapter() != null && bank.getAdapter().getCount() == 3);
        bank.setSelection(1);
        type(root, R.id.etAmt, "5000");
        root.findViewById(R.id.btnSubmit).performClick();
        // With no reference number the form marks that field with an error and sends nothing.
        assertNotNull(((EditText) root.findViewById(R.id.etRefNumber)).getError());
        type(root, R.id.etAmt, "500");
        type(root, R.id.etRefNumber, "UTR1");
        root.findViewById(R.id.btnSubmit).performClick();
        // 500 is below the retailer's 1000 minimum, refused with an error dialog.
        assertEquals("Minimum Amount 1000 Require for Dealer...", message(dialog("Error")));
        type(root, R.id.etAmt, "5000");
        type(root, R.id.etRefNumber, "U");
        root.findViewById(R.id.btnSubmit).performClick();
        // A one-character reference is refused as invalid.
        assertEquals("Invalid Ref No", message(dialog("Error")));
        // With DmtAllow "FALSE", choosing wallet mode 1 makes the submit answer "Unavailable"
        // instead of sending.
        prefs.setValue("DmtAllow", "FALSE");
        type(root, R.id.etRefNumber, "UTR1");
        ((Spinner) root.findViewById(R.id.spWalletMode)).setSelection(1);
        root.findViewById(R.id.btnSubmit).performClick();
        assertTrue(message(dialog("Unavailable")).startsWith("DMT service is not activated"));
    }

    @Test
    public void distributorPaymentRequestFromAddMoney() {
        DashboardActivity d = dashboard(DISTRIBUTOR);
        grid(d, 5);
        // For a distributor grid item 5 starts PaymentChoiceActivity; btnDispute loads the form
        // into that activity, so the wait covers both the spinner existing and its banks arriving.
        Activity choice = follow(d, PaymentChoiceActivity.class);
        choice.findViewById(R.id.btnDispute).performClick();
        waitUntil("banks", () -> choice.findViewById(R.id.spBank) != null
                && ((Spinner) choice.findViewById(R.id.spBank)).getAdapter() != null);
        Spinner bank = choice.findViewById(R.id.spBank);
        bank.setSelection(1);
        // The form lives in the activity, not a fragment, so fields are found from the window's
        // decor view.
        type(choice.getWindow().getDecorView(), R.id.etAmt, "9000");
        type(choice.getWindow().getDecorView(), R.id.etRefNumber, "NEFT12345");
        choice.findViewById(R.id.btnSubmit).performClick();
        // 9000 is under the distributor minimum of 10000; 15000 then passes to the HDFC Bank
        // confirmation.
        assertEquals("Minimum Amount 10000 Require for Distributors...", message(dialog("Error")));
        type(choice.getWindow().getDecorView(), R.id.etAmt, "15000");
        choice.findViewById(R.id.btnSubmit).performClick();
        assertTrue(message(dialog("Confirm Fake entry may suspend your account")).contains("Bank Name : HDFC Bank"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(dialog("Success")).contains("HDFC Bank, Ref No NEFT12345"));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        // Drawer row 7 is the distributor's Credit Report, where the request shows as Pending
        // 15000.
        drawer(d, 7);
        ListView list = rows(shown(d, PurchaseReportFragment.class).getView(), 1);
        assertEquals("Pending", row(list, 0, R.id.tvStatus));
        assertEquals("15000", row(list, 0, R.id.tvCost));
    }

    @Test
    public void retailerDthReversal() {
        Transaction dth = record("102", "0", "DTH", "Tata Play", "1234567890", 350);
        DashboardActivity d = dashboard(RETAILER);
        grid(d, 6);
        View root = shown(d, DthReversalFragment.class).getView();
        // The reversal is asked for by TID with a remark; the "Make Decision" dialog quotes the
        // remark before the positive button sends it.
        type(root, R.id.etTid, "" + dth.id);
        type(root, R.id.etRemark, "Wrong VC number");
        root.findViewById(R.id.btnSubmit).performClick();
        assertTrue(message(dialog("Make Decision")).contains("Remark : Wrong VC number"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(dialog("Success")).contains("Tata Play 1234567890"));
        // A successful reversal clears the TID field.
        assertEquals("", ((EditText) root.findViewById(R.id.etTid)).getText().toString());
    }

    @Test
    public void distributorDthReversalRefusals() {
        Transaction own = record("101", "0", "DTH", "Dish TV", "0123456789", 400);
        Transaction mobile = record("101", "0", "recharge", "Airtel", "9812345678", 199);
        Transaction other = record("102", "0", "DTH", "Tata Play", "1234567890", 350);
        DashboardActivity d = dashboard(DISTRIBUTOR);
        drawer(d, 6);
        View root = shown(d, DthReversalFragment.class).getView();
        // An empty TID is refused on the field itself with no dialog.
        root.findViewById(R.id.btnSubmit).performClick();
        assertNotNull(((EditText) root.findViewById(R.id.etTid)).getError());
        // Cases run in order: another member's TID, the distributor's own mobile recharge, his DTH
        // TID (accepted) and the same TID again, which fails only because the third case already
        // requested it.
        String[][] cases = {{"" + other.id, "No transaction"}, {"" + mobile.id, "not a DTH recharge"},
                {"" + own.id, "is requested"}, {"" + own.id, "already requested"}};
        for (String[] c : cases) {
            type(root, R.id.etTid, c[0]);
            root.findViewById(R.id.btnSubmit).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            // Only the accepted request is titled "Success"; every refusal is titled "Fail".
            String title = c[1].equals("is requested") ? "Success" : "Fail";
            assertTrue(message(dialog(title)).contains(c[1]));
        }
    }

    @Test
    public void retailerChangesPasswordAndTheOldOneFails() {
        DashboardActivity d = dashboard(RETAILER);
        grid(d, 9);
        View root = shown(d, ChangePasswordFragment.class).getView();
        type(root, R.id.etOldPassword, "1234");
        type(root, R.id.etNewPassword, "5678");
        // A confirmation that differs from the new password sets an error on the confirm field and
        // sends nothing.
        type(root, R.id.etConfirmPassword, "5679");
        root.findViewById(R.id.btnChange).performClick();
        assertEquals("Password does not match", ((EditText) root.findViewById(R.id.etConfirmPassword)).getError().toString());
        type(root, R.id.etConfirmPassword, "5678");
        root.findViewById(R.id.btnChange).performClick();
        assertEquals("Transaction password changed", message(dialog("Success")));
        // The change updates both the stub member and the locally stored DMT_PASSWORD.
        assertEquals("5678", server.members.get("102").password);
        assertEquals("5678", prefs.getValue("DMT_PASSWORD"));

        // The old password 1234 is now refused and the stored password stays 5678.
        type(root, R.id.etOldPassword, "1234");
        type(root, R.id.etNewPassword, "9999");
        type(root, R.id.etConfirmPassword, "9999");
        root.findViewById(R.id.btnChange).performClick();
        assertEquals("Invalid old password", message(dialog("Fail")));
        assertEquals("5678", server.members.get("102").password);
    }

    @Test
    public void distributorChangePasswordFromGrid() {
        DashboardActivity d = dashboard(DISTRIBUTOR);
        // The distributor's grid places Change Password at 10, one after the retailer's 9.
        grid(d, 10);
        View root = shown(d, ChangePasswordFragment.class).getView();
        type(root, R.id.etOldPassword, "1234");
        type(root, R.id.etNewPassword, "4321");
        type(root, R.id.etConfirmPassword, "4321");
        root.findViewById(R.id.btnChange).performClick();
        assertEquals("Transaction password changed", message(dialog("Success")));
        assertEquals("4321", server.members.get("101").password);
    }
}
