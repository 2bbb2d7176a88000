/*
 * Drives the Add Money flow under Robolectric: each test signs in, taps the dashboard's Add Money
 * tile to reach PaymentChoiceActivity, then follows the started activity into the UPI or gateway
 * screen. On the UPI screen, submitUpi waits for the chooser started for a result, and answerUpi
 * feeds the UPI app's reply back through receiveResult before reading the receipt. The server's
 * payments.paid flag and PaytmPGService's paid flag decide whether an order is reported paid. Both
 * flags are reset after every test. Assertions then check the receipt text, the member's balances
 * and the recorded transactions.
 */
package com.brinelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.brinelio.Retailer.PayUPIActivity;
import com.brinelio.Retailer.PayUsingPgActivity;
import com.brinelio.Retailer.PurchaseReportFragment;
import com.brinelio.stub.StubServer.Member;
import com.brinelio.stub.StubServer.Transaction;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Add Money: the payment method screen, the QR, top-ups by UPI and by gateway, SBI Collect. */
public class PaymentsTest extends AppTest {

    @After
    public void unpaidAgain() {
        // Tests that raise either flag rely on this reset; left true, a later test's failed-answer
        // or unpaid-gateway path could credit the wallet.
        server.payments.paid = false;
        PaytmPGService.setPaid(false);
    }

    /** Signs in and taps the dashboard's Add Money tile (retailer and distributor grids). */
    private PaymentChoiceActivity addMoney(String mobile) {
        DashboardActivity dash = dashboard(mobile);
        // The retailer and distributor dashboards show different fragment classes whose title
        // arrays have different names, so the tile is found by its "Add Money" title rather than
        // by a fixed index.
        Fragment home = shown(dash);
        String[] titles = home instanceof DashboardFragment2 ? ((DashboardFragment2) home).itemTitles
                : ((DashboardFragment) home).titles;
        grid(dash, Arrays.asList(titles).indexOf("Add Money"));
        return follow(dash, PaymentChoiceActivity.class);
    }

    private static void click(Activity a, int id) {
        // performClick runs the view's click listener at once on the test thread; an id absent
        // from the layout makes findViewById return null and this throws.
        a.findViewById(id).performClick();
    }

    private static String nextStarted(Activity a) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call in
        // paymentMethodOpensEachRoute sees only the start caused by the click just before it.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The next "Pay with..." chooser started for a result, passing over plain starts; or null. */
    private static ShadowActivity.IntentForResult chooser(PayUPIActivity upi) {
        // Each call removes one entry from the queue of starts made for a result, so entries that
        // are not choosers are dropped here; the loop ends at null once the queue is empty.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(upi).getNextStartedActivityForResult()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(next.intent.getAction())) {
                return next;
            }
        }
        return null;
    }

    /** Submits the UPI form and returns the chooser that the app starts for the UPI app. */
    private static ShadowActivity.IntentForResult submitUpi(PayUPIActivity upi) {
        click(upi, R.id.btnSubmit);
        // The one-element array lets the lambda store the chooser it finds, since a lambda may
        // only capture effectively final locals.
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        // The chooser may not be queued yet when the click returns, so the queue is polled until
        // one arrives.
        waitUntil("the UPI chooser", () -> (chooser[0] = chooser(upi)) != null);
        return chooser[0];
    }

    /** The UPI app answers (null: the payer backed out); the screen sends the update, shows the receipt. */
    private static String answerUpi(PayUPIActivity upi, ShadowActivity.IntentForResult chooser, String response) {
        // A null response becomes RESULT_CANCELED with no data, which is how the payer backing out
        // arrives; any other response becomes RESULT_OK with the reply string under the "response"
        // extra.
        shadowOf(upi).receiveResult(chooser.intent, response == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                response == null ? null : new Intent().putExtra("response", response));
        // The receipt text begins with "Transaction " only after the screen has handled the
        // answer, so the helper waits for that prefix before reading it.
        waitUntil("the receipt", () -> text(upi, R.id.tvBankDetails).startsWith("Transaction "));
        return text(upi, R.id.tvBankDetails);
    }

    @Test
    public void paymentMethodOpensEachRoute() {
        // Each button and its matching image must open the same screen; the queue is drained after
        // every click, so each assertion checks only its own start.
        PaymentChoiceActivity choice = addMoney("9876500002");
        assertEquals("Payment Method", choice.getSupportActionBar().getTitle());
        click(choice, R.id.btnUPI);
        assertEquals(PayUPIActivity.class.getName(), nextStarted(choice));
        click(choice, R.id.imgUPI);
        assertEquals(PayUPIActivity.class.getName(), nextStarted(choice));
        click(choice, R.id.btnGateway);
        assertEquals(PayUsingPgActivity.class.getName(), nextStarted(choice));
        click(choice, R.id.imgGateway);
        assertEquals(PayUsingPgActivity.class.getName(), nextStarted(choice));
        // The dispute button starts no activity. It replaces the content area with a payment
        // request fragment, and that fragment's class differs between the retailer and the
        // distributor.
        click(choice, R.id.btnDispute);
        waitUntil("the retailer's payment request", () -> choice.getSupportFragmentManager()
                .findFragmentById(android.R.id.content) instanceof com.brinelio.Retailer.PaymentRequestFragment);

        PaymentChoiceActivity dist = addMoney("9876500001");
        click(dist, R.id.imgDispute);
        waitUntil("the distributor's payment request", () -> dist.getSupportFragmentManager()
                .findFragmentById(android.R.id.content) instanceof com.brinelio.member.PaymentRequestFragment);
    }

    @Test
    public void companyQrShowsInDialogAndImageToggles() {
        PaymentChoiceActivity choice = addMoney("9876500002");
        // The QR button opens an alert dialog holding the UPI image, and its OK button dismisses
        // it.
        click(choice, R.id.btnQR);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.UpiImage)).getDrawable());
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());

        // Each tap toggles the on-screen QR between full width with FIT_XY scaling and its
        // wrap-content width.
        ImageView qr = choice.findViewById(R.id.imgQR);
        qr.performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, qr.getLayoutParams().width);
        assertEquals(ImageView.ScaleType.FIT_XY, qr.getScaleType());
        qr.performClick();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, qr.getLayoutParams().width);
    }

    @Test
    public void upiTopUpCreditsThePaidOrderToTheChosenWallet() {
        PaymentChoiceActivity choice = addMoney("9876500002");
        click(choice, R.id.btnUPI);
        PayUPIActivity upi = follow(choice, PayUPIActivity.class);
        Member ravi = server.byMobile("9876500002");
        // The 5000 preset fills the amount; both the link's am parameter and the receipt show it
        // with two decimals.
        click(upi, R.id.btn5000);
        ((EditText) upi.findViewById(R.id.etRefNumber)).setText("ravi@shop.example");
        // The first submit uses Money Transfer while paid is still false, and its back-out answer
        // leaves a cancelled receipt.
        click(upi, R.id.radioMoney);
        // The payer backs out in the UPI app: the Money Transfer order is cancelled.
        assertTrue(answerUpi(upi, submitUpi(upi), null).contains("Cancelled"));

        // From here the server treats the order as paid, so the SUCCESS answer to the Regular
        // order credits the wallet.
        server.payments.paid = true;
        click(upi, R.id.radioRegular);
        ShadowActivity.IntentForResult chooser = submitUpi(upi);
        // The chooser wraps the UPI intent under EXTRA_INTENT. Its data URI carries the payee
        // address (pa), payee name (pn), amount (am) and order reference (tr), and tr must match
        // the receipt's Order ID.
        Uri link = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("brinelio.recharge@sbi", link.getQueryParameter("pa"));
        assertEquals("Brinelio Recharge", link.getQueryParameter("pn"));
        assertEquals("5000.00", link.getQueryParameter("am"));
        String order = link.getQueryParameter("tr");
        String receipt = answerUpi(upi, chooser, "txnId=U77&Status=SUCCESS&ApprovalRefNo=A55");
        assertTrue(receipt, receipt.contains("Transaction Successfull") && receipt.contains("Order ID : " + order)
                && receipt.contains("Credit Amount : 5000.00"));
        // Regular credits the main balance: 5000 at the start plus 5000 gives 10000, while
        // dmtBalance is asserted at 250000, untouched.
        assertEquals(10000, ravi.balance, 0);
        assertEquals(250000, ravi.dmtBalance, 0);
        // The newest transaction is the credit, on wallet "0", which the Regular choice leads to
        // here.
        Transaction credit = server.transactions.get(server.transactions.size() - 1);
        assertEquals("credit", credit.kind);
        assertEquals("0", credit.wallet);
    }

    @Test
    public void upiAnswerAfterProcessDeathSettlesTheOrder() throws Exception {
        // The flag is raised first so that the answer delivered to the re-created screen settles
        // the order.
        server.payments.paid = true;
        PaymentChoiceActivity choice = addMoney("9876500002");
        click(choice, R.id.btnUPI);
        PayUPIActivity upi = follow(choice, PayUPIActivity.class);
        ((EditText) upi.findViewById(R.id.etRefNumber)).setText("ravi@shop.example");
        ShadowActivity.IntentForResult chooser = submitUpi(upi);
        String order = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getQueryParameter("tr");
        // The process dies while the UPI app is in front: only the saved state is kept, and this
        // screen alone comes back in a fresh process (statics at their start values) for the answer.
        Bundle saved = new Bundle();
        // Captures the screen's instance state as the system does before it may kill the process.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(upi, saved);
        // field.set(null, …) works only because these fields are static; a renamed field makes
        // getDeclaredField throw NoSuchFieldException and fails the test.
        for (String name : new String[]{"orderId", "txnAmount", "callbackUrl"}) {
            Field field = PayUPIActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, "");
        }
        // The dashboard's static toolbar is cleared as well, since in a fresh process no dashboard
        // has been created.
        DashboardActivity.toolbar = null;
        // setup(saved) passes the bundle through create, restore and post-create before resuming,
        // the path the system takes when it brings a screen back.
        PayUPIActivity again = Robolectric.buildActivity(PayUPIActivity.class, upi.getIntent()).setup(saved).get();
        // The reply is delivered to the new instance with the chooser request made by the first
        // one.
        String receipt = answerUpi(again, chooser, "txnId=U9&Status=SUCCESS&ApprovalRefNo=A9");
        assertTrue(receipt, receipt.contains("Transaction Successfull") && receipt.contains("Order ID : " + order));
        // The default 1000 added to the starting 5000 gives 6000.
        assertEquals(6000, server.byMobile("9876500002").balance, 0);
    }

    @Test
    public void upiFailedAnswerCreditsNothing() {
        PaymentChoiceActivity choice = addMoney("9876500002");
        click(choice, R.id.imgUPI);
        PayUPIActivity upi = follow(choice, PayUPIActivity.class);
        ((EditText) upi.findViewById(R.id.etRefNumber)).setText("ravi@shop.example");
        // For this retailer the amount field starts at 1000, so no preset is tapped.
        assertEquals("1000", text(upi, R.id.etAmt));
        String receipt = answerUpi(upi, submitUpi(upi), "txnId=U1&Status=FAILURE&ApprovalRefNo=NA");
        assertTrue(receipt, receipt.contains("Transaction Failed") && receipt.contains("Amount : 1000.00"));
        // A FAILURE status leaves the balance at its starting 5000 and records no transaction.
        assertEquals(5000, server.byMobile("9876500002").balance, 0);
        assertTrue(server.transactions.isEmpty());
    }

    @Test
    public void topUpRefusalsBeforeAndAtTheServer() {
        PaymentChoiceActivity choice = addMoney("9876500001");
        click(choice, R.id.btnUPI);
        PayUPIActivity upi = follow(choice, PayUPIActivity.class);
        // The distributor's amount starts at 10000, and the retailer-amount row is hidden.
        assertEquals("10000", text(upi, R.id.etAmt));
        assertEquals(View.GONE, upi.findViewById(R.id.LinerRetAmount).getVisibility());
        ((EditText) upi.findViewById(R.id.etRefNumber)).setText("suresh@patil.example");
        ((EditText) upi.findViewById(R.id.etAmt)).setText("5000");
        // An amount under the distributor's 10000 fails on the field error before any order is
        // made.
        click(upi, R.id.btnSubmit);
        assertEquals("Amount more then 10000", ((EditText) upi.findViewById(R.id.etAmt)).getError().toString());

        choice = addMoney("9876500003");
        click(choice, R.id.btnUPI);
        upi = follow(choice, PayUPIActivity.class);
        ((EditText) upi.findViewById(R.id.etRefNumber)).setText("anita@telecom.example");
        ((EditText) upi.findViewById(R.id.etAmt)).setText("700");
        click(upi, R.id.btnSubmit);
        // This member is refused below 1000 with a dialog instead of a field error.
        assertEquals("Minimum Amount Requirement 1000 for UPI", message(ShadowAlertDialog.getLatestAlertDialog()));
        RadioButton money = upi.findViewById(R.id.radioMoney);
        assertFalse(money.isEnabled());
        // setChecked bypasses the disabled state; the submit then ends on an "Unavailable" dialog.
        money.setChecked(true);
        click(upi, R.id.btn2000);
        click(upi, R.id.btnSubmit);
        assertEquals("Unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // chooser drains the queue to null here, proving that no UPI app was launched.
        assertNull(chooser(upi));

        // The session ends on the server: no order, and each screen says so its own way.
        server.byMobile("9876500003").token = "";
        // With Money Transfer unchecked, this submit can fail only on the blanked session token.
        money.setChecked(false);
        click(upi, R.id.btnSubmit);
        waitUntil("the refusal", () -> "Invalid session, please login again".equals(ShadowToast.getTextOfLatestToast()));
        click(choice, R.id.btnGateway);
        PayUsingPgActivity pg = follow(choice, PayUsingPgActivity.class);
        ((EditText) pg.findViewById(R.id.etRefNumber)).setText("anita@telecom.example");
        click(pg, R.id.btnSubmit);
        // The gateway screen reports the same refusal with a plain "Fail" toast.
        waitUntil("the gateway's refusal", () -> "Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.transactions.isEmpty());
    }

    @Test
    public void gatewayTopUpAnswersUnpaidAndCreditsNothing() {
        PaymentChoiceActivity choice = addMoney("9876500002");
        click(choice, R.id.btnGateway);
        PayUsingPgActivity pg = follow(choice, PayUsingPgActivity.class);
        // Neither paid flag is set in this test, so the gateway answer ends as a failed receipt.
        assertEquals("Payment Gateway", pg.getSupportActionBar().getTitle());
        click(pg, R.id.btn3000);
        ((EditText) pg.findViewById(R.id.etRefNumber)).setText("ravi@shop.example");
        click(pg, R.id.btnSubmit);
        waitUntil("the receipt", () -> text(pg, R.id.tvBankDetails).startsWith("Transaction "));
        String receipt = text(pg, R.id.tvBankDetails);
        assertTrue(receipt, receipt.contains("Transaction Failed") && receipt.contains("Amount : 3000.00")
                && !receipt.contains("Credit"));
        // After the answer the submit button is made invisible, so the same order cannot be sent
        // twice from this screen.
        assertEquals(View.INVISIBLE, pg.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals(5000, server.byMobile("9876500002").balance, 0);
        assertTrue(server.transactions.isEmpty());
    }

    @Test
    public void gatewayTopUpThatIsPaidCreditsTheWallet() {
        // Both flags are raised so that the gateway and the server both report the order as paid.
        PaytmPGService.setPaid(true);
        server.payments.paid = true;
        DashboardActivity dash = dashboard("9876500001");
        grid(dash, 5); // Add Money
        PaymentChoiceActivity choice = follow(dash, PaymentChoiceActivity.class);
        click(choice, R.id.imgGateway);
        PayUsingPgActivity pg = follow(choice, PayUsingPgActivity.class);
        ((EditText) pg.findViewById(R.id.etRefNumber)).setText("suresh@patil.example");
        // Money Transfer is refused below 10000; Regular, chosen next, is the wallet credited.
        click(pg, R.id.radioMoney);
        ((EditText) pg.findViewById(R.id.etAmt)).setText("5000");
        // This submit is refused because Money Transfer needs 10000, so only the second submit
        // makes an order, and transactions.get(0) is its credit.
        click(pg, R.id.btnSubmit);
        click(pg, R.id.radioRegular);
        ((EditText) pg.findViewById(R.id.etAmt)).setText("10000");
        click(pg, R.id.btnSubmit);
        waitUntil("the receipt", () -> text(pg, R.id.tvBankDetails).startsWith("Transaction "));
        String receipt = text(pg, R.id.tvBankDetails);
        assertTrue(receipt, receipt.contains("is Successfull") && receipt.contains("Credit Amount : 10000.00"));
        // The distributor's balance rises by the 10000 credit to 110000 (100000 before it), while
        // dmtBalance is left at 50000.
        assertEquals(110000, server.byMobile("9876500001").balance, 0);
        assertEquals(50000, server.byMobile("9876500001").dmtBalance, 0);
        Transaction credit = server.transactions.get(0);
        assertEquals("credit", credit.kind);
        // Member "101" is the distributor signed in with 9876500001.
        assertEquals("101", credit.memberId);
        assertEquals(10000, credit.amount, 0);
        assertEquals(110000, credit.balanceAfter, 0);

        // Purchase Report is drawer item 7. Its list is filled after a load, so the test waits
        // until it holds exactly the one credit row.
        drawer(dash, 7); // Purchase Report
        ListView list = shown(dash, PurchaseReportFragment.class).getView().findViewById(R.id.gridMember);
        waitUntil("the credit listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // Cost and status are joined so a single assertion checks both columns of the row.
        assertEquals("10000 Success", text(row, R.id.tvCost) + " " + text(row, R.id.tvStatus));
    }

    @Test
    public void sbCollectShowsThePageWithoutActionBar() {
        // The screen is launched with no extras.
        sbCollectActivity sb = launch(sbCollectActivity.class, null);
        assertFalse(sb.getSupportActionBar().isShowing());
        WebView web = sb.findViewById(R.id.webview);
        // Only the URL prefix is checked, so any path or query the screen adds after it does not
        // matter.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.onlinesbi.com/sbicollect/"));
    }
}
