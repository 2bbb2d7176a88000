/*
 * Drives retailer 9876500002's money-transfer screens against the test server. These are the
 * sender list behind the home screen's DMT item, a sender's beneficiaries, adding and verifying
 * accounts, transfers with their charges, receipts, and the standalone DmtActivity. The dashboard
 * is kept in dash and created by dmtTab on first use. Helpers that read dash (amit,
 * transferToAmit, shared) therefore need dmtTab to have run earlier in the same test. OTPs are
 * read from DmtCalls.sms, keyed by mobile. The asserted balances show a verify costing 4 and
 * transfer charges of 10 on 1000 IMPS, 250 on 200000 RTGS, and 25 on 2000 from DmtActivity.
 */
package com.brinelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinelio.Retailer.AddBeneficiaryFragment;
import com.brinelio.Retailer.DmtActivity;
import com.brinelio.Retailer.DmtSenderFragment;
import com.brinelio.Retailer.ReceiptFragment;
import com.brinelio.Retailer.SenderListFragment;
import com.brinelio.Retailer.TransferFragment;
import com.brinelio.stub.DmtCalls;
import com.brinelio.stub.StubServer.Member;
import com.brinelio.stub.StubServer.Transaction;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Money transfer of retailer 9876500002 (DMT balance 250000), whose sender 9811100001 has two accounts. */
public class DmtTest extends AppTest {

    /**
     * Holds the retailer's dashboard for the current test, and is null until dmtTab creates it.
     */
    private DashboardActivity dash;

    @Test
    public void senderListSearchesOpensASenderAndAddsOne() {
        SenderListFragment list = dmtTab();
        ListView senders = list.getView().findViewById(R.id.listViewSender);
        waitUntil("the senders", () -> count(senders) == 1);
        View row = senders.getAdapter().getView(0, null, senders);
        // The row's badge shows the first letter of the sender's name.
        assertEquals("A", text(row, R.id.imageName));
        assertEquals("Amit Sharma", text(row, R.id.tvSenderName));
        assertEquals("9811100001", text(row, R.id.tvSenderNo));

        ((EditText) list.getView().findViewById(R.id.etSenderNumber)).setText("9800000000");
        assertEquals("No sender found for 9800000000", message(dialog("Error")));
        // The failed search empties the list.
        assertEquals(0, count(senders));
        ((EditText) list.getView().findViewById(R.id.etSenderNumber)).setText("9811100001");
        waitUntil("the sender found", () -> count(senders) == 1);

        // The row view built earlier stands for position 0.
        senders.performItemClick(row, 0, 0);
        DmtSenderFragment sender = shown(dash, DmtSenderFragment.class);
        waitUntil("his beneficiaries", () -> count(sender.getView().findViewById(R.id.listViewBeneficiary)) == 2);
        assertEquals("Amit Sharma", text(sender.getView(), R.id.txtSenderName));

        dash.onBackPressed();
        // The add-sender button opens the same DmtSenderFragment, but blank, with the mobile field
        // shown for entry.
        dmtTab().getView().findViewById(R.id.fabAddSender).performClick();
        View blank = shown(dash, DmtSenderFragment.class).getView();
        assertEquals("", text(blank, R.id.etSender));
        assertEquals(View.VISIBLE, blank.findViewById(R.id.LayoutSenderMobile).getVisibility());
    }

    @Test
    public void leavingASenderBeforeHisBeneficiariesArrive() {
        ListView senders = dmtTab().getView().findViewById(R.id.listViewSender);
        waitUntil("the senders", () -> count(senders) == 1);
        senders.performItemClick(senders.getAdapter().getView(0, null, senders), 0, 0);
        // Commits the sender screen now, so that back leaves it while its beneficiary request is
        // still out.
        dash.getSupportFragmentManager().executePendingTransactions();
        dash.onBackPressed();
        // Once the "Fetching Data.." dialog has gone, the replies have been handled on a screen
        // already left, and home must still be shown.
        waitUntil("the replies", () -> shownDialog("Fetching Data..") == null);
        shown(dash, DashboardFragment2.class);
    }

    @Test
    public void unknownSenderRegistersWithTheOtpAndGoesOnToAddABeneficiary() {
        dmtTab().getView().findViewById(R.id.fabAddSender).performClick();
        View sender = shown(dash, DmtSenderFragment.class).getView();
        ((EditText) sender.findViewById(R.id.etSender)).setText("9822200002");
        // An unknown mobile turns the Next button into Register and shows the name field.
        waitUntil("the name asked", () -> text(sender, R.id.btnNext).equals("Register"));
        assertEquals(View.VISIBLE, sender.findViewById(R.id.LayoutName).getVisibility());

        ((EditText) sender.findViewById(R.id.etCustName)).setText("Sunil Rao");
        sender.findViewById(R.id.btnNext).performClick();
        waitUntil("the OTP asked", () -> text(sender, R.id.btnNext).equals("Submmit OTP"));
        ((EditText) sender.findViewById(R.id.etOTP)).setText(DmtCalls.sms.get("9822200002") + "9");
        sender.findViewById(R.id.btnNext).performClick();
        waitUntil("the wrong OTP refused", () -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) sender.findViewById(R.id.etOTP)).setText(DmtCalls.sms.get("9822200002"));
        sender.findViewById(R.id.btnNext).performClick();
        View add = shown(dash, AddBeneficiaryFragment.class).getView();
        assertEquals("Sunil Rao", text(add, R.id.etSenderName));
        assertEquals("9822200002", text(add, R.id.etSenderMobile));
    }

    @Test
    public void beneficiaryDetailsShareAndDeleteOfHisOwn() {
        View sender = amit();
        ListView list = sender.findViewById(R.id.listViewBeneficiary);
        // Row 1 is the second beneficiary, with account 50100012345678.
        View priya = list.getAdapter().getView(1, null, list);
        list.performItemClick(priya, 1, 1);
        AlertDialog details = dialog("Transaction Details");
        assertTrue(message(details).contains("A/c.No.: 50100012345678"));
        // The details dialog's negative button shares the details through a chooser.
        details.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shared().contains("Name   : Priya Nair"));

        priya.findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = dialog("Account Details");
        assertTrue(message(confirm).startsWith("Are you sure to Delete \nA/c. No : 50100012345678"));
        // In the delete confirm, the negative button is the one that deletes.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the list without her", () -> count(list) == 1);
        assertEquals("123456789012", text(list.getAdapter().getView(0, null, list), R.id.txtAccNo));
        // The delete leaves the static otp empty and keeps the sender's name in the static
        // senderName.
        assertEquals("", DmtSenderFragment.otp);
        assertEquals("Amit Sharma", DmtSenderFragment.senderName);
    }

    @Test
    public void addBeneficiaryFromTheBankListVerifiedThenTransfer() {
        amit().findViewById(R.id.imgAddBeneficiary).performClick();
        View add = shown(dash, AddBeneficiaryFragment.class).getView();
        AutoCompleteTextView bank = add.findViewById(R.id.etBankName);
        waitUntil("the banks", () -> bank.getAdapter() != null && bank.getAdapter().getCount() == 2);
        bank.setText("State Bank of India");
        // The text is set first and the listener is called by hand with position 0, as a dropdown
        // pick would. The IFSC is then filled from the chosen bank.
        bank.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("SBIN0000300", text(add, R.id.etIFSC));
        waitUntil("the branch", () -> add.findViewById(R.id.DetailLayout).getVisibility() == View.VISIBLE);
        assertEquals("Mumbai Main", text(add, R.id.tvBranchName));
        assertEquals("Maharashtra", text(add, R.id.tvState));

        add.findViewById(R.id.btnVerify).performClick();
        // Verify with the name field empty is stopped at the field, before any password is asked.
        assertEquals("Invalid Name", ((EditText) add.findViewById(R.id.etBenifName)).getError().toString());
        ((EditText) add.findViewById(R.id.etAccountNo)).setText("30012345678");
        ((EditText) add.findViewById(R.id.etBenifName)).setText("Rahul");
        add.findViewById(R.id.btnVerify).performClick();
        password("1234");
        // After the password, the button reads Verified and the typed name is replaced by the
        // holder's full name from the server.
        waitUntil("the holder's name", () -> text(add, R.id.btnVerify).equals("Verified"));
        assertEquals("Rahul Verma", text(add, R.id.etBenifName));
        // A verify costs 4 from the DMT balance.
        assertEquals(250000 - 4, retailer().dmtBalance, 0.001);

        add.findViewById(R.id.btnAdd).performClick();
        assertEquals("benificiary added successfully", message(dialog("Success")));
        // Once the account is added, the same button becomes Transfer, and a second tap opens the
        // transfer screen filled with the account.
        assertEquals("Transfer", text(add, R.id.btnAdd));
        add.findViewById(R.id.btnAdd).performClick();
        View transfer = shown(dash, TransferFragment.class).getView();
        assertEquals("Rahul Verma", text(transfer, R.id.etBenifName));
        assertEquals("30012345678", text(transfer, R.id.etAccountNo));
        assertEquals("State Bank of India", text(transfer, R.id.tvBankName));
    }

    @Test
    public void unverifiedBeneficiaryIsAddedWithTheSendersOtp() {
        amit().findViewById(R.id.imgAddBeneficiary).performClick();
        View add = shown(dash, AddBeneficiaryFragment.class).getView();
        ((EditText) add.findViewById(R.id.etIFSC)).setText("HDFC0000060");
        ((EditText) add.findViewById(R.id.etAccountNo)).setText("998877665544");
        ((EditText) add.findViewById(R.id.etBenifName)).setText("Neha Gupta");
        waitUntil("the branch", () -> text(add, R.id.tvBankName).equals("HDFC Bank"));
        // Adding without a verify asks for the sender's OTP, in the dialog that holds editOTP.
        add.findViewById(R.id.btnAdd).performClick();
        AlertDialog otp = withView(R.id.editOTP);
        assertEquals("OTP sent to sender mobile number 9811100001", ((TextView) otp.findViewById(R.id.editNotice)).getText().toString());
        ((EditText) otp.findViewById(R.id.editOTP)).setText(DmtCalls.sms.get("9811100001"));
        otp.findViewById(R.id.btnSubmit).performClick();
        waitUntil("added", () -> text(add, R.id.btnAdd).equals("Transfer"));

        ((EditText) add.findViewById(R.id.etIFSC)).setText("RCBL0000001");
        waitUntil("no IMPS refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Fail:"));
        ((EditText) add.findViewById(R.id.etIFSC)).setText("ABCD0123456");
        waitUntil("unknown IFSC", () -> "Not Found".equals(String.valueOf(((EditText) add.findViewById(R.id.etIFSC)).getError())));
    }

    @Test
    public void verifyAnAccountFromItsRow() {
        View sender = amit();
        ListView list = sender.findViewById(R.id.listViewBeneficiary);
        View amit = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, amit.findViewById(R.id.imageVerify).getVisibility());
        amit.findViewById(R.id.imageVerify).performClick();
        password("9999");
        // A wrong password is refused by the server.
        assertEquals("Invalid transaction password", message(dialog("Fail")));

        amit.findViewById(R.id.imageVerify).performClick();
        password("1234");
        AlertDialog answer = dialog("Account Details");
        assertEquals("Account verified: Amit Sharma, A/c 123456789012", message(answer));
        // Closing the answer with its negative button redraws the row as verified. The balance
        // then shows a single charge of 4, so the failed attempt took nothing.
        answer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the row verified", () -> list.getAdapter().getView(0, null, list)
                .findViewById(R.id.imageVerified).getVisibility() == View.VISIBLE);
        assertEquals(250000 - 4, retailer().dmtBalance, 0.001);
    }

    @Test
    public void verifyNeedsADmtBalanceOfTen() {
        // 9 is one under the minimum of 10 that a verify needs.
        server.members.get("102").dmtBalance = 9;
        View sender = amit();
        ListView list = sender.findViewById(R.id.listViewBeneficiary);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageVerify).performClick();
        // The row's verify is stopped by a toast before any password is asked.
        assertEquals("DMT Balance is not enough, Current balance is 9.0 Minimum Bal 10 is require", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        sender.findViewById(R.id.imgAddBeneficiary).performClick();
        View add = shown(dash, AddBeneficiaryFragment.class).getView();
        ((EditText) add.findViewById(R.id.etIFSC)).setText("SBIN0000300");
        ((EditText) add.findViewById(R.id.etAccountNo)).setText("30012345678");
        ((EditText) add.findViewById(R.id.etBenifName)).setText("Rahul");
        add.findViewById(R.id.btnVerify).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("DMT Balance is not enough"));

        ShadowToast.reset();
        // The same minimum holds in DmtActivity, launched here with a null intent.
        DmtActivity dmt = launch(DmtActivity.class, null);
        ((EditText) dmt.findViewById(R.id.etIFSC)).setText("SBIN0000300");
        fill(dmt, "30012345678", "500");
        dmt.findViewById(R.id.btnVerifyAccount).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("DMT Balance is not enough"));
        // No password dialog may appear: either there is no dialog at all, or the latest one has
        // no password field.
        assertTrue(latestDialog() == null || latestDialog().findViewById(R.id.etPassword) == null);
    }

    @Test
    public void transferToABeneficiaryTakesAmountAndCharge() {
        View transfer = transferToAmit();
        ((EditText) transfer.findViewById(R.id.etAmount)).setText("1000");
        // The amount is spelled out in words as it is typed.
        assertEquals("One Thousand Rupees Only", text(transfer, R.id.tvAmountinWord));
        ((EditText) transfer.findViewById(R.id.etReAmount)).setText("1000");
        ((EditText) transfer.findViewById(R.id.tvRemarks)).setText("rent");
        transfer.findViewById(R.id.btnTransfer).performClick();
        password("1234");
        assertTrue(message(dialog("Success")).startsWith("Rs 1000.00 sent to Amit Sharma, A/c 123456789012 by IMPS"));
        // After success the button turns to Re-Transfer, so the same screen can send again.
        assertEquals("Re-Transfer", text(transfer, R.id.btnTransfer));
        // 1000 plus a charge of 10 leaves 248990.
        assertEquals(250000 - 1000 - 10, retailer().dmtBalance, 0.001);
        Transaction t = server.transactions.get(server.transactions.size() - 1);
        // The last record holds wallet "1", the mode as operator, the account as number, and the
        // amount and charge as doubles.
        assertEquals("1 IMPS 123456789012 1000.0 10.0", t.wallet + " " + t.operator + " " + t.number + " " + t.amount + " " + t.charge);

        transfer.findViewById(R.id.radioRTGS).performClick();
        amounts(transfer, "200000", "200000");
        password("1234");
        assertTrue(message(dialog("Success")).startsWith("Rs 200000.00 sent to Amit Sharma, A/c 123456789012 by RTGS"));
        // RTGS on 200000 adds a charge of 250: 250000 − 1010 − 200250 = 48740.
        assertEquals(250000 - 1000 - 10 - 200000 - 250, retailer().dmtBalance, 0.001);
    }

    @Test
    public void transferRefusals() {
        View transfer = transferToAmit();
        // 3000000000 is above Integer.MAX_VALUE and is still checked against the balance.
        amounts(transfer, "3000000000", "3000000000");
        // Require Bal is larger than the amount: 3000000000 needs 3015000005 and 249000 needs
        // 250250. Both are past the 250000 balance, so no password is asked.
        assertEquals("Require Bal:3015000005 Current DMT: 250000 is not sufficient to Transfer Rs: 3000000000", ShadowToast.getTextOfLatestToast());
        amounts(transfer, "249000", "249000");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Require Bal:250250 Current DMT: 250000"));
        transfer.findViewById(R.id.radioRTGS).performClick();
        amounts(transfer, "5000", "5000");
        // RTGS under 200000 is refused on screen.
        assertEquals("Transfer Amount must be minimum 2 Lac for RTGS ", ShadowToast.getTextOfLatestToast());
        amounts(transfer, "5000", "500");
        // A confirm amount that differs is marked on the confirm field.
        assertEquals("Amount Mismatch", ((EditText) transfer.findViewById(R.id.etReAmount)).getError().toString());

        transfer.findViewById(R.id.radioIMPS).performClick();
        amounts(transfer, "50", "50");
        password("1234");
        // 50 passes the screen's checks, and the server then refuses it.
        assertEquals("Invalid amount 50", message(dialog("Fail")));
        amounts(transfer, "500", "500");
        password("4321");
        assertEquals("Invalid transaction password", message(dialog("Fail")));
        // None of these refusals moved the balance.
        assertEquals(250000, retailer().dmtBalance, 0.001);
    }

    @Test
    public void dmtActivityVerifiesAndPaysToAnAccountOrAUpiId() {
        signIn("9876500002");
        // Launched with a null intent after signIn, not from the dashboard.
        DmtActivity dmt = launch(DmtActivity.class, null);
        View screen = dmt.getWindow().getDecorView();
        ((EditText) dmt.findViewById(R.id.etIFSC)).setText("HDFC0000060");
        // A valid IFSC fills the bank details line and also raises a dialog titled with the code.
        waitUntil("the branch", () -> text(screen, R.id.tvBankDetails).equals("HDFC Bank, Andheri East, Mumbai Suburban, Maharashtra"));
        dialog("IFSC:HDFC0000060");
        fill(dmt, "50100012345678", "2000");
        assertEquals("Two Thousand Rupees Only", text(screen, R.id.tvAmountWords));
        dmt.findViewById(R.id.btnVerifyAccount).performClick();
        password("1234");
        assertEquals("Account verified: Priya Nair, A/c 50100012345678", message(dialog("Success")));

        dmt.findViewById(R.id.btnTransfer).performClick();
        password("1234");
        assertTrue(message(dialog("Success")).startsWith("Rs 2000.00 sent to Priya Nair"));
        // After a transfer the account field is cleared for the next one.
        assertEquals("", text(screen, R.id.etAccount));

        ((Spinner) dmt.findViewById(R.id.spPayMode)).setSelection(1);
        waitUntil("UPI fields", () -> dmt.findViewById(R.id.etIFSC).getVisibility() == View.INVISIBLE);
        fill(dmt, "priya@okhdfc", "500");
        dmt.findViewById(R.id.btnTransfer).performClick();
        password("1234");
        assertTrue(message(dialog("Success")).startsWith("Rs 500.00 sent to Priya Nair, A/c priya@okhdfc by UPI-ID"));
        // 4 for the verify, 2000 plus 25, and 500 plus 10: 250000 − 4 − 2025 − 510 = 247461.
        assertEquals(250000 - 4 - 2025 - 510, retailer().dmtBalance, 0.001);

        shadowOf(dmt).clickMenuItem(R.id.action_balance);
        assertTrue(message(dialog("Live Account Balance")).endsWith("DMT Balance:247461.00"));
        // The balance menu also stores the value in prefs, as a two-decimal string.
        assertEquals("247461.00", prefs.getDmtBalance());
    }

    @Test
    public void dmtActivityRefusals() {
        signIn("9876500002");
        DmtActivity dmt = launch(DmtActivity.class, null);
        EditText ifsc = dmt.findViewById(R.id.etIFSC);
        ifsc.setText("ABCD0123456");
        waitUntil("unknown IFSC", () -> "Not Found".equals(String.valueOf(ifsc.getError())));
        ifsc.setText("SBIN0000300");
        dialog("IFSC:SBIN0000300");
        fill(dmt, "123456789012", "3000000000");
        dmt.findViewById(R.id.btnTransfer).performClick();
        assertEquals("DMT Balance is not enough, Current balance is 250000.0", ShadowToast.getTextOfLatestToast());
        // 249950 is under 250000 and is still refused, so the check counts more than the amount
        // alone.
        fill(dmt, "123456789012", "249950");
        dmt.findViewById(R.id.btnTransfer).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("DMT Balance is not enough"));
        fill(dmt, "999999999", "500");
        dmt.findViewById(R.id.btnTransfer).performClick();
        password("1234");
        // A well-formed but unknown account passes the screen and fails at the server.
        assertEquals("Account 999999999 not found", message(dialog("Fail")));
        assertEquals(250000, retailer().dmtBalance, 0.001);
    }

    // ----- helpers -----

    /** The retailer's home screen, then its bottom bar's DMT item: the sender list. */
    private SenderListFragment dmtTab() {
        // Creates the dashboard once per test, so later calls reuse it and its back stack.
        if (dash == null) {
            dash = dashboard("9876500002");
        }
        // Opens the sender list from the home screen's bottom-bar DMT item.
        shown(dash, DashboardFragment2.class).getView().findViewById(R.id.bottomNavigationDMT).performClick();
        return shown(dash, SenderListFragment.class);
    }

    /** The screen of sender 9811100001 opened from the list, with his beneficiaries. */
    private View amit() {
        ListView senders = dmtTab().getView().findViewById(R.id.listViewSender);
        waitUntil("the senders", () -> count(senders) == 1);
        senders.performItemClick(senders.getAdapter().getView(0, null, senders), 0, 0);
        View sender = shown(dash, DmtSenderFragment.class).getView();
        // Two beneficiaries: row 0 has account 123456789012 and row 1 has 50100012345678.
        waitUntil("his beneficiaries", () -> count(sender.findViewById(R.id.listViewBeneficiary)) == 2);
        return sender;
    }

    private View transferToAmit() {
        ListView list = amit().findViewById(R.id.listViewBeneficiary);
        // The row's own transfer button, not a tap on the row, opens the transfer screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnTransfer).performClick();
        return shown(dash, TransferFragment.class).getView();
    }

    private void amounts(View transfer, String amount, String again) {
        ((EditText) transfer.findViewById(R.id.etAmount)).setText(amount);
        ((EditText) transfer.findViewById(R.id.etReAmount)).setText(again);
        transfer.findViewById(R.id.btnTransfer).performClick();
    }

    private static void fill(DmtActivity dmt, String account, String amount) {
        // Puts the account into the account field and its confirm, and the amount into the amount
        // field and its confirm.
        for (int id : new int[]{R.id.etAccount, R.id.etReAccount, R.id.etAmount, R.id.etReAmount}) {
            ((EditText) dmt.findViewById(id)).setText(id == R.id.etAccount || id == R.id.etReAccount ? account : amount);
        }
    }

    /** The text of the share chooser that the screen starts. */
    private String shared() {
        // A one-element array is used because the lambda can only write through an effectively
        // final holder.
        Intent[] chooser = new Intent[1];
        waitUntil("the share chooser", () -> {
            // Drains every started activity and keeps the last chooser seen; other starts are
            // skipped.
            for (Intent next; (next = shadowOf(dash).getNextStartedActivity()) != null; ) {
                chooser[0] = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : chooser[0];
            }
            return chooser[0] != null;
        });
        // The chooser wraps the share intent under EXTRA_INTENT, and that intent's EXTRA_TEXT is
        // the shared text.
        return ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private Member retailer() {
        // Looks the record up on every call, so balances read after a request are current.
        return server.byMobile("9876500002");
    }

    /** Types the transaction password into the password dialog and confirms it. */
    private static void password(String password) {
        AlertDialog dialog = withView(R.id.etPassword);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.findViewById(R.id.btnPTransfer).performClick();
    }

    private static AlertDialog withView(int id) {
        // latestDialog is checked on each pass, because the wanted dialog may not be shown yet.
        waitUntil("a dialog with its view", () -> latestDialog() != null && latestDialog().findViewById(id) != null);
        return latestDialog();
    }

    private static int count(ListView list) {
        // No adapter counts as zero rows, so waits can begin before a list has loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void receiptOfATransferWithShare() {
        amounts(transferToAmit(), "1000", "1000");
        password("1234");
        dialog("Success");
        // After the transfer, goes back to home and opens the receipt item from the bottom bar.
        dash.onBackPressed();
        shown(dash, DashboardFragment2.class).getView().findViewById(R.id.bottomNavigationReciept).performClick();
        ListView list = shown(dash, ReceiptFragment.class).getView().findViewById(R.id.listViewReceipt);
        waitUntil("the receipt", () -> count(list) == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the mode, the account, the amount with two decimals and the status.
        assertEquals("IMPS 123456789012 1000.00 Success", text(row, R.id.tvOperator) + " " + text(row, R.id.tvName)
                + " " + text(row, R.id.tvCost) + " " + text(row, R.id.tvStatus));
        list.performItemClick(row, 0, 0);
        AlertDialog receipt = dialog("Receipt");
        assertTrue(message(receipt).contains("Amount :1000.00"));
        // The receipt's negative button shares it, and the shared text includes the server's
        // reply.
        receipt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shared().contains("Reply :Rs 1000.00 sent to Amit Sharma"));
    }
}
