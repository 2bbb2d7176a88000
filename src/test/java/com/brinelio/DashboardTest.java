/*
 * Drives the dashboard of members signed in through AppTest, with the stub server reset to its
 * seed before each test. Most tests tap a drawer row, grid tile, bottom-bar item or menu item and
 * check the fragment in the content frame, the toolbar title, a dialog or a started intent. walk
 * and walkBar tap entries in order and return home after each with back, which waits for progress
 * dialogs to close and then lets three seconds of looper time pass. Some tests edit server.members
 * after sign-in, or point a URL at a closed port, to control what the next request gets.
 */
package com.brinelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brinelio.Retailer.ChangePasswordFragment;
import com.brinelio.Retailer.DmtTransferFragment;
import com.brinelio.Retailer.DthReversalFragment;
import com.brinelio.Retailer.PaymentRequestFragment;
import com.brinelio.Retailer.PurchaseReportFragment;
import com.brinelio.Retailer.RechargeFragment;
import com.brinelio.Retailer.RechargeFragment2;
import com.brinelio.Retailer.RechargeFragment3;
import com.brinelio.Retailer.ReceiptFragment;
import com.brinelio.Retailer.SenderListFragment;
import com.brinelio.Retailer.UtilityPaymentFragment;
import com.brinelio.member.BalanceTransferFragment;
import com.brinelio.member.CreateRetailerFragment;
import com.brinelio.member.RefundBalanceFragment;
import com.brinelio.member.TransactionReportFragment;
import com.brinelio.member.ViewRetailerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Locale;

public class DashboardTest extends AppTest {

    /**
     * The five bottom-bar item ids, in the order that walkBar pairs with its screens and
     * dmtBarWhenNotAllowed taps them.
     */
    private static final int[] BAR = {R.id.bottomNavigationDMT, R.id.bottomNavigationTransfer,
            R.id.bottomNavigationReciept, R.id.bottomNavigationStatement, R.id.bottomNavigationSlab};

    @Test
    public void retailerHomeOpensEveryScreen() {
        // This mobile signs in as the seeded member kept under key "102", the one later tests
        // edit.
        DashboardActivity home = dashboard("9876500002");
        assertHeader(home, "Bal:5000.00", "Ravi Kumar", "Ravi Mobile Shop");
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Nine rows: the eight walked below at positions 0 to 7, then Exit at position 8.
        assertEquals(9, drawer.getCount());
        assertEquals(DashboardFragment2.class, shown(home).getClass());

        // Pairs of {expected class, toolbar title prefix or null}; null skips the title check, and
        // dth_toll_free is an activity, so walk checks its start intent instead of the frame.
        Object[] rows = {RechargeFragment2.class, "Recharge", TransactionReportFragment.class, null,
                PaymentRequestFragment.class, "Payment Request", DthReversalFragment.class, "DTH Reversal",
                PurchaseReportFragment.class, "Credit Report", AboutFragment.class, "About Us",
                ChangePasswordFragment.class, "Change Password", dth_toll_free.class, null};
        walk(home, drawer, rows);
        // Eleven tiles at positions 0 to 10; the entries that are not fragments are checked from
        // the next started intent.
        Object[] tiles = {RechargeFragment3.class, null, RechargeFragment.class, null,
                UtilityPaymentFragment.class, null, TransactionReportFragment.class, null,
                PaymentChoiceActivity.class, null, PurchaseReportFragment.class, "Credit Report",
                DthReversalFragment.class, "DTH Reversal", dth_toll_free.class, null,
                AboutFragment.class, "About Us", ChangePasswordFragment.class, "Change Password",
                InfoFragment.class, "My Info"};
        // A null drawer makes walk look the home grid up again for each tap, since the home
        // fragment's view can be a new one after each Back.
        walk(home, null, tiles);
        walkBar(home);

        click(drawer, 8);
        // isFinishing is true once the activity has called finish.
        assertTrue("Exit closes the app", home.isFinishing());
    }

    @Test
    public void distributorHomeOpensEveryScreen() {
        // This mobile signs in as the seeded distributor, whose home fragment differs from the
        // retailer's.
        DashboardActivity home = dashboard("9876500001");
        assertHeader(home, "Bal:100000.00", "Suresh Patil", "Patil Distributors");
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Twelve rows: eleven walked below and Exit at position 11, which is only inspected, not
        // tapped.
        assertEquals(12, drawer.getCount());
        assertEquals(DashboardFragment.class, shown(home).getClass());
        // The Exit row's view is built straight from the adapter, so its label and icon are
        // checked without finishing the dashboard; Exit is then tapped from the grid instead.
        View exitRow = drawer.getAdapter().getView(11, null, drawer);
        assertEquals("Exit", ((TextView) exitRow.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(R.drawable.exit, shadowOf(((ImageView) exitRow.findViewById(R.id.tvImage)).getDrawable()).getCreatedFromResId());

        // PaymentRequestFragment and RechargeFragment exist in two packages; the distributor's
        // rows open the member ones, so those are named in full.
        Object[] rows = {BalanceTransferFragment.class, "Balance Transfer", RefundBalanceFragment.class, "Refund Balance",
                CreateRetailerFragment.class, "Create Member", ViewRetailerFragment.class, "View Retailer",
                TransactionReportFragment.class, null, com.brinelio.member.PaymentRequestFragment.class, "Payment Request",
                DthReversalFragment.class, "DTH Reversal", PurchaseReportFragment.class, "Credit Report",
                com.brinelio.member.RechargeFragment.class, "Edit Member", AboutFragment.class, "About Us",
                dth_toll_free.class, null};
        walk(home, drawer, rows);
        Object[] tiles = {BalanceTransferFragment.class, "Balance Transfer", RechargeFragment2.class, null,
                CreateRetailerFragment.class, "Create Member", ViewRetailerFragment.class, "View Retailer",
                TransactionReportFragment.class, null, PaymentChoiceActivity.class, null,
                DthReversalFragment.class, "DTH Reversal", PurchaseReportFragment.class, "Credit Report",
                com.brinelio.member.RechargeFragment.class, "Edit Member", MemberFragment.class, null,
                ChangePasswordFragment.class, "Change Password"};
        walk(home, null, tiles);
        walkBar(home);

        // Tile 11 is the twelfth tile, after the eleven walked; tapping it finishes the dashboard.
        grid(home, 11);
        assertTrue("Exit closes the app", home.isFinishing());
    }

    @Test
    public void tollFreeHasItsOwnToolbar() {
        DashboardActivity home = dashboard("9876500002");
        drawer(home, 7);
        // The toll-free row starts an activity rather than a fragment, so follow waits for its
        // intent and launches it to read its own action bar title.
        dth_toll_free tollFree = follow(home, dth_toll_free.class);
        assertEquals("Toll Free", tollFree.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void dmtBarWhenNotAllowed() {
        // A member whose account lacks DMT still sees the bar, but every item only opens the
        // Unavailable dialog naming the distributor and his mobile, and the home fragment stays in
        // the frame.
        DashboardActivity home = dashboard("9876500003");
        View bar = shown(home).getView().findViewById(R.id.bottom_navigation_menu);
        assertEquals(View.VISIBLE, bar.getVisibility());
        for (int item : BAR) {
            bar.findViewById(item).performClick();
            idle();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Unavailable", shadowOf(alert).getTitle().toString());
            assertEquals("This service is not activated in your Account to get Activated Please Contact "
                    + "Suresh Patil(9876500001)", message(alert));
            // Dismissed so the next item's dialog is the latest one read.
            alert.dismiss();
            assertEquals(DashboardFragment2.class, shown(home).getClass());
        }

        home = dashboard("9876500005");
        // For this member the bar is INVISIBLE, which keeps its space in the layout, rather than
        // GONE.
        assertEquals(View.INVISIBLE, shown(home).getView().findViewById(R.id.bottom_navigation_menu).getVisibility());
    }

    @Test
    public void liveBalanceIsFetchedStoredAndSpoken() {
        DashboardActivity home = dashboard("9876500002");
        // Changed on the server after sign-in, so the dialog can show these values only if the
        // menu item asks the server afresh.
        server.members.get("102").balance = 4321.5;
        server.members.get("102").dmtBalance = 1200;
        // Registers this locale as available to the shadow TextToSpeech before the engine is
        // initialised below.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("HIN", "IN"));
        shadowOf(home).clickMenuItem(R.id.action_balance);
        AlertDialog dialog = dialog("Live Account Balance");
        // Traced: 4321.5 is shown as 4321.50 and 1200 as 1200.00, with CRLF between the lines.
        assertEquals("Hi Ravi Kumar(Ravi Mobile Shop)\r\nRegular Bal: 4321.50\r\nDMT Balance:1200.00",
                message(dialog));
        // The fetched balances are also written to the preference store, as strings with two
        // decimals.
        assertEquals("4321.50", prefs.getBalance());
        assertEquals("1200.00", prefs.getDmtBalance());
        // Robolectric does not initialise the engine, so the test fires its init listener with
        // SUCCESS and then reads what was spoken.
        shadowOf(home.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Regular Balanc4321.50aur DMT Balanc1200.00 Rupay", shadowOf(home.tts).getLastSpokenText());

        // With the voice off the balance is shown but not spoken.
        prefs.setValue("VOICE", "FALSE");
        // Dismissed so the second dialog() call can only match a new dialog.
        dialog.dismiss();
        shadowOf(home).clickMenuItem(R.id.action_balance);
        dialog("Live Account Balance");
        shadowOf(home.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNull(shadowOf(home.tts).getLastSpokenText());
    }

    @Test
    public void balanceWithoutServerShowsStoredValues() throws Exception {
        DashboardActivity home = dashboard("9876500002");
        // The port is bound and freed at once, so the URL names a port where nothing listens and
        // the request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            prefs.setServerUrl("http://127.0.0.1:" + closed.getLocalPort() + "/mrch.asmx/");
        }
        // Set to 10, yet the dialog shows the stored 5000.00 under the title without "Live", so no
        // server answered.
        server.members.get("102").balance = 10;
        shadowOf(home).clickMenuItem(R.id.action_balance);
        assertEquals("Hi Ravi Kumar(Ravi Mobile Shop)\r\nRegular Bal: 5000.00\r\nDMT Balance:250000.00",
                message(dialog("Account Balance")));
        assertEquals("5000.00", prefs.getBalance());

        // Taps 2 to 6 ask the other servers; from the 7th on only the stored values are shown.
        for (int tap = 2; tap <= 7; tap++) {
            // The previous balance dialog is dismissed before each tap so dialog() finds the new
            // one.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            server.members.get("102").balance = tap;
            shadowOf(home).clickMenuItem(R.id.action_balance);
            // AppTest points every other server URL at the stub server, so taps 2 to 6 show the
            // value just set (2.00 to 6.00); tap 7 sets 7 yet still shows 6.00, the value stored
            // by tap 6.
            assertTrue(message(dialog("Live Account Balance")).contains("Regular Bal: " + (tap < 7 ? tap : 6) + ".00"));
        }
    }

    @Test
    public void myInfoShowsTheSession() {
        DashboardActivity home = dashboard("9876500002");
        // Tapping the logo opens My Info in the content frame.
        home.findViewById(R.id.iconlogo).performClick();
        idle();
        InfoFragment info = (InfoFragment) shown(home);
        assertEquals("My Info", DashboardActivity.toolbar.getTitle().toString());
        View v = info.getView();
        // Expected texts in the order of ids below; the last joins the version code and the stored
        // server URL with CRLF.
        String[] shows = {"5000.00", "250000.00", "Ravi Mobile Shop", "Ravi Kumar", "Retailer", "9876500002",
                "RT102", "Suresh Patil", "9876500001", "Ver Code: 7\r\n URL:" + server.baseUrl()};
        int[] ids = {R.id.tvBalance, R.id.tvDMTBalance, R.id.tvCmp, R.id.tvPerson, R.id.tvTypeTitle,
                R.id.tvRegMob, R.id.tvUserID, R.id.tvDistName, R.id.tvDistNumber, R.id.Ver};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shows[i], ((TextView) v.findViewById(ids[i])).getText().toString());
        }
        v.findViewById(R.id.btnupdate).performClick();
        // The update button starts a view intent on the app's Play Store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.brinelio",
                shadowOf(home).getNextStartedActivity().getDataString());
        // OK puts the retailer home back in the frame.
        v.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals(DashboardFragment2.class, shown(home).getClass());
    }

    @Test
    public void aboutUsShowsAndStartsContacts() throws Exception {
        DashboardActivity home = dashboard("9876500002");
        // Row 5 is About Us, as in the retailer's walk.
        drawer(home, 5);
        View v = shown(home).getView();
        TextView slogan = v.findViewById(R.id.tvSlogan);
        // The about details come from a request, so the test waits until the slogan is filled
        // before reading any field.
        waitUntil("About Us", () -> slogan.getText().length() > 0);
        assertEquals("Recharge anywhere, anytime", slogan.getText().toString());
        String[] shows = {"Email : support@brinelio.example", "Web : www.brinelio.example",
                "Helpline : 9000000001", "WhatsApp : 9000000002",
                "Addr : 12 Market Road\r\nAndheri East\r\nMumbai 400069"};
        int[] ids = {R.id.evEmail, R.id.tvWebsite, R.id.tvContact, R.id.tvWhatsApp, R.id.tvAddr};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shows[i], ((TextView) v.findViewById(ids[i])).getText().toString());
        }
        v.findViewById(R.id.evEmail).performClick();
        // The email tap starts a chooser, which carries the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@brinelio.example", mail.getData().getSchemeSpecificPart());
        v.findViewById(R.id.tvWebsite).performClick();
        assertEquals("http://www.brinelio.example", shadowOf(home).getNextStartedActivity().getDataString());
        v.findViewById(R.id.tvContact).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000001", dial.getDataString());
        v.findViewById(R.id.tvWhatsApp).performClick();
        Intent whatsApp = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // The WhatsApp jid is the WhatsApp number with 91 put in front, at the whatsapp.net
        // domain.
        assertEquals("919000000002@s.whatsapp.net", whatsApp.getStringExtra("jid"));
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ravi Kumar \r\nRMN: 9876500002"));
        v.findViewById(R.id.tvAddr).performClick();
        // The maps query holds the address as given, CRLF breaks included, with no encoding.
        assertEquals("http://maps.google.co.in/maps?q=12 Market Road\r\nAndheri East\r\nMumbai 400069",
                shadowOf(home).getNextStartedActivity().getData().toString());

        // With no reply (the server can't be reached), a tap on a contact does nothing.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Only the about URL is pointed at the closed port, for the second visit.
            ApiUrls.aboutApiUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/mrch.asmx/";
        }
        // Back and a fresh tap make the fragment request its details again, now failing.
        back(home);
        drawer(home, 5);
        View none = shown(home).getView();
        // Waits until no progress dialog shows, so the failed request has finished before the
        // taps.
        waitUntil("the failure", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Cleared so each null check below sees only what its own tap started.
        shadowOf(home).clearNextStartedActivities();
        for (int id : new int[]{R.id.evEmail, R.id.tvWebsite, R.id.tvContact, R.id.tvWhatsApp, R.id.tvAddr}) {
            none.findViewById(id).performClick();
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        assertEquals(AboutFragment.class, shown(home).getClass());
    }

    @Test
    public void aboutTileShowsAboutAndInfoTabs() {
        DashboardActivity home = dashboard("9876500001");
        // Tile 9 for the distributor opens MemberFragment, which holds an About Us tab and a My
        // Info tab in a pager.
        grid(home, 9);
        ViewPager pager = shown(home).getView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("About Us", pager.getAdapter().getPageTitle(0));
        assertEquals("My Info", pager.getAdapter().getPageTitle(1));
        // The pager's pages are the fragment's children, read by index.
        Fragment about = shown(home).getChildFragmentManager().getFragments().get(0);
        TextView slogan = about.getView().findViewById(R.id.tvSlogan);
        waitUntil("About Us", () -> slogan.getText().length() > 0);
        // The second page is selected and the looper run before its fragment is read.
        pager.setCurrentItem(1);
        idle();
        Fragment info = shown(home).getChildFragmentManager().getFragments().get(1);
        assertEquals(InfoFragment.class, info.getClass());
        // The info page shows the signed-in distributor's user id.
        assertEquals("DT101", ((TextView) info.getView().findViewById(R.id.tvUserID)).getText().toString());
    }

    @Test
    public void slabRatesListAndShare() {
        DashboardActivity home = dashboard("9876500002");
        shown(home).getView().findViewById(R.id.bottomNavigationSlab).performClick();
        idle();
        assertEquals("DMT Slab Chart", DashboardActivity.toolbar.getTitle().toString());
        // The slab rows sit in a ListView with the id gridMember.
        ListView rows = shown(home).getView().findViewById(R.id.gridMember);
        waitUntil("slab rows", () -> rows.getAdapter() != null);
        // Five rows; row 1 starts at 1001.00 and costs 25.00.
        assertEquals(5, rows.getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("1001.00", ((TextView) row.findViewById(R.id.tvMinAmount)).getText().toString());
        assertEquals("25.00", ((TextView) row.findViewById(R.id.tvCharges)).getText().toString());
        click(rows, 1);
        // Tapping a row opens a dialog with its range and charges, one per line.
        AlertDialog dialog = dialog("DMT Slab Rates");
        String details = "Amount From : 1001.00\nAmount To : 5000.00\nCharges : 25.00\n";
        assertEquals(details, message(dialog));
        // The negative button shares the same text through a chooser, which holds it in
        // EXTRA_INTENT.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(details, share.getStringExtra(Intent.EXTRA_TEXT));

        // A session the server no longer knows gets its message, and no rows.
        server.members.get("102").token = "expired";
        back(home);
        shown(home).getView().findViewById(R.id.bottomNavigationSlab).performClick();
        assertEquals("Invalid session, please login again", message(dialog("Error")));
    }

    @Test
    public void slabRatesAndAboutUsLeftBeforeTheirReplies() throws Exception {
        DashboardActivity home = dashboard("9876500002");
        shown(home).getView().findViewById(R.id.bottomNavigationSlab).performClick();
        home.onBackPressed(); // at once, before the rates come
        long until = System.currentTimeMillis() + 1500;
        // Real time passes so the reply can arrive after the screen is gone; then three seconds of
        // looper time deliver it and end the two-second double-Back window.
        waitUntil("the reply", () -> System.currentTimeMillis() > until);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiUrls.aboutApiUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/mrch.asmx/";
        }
        ListView drawer = home.findViewById(R.id.left_drawer);
        // performItemClick is called directly rather than click(), so no looper time runs before
        // Back.
        drawer.performItemClick(drawer.getAdapter().getView(5, null, drawer), 5, 5); // About Us
        home.onBackPressed(); // before its failure is told
        long failed = System.currentTimeMillis() + 1500;
        waitUntil("the failure", () -> System.currentTimeMillis() > failed);
        // The home fragment is still in the frame after both late answers are delivered.
        assertEquals(DashboardFragment2.class, shown(home).getClass());
    }

    @Test
    public void backReturnsHomeAndTwiceLeaves() {
        DashboardActivity home = dashboard("9876500001");
        // Tile 10 for the distributor is Change Password.
        grid(home, 10);
        back(home);
        assertEquals(DashboardFragment.class, shown(home).getClass());
        // Back restores the company name as toolbar title.
        assertEquals("Patil Distributors", DashboardActivity.toolbar.getTitle().toString());
        assertFalse(home.isFinishing());
        // Two Backs with no looper time between them fall in the two-second window, so the second
        // finishes the dashboard.
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private void assertHeader(DashboardActivity home, String balance, String member, String company) {
        // The three header lines read balance, member and company; the toolbar shows the company
        // and the scrolling text shows the seed's notice.
        assertEquals(balance, ((TextView) home.findViewById(R.id.headerfirst)).getText().toString());
        assertEquals(member, ((TextView) home.findViewById(R.id.headerSecond)).getText().toString());
        assertEquals(company, ((TextView) home.findViewById(R.id.headerThird)).getText().toString());
        assertEquals(company, DashboardActivity.toolbar.getTitle().toString());
        assertEquals(server.seed.optString("notice"),
                ((TextView) home.findViewById(R.id.textViewScrollText)).getText().toString());
    }

    /**
     * Taps each drawer row (or grid tile) in turn and checks the screen it opens, given as
     * {class, title or null} pairs; an activity's start is checked from its intent. Back leads home.
     */
    private static void walk(DashboardActivity home, ListView drawer, Object[] expected) {
        // The home fragment's class is taken first, so every step can check that Back led to it
        // again.
        Class<?> homeType = shown(home).getClass();
        for (int i = 0; i < expected.length / 2; i++) {
            // The grid is looked up on every pass, as the home view after Back can be a new one.
            click(drawer != null ? drawer : grid(home), i);
            Class<?> type = (Class<?>) expected[2 * i];
            // Fragments replace the home one in the frame and need a Back; anything else is an
            // activity start read from the intent, which leaves home in place.
            if (Fragment.class.isAssignableFrom(type)) {
                assertEquals(type, shown(home).getClass());
                if (expected[2 * i + 1] != null) {
                    assertTrue(DashboardActivity.toolbar.getTitle().toString().startsWith((String) expected[2 * i + 1]));
                }
                back(home);
            } else {
                assertEquals(type.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            }
            // After either kind, the home fragment must be the one shown.
            assertEquals(homeType, shown(home).getClass());
        }
    }

    /** Each bottom bar item opens its screen when DMT is allowed. */
    private static void walkBar(DashboardActivity home) {
        // Screens in the order of BAR, one per bar item.
        Class<?>[] screens = {SenderListFragment.class, DmtTransferFragment.class, ReceiptFragment.class,
                TransactionReportFragment.class, SlabRateFragment.class};
        Class<?> homeType = shown(home).getClass();
        for (int i = 0; i < BAR.length; i++) {
            shown(home).getView().findViewById(BAR[i]).performClick();
            idle();
            assertEquals(screens[i], shown(home).getClass());
            back(home);
            assertEquals(homeType, shown(home).getClass());
        }
    }

    /**
     * The home grid as it is in the current home view.
     */
    private static GridView grid(DashboardActivity home) {
        return shown(home).getView().findViewById(R.id.gridViewDashboard);
    }

    /** Back once the screen's answers are in, then past the 2 s in which a second Back would leave. */
    private static void back(DashboardActivity home) {
        // Waits at least 500 ms and until no progress dialog shows, so Back doesn't land while a
        // request is still being answered.
        long settled = System.currentTimeMillis() + 500;
        waitUntil("answers", () -> System.currentTimeMillis() > settled && ShadowDialog.getShownDialogs()
                .stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        home.onBackPressed();
        // Three seconds of looper time take the next Back past the two-second window, so it isn't
        // counted as a second press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
