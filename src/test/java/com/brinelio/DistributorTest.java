/*
 * Drives a distributor's member screens from end to end against the test server. It signs in as
 * mobile 9876500001 (member 101) and reaches each screen through the drawer, the home grid, the
 * bottom bar or the Edit Retailer tabs. Each test fills fields, taps buttons and answers dialogs
 * found by title, then checks two things: what the screen shows, and what the server's members and
 * transaction records hold. Several helpers idle the main looper after a tap, so that the dialog
 * or toast the tap raises can be found on the next line. The nested provider answers the contact
 * pick of the DMT transfer test.
 */
package com.brinelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinelio.Retailer.DmtTransferFragment;
import com.brinelio.member.BalanceTransferFragment;
import com.brinelio.member.ChangeMobileFragment;
import com.brinelio.member.CreateDistributorFragment;
import com.brinelio.member.CreateRetailerFragment;
import com.brinelio.member.RechargeFragment;
import com.brinelio.member.RefundBalanceFragment;
import com.brinelio.member.ResetSmsPinFragment;
import com.brinelio.member.ViewRetailerFragment;
import com.brinelio.stub.StubServer.Member;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The distributor's member screens: create, list, edit, transfer and refund, reset SMS PIN. */
public class DistributorTest extends AppTest {

    /**
     * Drawer entry 2 opens Create Retailer. After the confirm, the server holds the new member
     * under parent 101, with the name joined from the two name fields that create fills; signing
     * in with the new mobile shows the account works.
     */
    @Test
    public void createRetailerFromTheDrawerMakesAMemberWhoCanSignIn() {
        DashboardActivity home = dashboard("9876500001");
        drawer(home, 2);
        Fragment screen = shown(home, CreateRetailerFragment.class);
        create(screen, "9876512345", "Verma Telecom Hub");
        // The form's own checks passed, so a "Make Decision" confirm appears, and its positive
        // button sends the request.
        answer("Make Decision", DialogInterface.BUTTON_POSITIVE);
        anyDialog("Success");
        Member made = server.byMobile("9876512345");
        assertEquals("101", made.parentId);
        assertEquals("Deepak Verma", made.name);
        assertEquals("Verma Telecom Hub", made.company);
        signIn("9876512345");
    }

    /**
     * Grid entry 2 reaches the same screen as drawer entry 2.
     */
    @Test
    public void createRetailerRefusesABadMobileOrCompany() {
        DashboardActivity home = dashboard("9876500001");
        grid(home, 2);
        Fragment screen = shown(home, CreateRetailerFragment.class);
        create(screen, "98765", "Verma Telecom");
        // A five-digit mobile is caught on the field itself, before any request is made.
        assertEquals("Number should be 10 digits", String.valueOf(((EditText) view(screen, R.id.etMobile)).getError()));
        create(screen, "9876512345", "Verma");
        // A one-word company is refused by a toast, and the next assertion shows that nothing
        // reached the server.
        assertTrue(ShadowToast.showedToast("Company name should have space"));
        assertNull(server.byMobile("9876512345"));
        // a mobile already in use: the server refuses
        create(screen, "9876500006", "Verma Telecom");
        answer("Make Decision", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mobile number 9876500006 is already registered", message(anyDialog("Fail")));
        // The existing member keeps parent 105, so the refused create changed nothing.
        assertEquals("105", server.byMobile("9876500006").parentId);
    }

    /**
     * Leaving while the create request is in flight must not break the app: the member is still
     * made, and once the late reply has been handled the dashboard home is what is shown.
     */
    @Test
    public void createRetailerLeftBeforeTheReplyIsStillMade() {
        DashboardActivity home = dashboard("9876500001");
        drawer(home, 2);
        Fragment screen = shown(home, CreateRetailerFragment.class);
        create(screen, "9876512345", "Verma Telecom Hub");
        // The button is clicked directly rather than through answer, so that no idle runs and only
        // the one posted task runs next.
        anyDialog("Make Decision").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // Confirm: the request goes
        ShadowDialog.getLatestDialog().cancel(); // Back closes "Processing.."
        home.onBackPressed(); // and leaves for the home screen before the reply
        waitUntil("the member", () -> server.byMobile("9876512345") != null);
        // The deadline is taken after the member appears, which gives the late reply one
        // wall-clock second to arrive and be handled on a screen already left.
        long until = System.currentTimeMillis() + 1000;
        waitUntil("the reply", () -> System.currentTimeMillis() > until);
        shown(home, DashboardFragment.class);
    }

    /**
     * The fragment is put into content_frame with commitNow, so it is in place synchronously
     * without a menu entry. The member it makes is of type Distributor with parent 101.
     */
    @Test
    public void createDistributorPutsANewDistributorUnderHim() {
        DashboardActivity home = dashboard("9876500001");
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new CreateDistributorFragment()).commitNow();
        Fragment screen = shown(home, CreateDistributorFragment.class);
        create(screen, "9876522222", "Khan Distributors");
        answer("Make Decision", DialogInterface.BUTTON_POSITIVE);
        anyDialog("Success");
        Member made = server.byMobile("9876522222");
        assertEquals("Distributor", made.type);
        assertEquals("101", made.parentId);
    }

    @Test
    public void viewRetailerListsHisMembersAndThoseOfADistributorUnderHim() {
        DashboardActivity home = dashboard("9876500001");
        drawer(home, 3);
        Fragment screen = shown(home, ViewRetailerFragment.class);
        ListView list = rows(screen, 4); // 102, 103, 104, 107; never 105's 106
        click(list, 2);
        // Row 2 is member 104 (mobile 9876500004), which is In-Active, so tapping it only toasts
        // and opens no dialog.
        assertTrue(ShadowToast.showedToast("Operation cannot performed 9876500004 is In-Active status"));
        click(list, 3);
        answer("Joshi Agencies", DialogInterface.BUTTON_NEUTRAL); // Show Member
        // The members screen is another ViewRetailerFragment, so waiting on the class alone would
        // match the old screen; comparing against screen waits for the replacement.
        waitUntil("his members", () -> shown(home) != screen);
        Fragment members = shown(home, ViewRetailerFragment.class);
        // The single row of the sub-distributor's list is built through the adapter with no parent
        // or convert view, and its name field is read.
        assertEquals("Pooja Nair", ((TextView) rows(members, 1).getAdapter().getView(0, null, null)
                .findViewById(R.id.tvName)).getText().toString());
        // The toolbar is a static field of DashboardActivity, and its title becomes the company of
        // the distributor whose members are listed.
        assertEquals("Joshi Agencies", DashboardActivity.toolbar.getTitle().toString());
    }

    @Test
    public void viewRetailerFromTheGridSearches() {
        DashboardActivity home = dashboard("9876500001");
        grid(home, 3);
        Fragment screen = shown(home, ViewRetailerFragment.class);
        rows(screen, 4);
        type(screen, R.id.etSearchString, "anita");
        view(screen, R.id.btnGo).performClick();
        // A row of the list still shown, tapped before the search's reply, is that row's member.
        ListView list = view(screen, R.id.listRetailer);
        // The item view comes from the adapter with the list as parent, and position and id are
        // both 1, as a real tap on the second row would pass them.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        anyDialog("Anita Telecom");
        // After the search's reply, only the matching member is left in the list.
        rows(screen, 1);
    }

    /**
     * Drawer entry 0 is Balance Transfer.
     */
    @Test
    public void balanceTransferMovesTheMainBalanceToHisRetailer() {
        DashboardActivity home = dashboard("9876500001");
        drawer(home, 0);
        BalanceTransferFragment screen = shown(home, BalanceTransferFragment.class);
        Spinner retailers = loaded(screen);
        assertEquals(3, retailers.getCount()); // 102, 103 and 107; 104 is In-Active
        // Choosing spinner entry 1 (member 103) and then idling lets the selection listener fill
        // the mobile field.
        retailers.setSelection(1);
        idle();
        assertEquals("9876500003", text(screen.getView(), R.id.etMobile));
        transfer(screen, "1000");
        anyDialog("Success");
        // 100000 minus 1000 leaves 99000 for 101, while 103 goes from 1500 to 2500. Main-balance
        // moves are recorded on wallet "0" as a debit on the sender paired with a credit on the
        // receiver.
        assertEquals(99000, server.members.get("101").balance, 0);
        assertEquals(2500, server.members.get("103").balance, 0);
        assertTrue(recorded("101", "0", "debit", 1000) && recorded("103", "0", "credit", 1000));
    }

    /**
     * The list dialog's positive button opens Balance Transfer limited to the tapped retailer: the
     * spinner holds only him, and the mobile and shop fields are filled from his record.
     */
    @Test
    public void balanceTransferFromTheListComesWithThatRetailer() {
        DashboardActivity home = dashboard("9876500001");
        drawer(home, 3);
        Fragment list = shown(home, ViewRetailerFragment.class);
        click(rows(list, 4), 1);
        answer("Anita Telecom", DialogInterface.BUTTON_POSITIVE); // Bal Transfer
        BalanceTransferFragment screen = shown(home, BalanceTransferFragment.class);
        assertEquals(1, loaded(screen).getCount());
        assertEquals("9876500003", text(screen.getView(), R.id.etMobile));
        assertEquals("Anita Desai", text(screen.getView(), R.id.tvShop));
    }

    @Test
    public void balanceTransferRefusals() {
        DashboardActivity home = dashboard("9876500001");
        // An In-Active member tapped in the list is not preselected for the grid's Bal Transfer.
        drawer(home, 3);
        // Tapping In-Active row 2 and then going back must not carry that member into the grid's
        // screen, which still loads all three active retailers.
        click(rows(shown(home, ViewRetailerFragment.class), 4), 2);
        home.onBackPressed();
        grid(home, 0);
        BalanceTransferFragment screen = shown(home, BalanceTransferFragment.class);
        assertEquals(3, loaded(screen).getCount());
        type(screen, R.id.etAmt, "100001");
        click(screen, R.id.btnTrans);
        // 100001 is one over the 100000 main balance.
        assertTrue(ShadowToast.showedToast("Balance is not enough, Current balance is 100000.0"));
        // The reset makes the next showedToast check pass only on a toast raised after this point,
        // since the text is the same.
        ShadowToast.reset();
        // 3000000000 is above Integer.MAX_VALUE (2147483647), and it must still give the same
        // balance refusal.
        type(screen, R.id.etAmt, "3000000000");
        click(screen, R.id.btnTrans);
        assertTrue(ShadowToast.showedToast("Balance is not enough, Current balance is 100000.0"));
        // a retailer of another distributor: the server refuses
        type(screen, R.id.etMobile, "9876500006");
        transfer(screen, "1000");
        assertEquals("Member 9876500006 not found under you", message(anyDialog("Fail")));
        // Neither side moved: 101 keeps 100000 and 106 keeps 3000.
        assertEquals(100000, server.members.get("101").balance, 0);
        assertEquals(3000, server.members.get("106").balance, 0);
    }

    @Test
    public void dmtTransferSendsTheDmtBalanceToAPickedContact() {
        // Registers Contacts under the contacts authority, so the pick's query reaches it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // Retailer 102 (mobile 9876500002) reaches DMT Transfer from the bottom bar.
        DashboardActivity home = dashboard("9876500002");
        bottomBar(home, R.id.bottomNavigationTransfer);
        DmtTransferFragment screen = shown(home, DmtTransferFragment.class);
        click(screen, R.id.ivContact);
        ShadowActivity activity = shadowOf(home);
        // The permission request is kept so that it can be answered by hand later.
        ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
        // A second tap while the system still asks is answered at once with no result.
        click(screen, R.id.ivContact);
        assertEquals("You have to allow permission.", ShadowToast.getTextOfLatestToast());
        // Granting the permission completes the first tap, which then starts the contact picker
        // for a result.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent pick = activity.getNextStartedActivityForResult().intent;
        // The result points at phone row 6. The provider returns the number formatted as "+91
        // 98765 00006", and the field must end up with the ten digits 9876500006.
        activity.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "6")));
        assertEquals("9876500006", text(screen.getView(), R.id.etMobile));
        transfer(screen, "600");
        anyDialog("Success");
        // 250000 minus 600 is 249400, and 106 goes from 1000 to 1600. DMT moves are recorded on
        // wallet "1".
        assertEquals(249400, server.members.get("102").dmtBalance, 0);
        assertEquals(1600, server.members.get("106").dmtBalance, 0);
        assertTrue(recorded("102", "1", "debit", 600) && recorded("106", "1", "credit", 600));
    }

    /**
     * A distributor's DMT screen lists his retailers, and spinner entry 0 is member 102.
     */
    @Test
    public void dmtTransferOfADistributorGoesToHisRetailerWithinTheLimits() {
        DashboardActivity home = dashboard("9876500001");
        bottomBar(home, R.id.bottomNavigationTransfer);
        DmtTransferFragment screen = shown(home, DmtTransferFragment.class);
        loaded(screen).setSelection(0);
        idle();
        assertEquals("9876500002", text(screen.getView(), R.id.etMobile));
        type(screen, R.id.etAmt, "499");
        click(screen, R.id.btnTrans);
        // 499 is one under the minimum of 500.
        assertTrue(ShadowToast.showedToast("Minimum Amount Should be 500"));
        type(screen, R.id.etAmt, "50001");
        click(screen, R.id.btnTrans);
        // 50001 is one over his DMT balance of 50000.
        assertTrue(ShadowToast.showedToast("Balance is not enough, Current balance is 50000.0"));
        transfer(screen, "500");
        anyDialog("Success");
        // Sending 500 moves his DMT balance from 50000 to 49500, and 102's from 250000 to 250500.
        assertEquals(49500, server.members.get("101").dmtBalance, 0);
        assertEquals(250500, server.members.get("102").dmtBalance, 0);
    }

    /**
     * Refund (drawer entry 1) moves main balance from a retailer back to the distributor. The
     * limit checked on screen is the retailer's balance, which is 5000 for 102.
     */
    @Test
    public void refundTakesBalanceBackButNeverBelowZero() {
        DashboardActivity home = dashboard("9876500001");
        drawer(home, 1);
        RefundBalanceFragment screen = shown(home, RefundBalanceFragment.class);
        loaded(screen).setSelection(0);
        idle();
        type(screen, R.id.etAmt, "5001");
        click(screen, R.id.btnTrans);
        assertTrue(ShadowToast.showedToast("Balance is not enough, Current balance is 5000.0"));
        transfer(screen, "1000");
        anyDialog("Success");
        // 101 gains 1000 (100000 to 101000) and 102 loses it (5000 to 4000), recorded as a debit
        // on 102 and a credit on 101.
        assertEquals(101000, server.members.get("101").balance, 0);
        assertEquals(4000, server.members.get("102").balance, 0);
        assertTrue(recorded("102", "0", "debit", 1000) && recorded("101", "0", "credit", 1000));
        // the retailer spent it since the list was loaded: the server refuses
        server.members.get("102").balance = 300;
        type(screen, R.id.etMobile, "9876500002");
        transfer(screen, "1000");
        anyDialog("Fail");
        // The refused refund leaves 102 at 300, not below zero.
        assertEquals(300, server.members.get("102").balance, 0);
    }

    /**
     * Drawer entry 8 opens RechargeFragment, whose Change Mobile tab edits a retailer. The new
     * mobile replaces 102's and can then sign in.
     */
    @Test
    public void editRetailerChangesHisMobileWhichThenSignsIn() {
        DashboardActivity home = dashboard("9876500001");
        drawer(home, 8);
        Fragment screen = tab(shown(home, RechargeFragment.class), ChangeMobileFragment.class);
        loaded(screen).setSelection(0);
        idle();
        assertEquals("9876500002", text(screen.getView(), R.id.etOldMobile));
        type(screen, R.id.etNewMobile, "9876511111");
        click(screen, R.id.btnChange);
        answer("Make Decision", DialogInterface.BUTTON_POSITIVE);
        anyDialog("Success");
        assertEquals("9876511111", server.members.get("102").mobile);
        signIn("9876511111");
    }

    @Test
    public void editRetailerUpdatesNameAndCompanyFromTheGrid() {
        DashboardActivity home = dashboard("9876500001");
        grid(home, 8);
        Fragment screen = tab(shown(home, RechargeFragment.class), ChangeMobileFragment.class);
        loaded(screen).setSelection(1);
        idle();
        type(screen, R.id.tvOwnerName, "Anita Sharma");
        type(screen, R.id.tvShop, "Anita");
        click(screen, R.id.btnUpdate);
        // A one-word company is refused by a toast before any confirm; the spaced name that
        // follows is sent, together with the new owner name.
        assertTrue(ShadowToast.showedToast("Company name should have space"));
        type(screen, R.id.tvShop, "Anita Telecom Centre");
        click(screen, R.id.btnUpdate);
        answer("Make Decision", DialogInterface.BUTTON_POSITIVE);
        anyDialog("Success");
        Member m = server.members.get("103");
        assertEquals("Anita Sharma", m.name);
        assertEquals("Anita Telecom Centre", m.company);
    }

    @Test
    public void editRetailerPickBeforeTheReloadAnswersIsOfTheListShown() {
        DashboardActivity home = dashboard("9876500001");
        drawer(home, 8);
        Fragment screen = tab(shown(home, RechargeFragment.class), ChangeMobileFragment.class);
        Spinner retailers = loaded(screen);
        view(screen, R.id.btnGo).performClick(); // the list reloads
        ShadowDialog.getLatestDialog().cancel(); // Back closes "Fetching Data"
        retailers.setSelection(1);
        // The listener is called by hand so that the pick is handled at once, while the reload is
        // still pending. The fields must then show member 103 from the list already on screen.
        retailers.getOnItemSelectedListener().onItemSelected(retailers, null, 1, 1);
        assertEquals("9876500003", text(screen.getView(), R.id.etOldMobile));
        assertEquals("Anita Telecom", text(screen.getView(), R.id.tvShop));
        // The reload's reply then replaces the spinner's list, leaving one entry.
        waitUntil("the reload", () -> retailers.getCount() == 1);
    }

    /**
     * On the Reset SMS PIN tab, spinner entry 0 fills 102's mobile, and the success message names
     * that mobile.
     */
    @Test
    public void resetSmsPinOfHisRetailer() {
        DashboardActivity home = dashboard("9876500001");
        drawer(home, 8);
        Fragment screen = tab(shown(home, RechargeFragment.class), ResetSmsPinFragment.class);
        loaded(screen).setSelection(0);
        idle();
        assertEquals("9876500002", text(screen.getView(), R.id.etMobile));
        click(screen, R.id.btnReset);
        answer("Make Decision", DialogInterface.BUTTON_POSITIVE);
        assertEquals("New SMS PIN sent to 9876500002", message(anyDialog("Success")));
    }

    @Test
    public void editsOfAMemberNotHisOrToAMobileInUseAreRefused() {
        DashboardActivity home = dashboard("9876500001");
        drawer(home, 8);
        Fragment tabs = shown(home, RechargeFragment.class);
        Fragment reset = tab(tabs, ResetSmsPinFragment.class);
        loaded(reset);
        // A typed mobile replaces the loaded one. It belongs to a member under 105, so the server
        // refuses it.
        type(reset, R.id.etMobile, "9876500006");
        click(reset, R.id.btnReset);
        answer("Make Decision", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Member 9876500006 not found under you", message(anyDialog("Fail")));
        answer("Fail", DialogInterface.BUTTON_POSITIVE); // OK, so that the next Fail found is a new one
        Fragment change = tab(tabs, ChangeMobileFragment.class);
        loaded(change).setSelection(0);
        idle();
        // 9876500003 belongs to member 103, so the change is refused and 102 keeps his mobile.
        type(change, R.id.etNewMobile, "9876500003");
        click(change, R.id.btnChange);
        answer("Make Decision", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mobile number 9876500003 is already registered", message(anyDialog("Fail")));
        assertEquals("9876500002", server.members.get("102").mobile);
    }

    /** The phone's contacts for the contact pick: every id is Kavita's number. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true marks the provider as created.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The column names match the contact phone data table, where data1 is the number. The
            // _id is taken from the first selection argument, so whatever contact id the screen
            // asks for comes back with this number.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "data1", "display_name"});
            cursor.addRow(new Object[] {args[0], "+91 98765 00006", "Kavita Rao"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The pick only queries, so insert, delete and update change nothing and report null or
         * zero.
         */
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

    private static void bottomBar(DashboardActivity home, int item) {
        // The bar is used only once findViewById finds it, and the idle afterwards lets the chosen
        // item's screen be committed.
        waitUntil("the bottom bar", () -> home.findViewById(R.id.bottom_navigation_menu) != null);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation_menu)).setSelectedItemId(item);
        idle();
    }

    /** The page of the Edit Retailer tabs of that type. */
    private static Fragment tab(Fragment tabs, Class<? extends Fragment> type) {
        // Waits for a child of the wanted type that already has a view, because callers read its
        // fields straight away.
        waitUntil(type.getSimpleName() + " page", () -> tabs.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.getView() != null));
        // The wait guarantees that such a child exists, so get() finds one.
        return tabs.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    private static ListView rows(Fragment screen, int count) {
        ListView list = view(screen, R.id.listRetailer);
        // Waiting for an exact count means a list still holding an earlier result does not satisfy
        // the wait.
        waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static Spinner loaded(Fragment screen) {
        Spinner spinner = view(screen, R.id.spRetailor);
        // The spinner gets its adapter only when the retailer list arrives; the idle after it runs
        // any selection posted with it.
        waitUntil("the retailers", () -> spinner.getAdapter() != null);
        idle();
        return spinner;
    }

    private static <V extends View> V view(Fragment screen, int id) {
        // The generic return type lets callers assign the result to any View subtype without a
        // cast.
        return screen.getView().findViewById(id);
    }

    /** Types the amount, taps Transfer and gives the password in the dialog. */
    private static void transfer(Fragment screen, String amount) {
        type(screen, R.id.etAmt, amount);
        click(screen, R.id.btnTrans);
        // The tap has just been processed by click's idle, so the latest alert dialog is the
        // password prompt.
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) password.findViewById(R.id.etPassword)).setText("1234");
        password.findViewById(R.id.btnPTransfer).performClick();
        idle();
    }

    private static boolean recorded(String memberId, String wallet, String kind, double amount) {
        // All four fields must match. The amount is compared with == on doubles, which holds for
        // the whole-rupee amounts used here.
        return server.transactions.stream().anyMatch(t -> t.memberId.equals(memberId)
                && t.wallet.equals(wallet) && t.kind.equals(kind) && t.amount == amount);
    }

    /** Fills the create form for Deepak Verma and taps Create. */
    private static void create(Fragment screen, String mobile, String company) {
        // The two name fields give the member name that the first test reads back, first name then
        // last, joined by a space.
        type(screen, R.id.etMobile, mobile);
        type(screen, R.id.etName, "Deepak");
        type(screen, R.id.etLast, "Verma");
        type(screen, R.id.etThird, company);
        click(screen, R.id.btnCreate);
    }

    private static void type(Fragment screen, int id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    private static void click(Fragment screen, int id) {
        view(screen, id).performClick();
        // Idling after the tap runs the click's posted work, so a following toast or dialog check
        // sees its result.
        idle();
    }

    private static void answer(String title, int button) {
        // The dialog is found by its title, and the idle lets the button's handler finish before
        // the test goes on.
        anyDialog(title).getButton(button).performClick();
        idle();
    }
}
