package com.brinelio.Retailer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brinelio.DashboardActivity;
import com.brinelio.DialogHelper;
import com.brinelio.InputValidator;
import com.brinelio.PreferenceStore;
import com.brinelio.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUPIActivity extends AppCompatActivity {
    /**
     * Filled from the checksum response's ORDER_ID and read again when the UPI result returns.
     * Being static, it is shared by every instance and outlives recreation of the activity while
     * the process lives. After a process death it is restored from the saved state.
     */
    private static String orderId = "";
    private static String txnAmount = "";
    /**
     * Set alongside orderId but not written to the saved state. It is only read while building the
     * payment link, right after it is assigned.
     */
    private static String callbackUrl = "";
    /**
     * Reset to "Regular" on every submit tap and changed to "Money Transfer" when moneyRadio is
     * checked. It is sent as the Wallet parameter of the checksum request.
     */
    String walletType = "Regular";
    PreferenceStore userSession;
    Button submitButton, amount2000Button, amount3000Button, amount4000Button, amount5000Button, amount6000Button, amount15000Button, amount20000Button,
            amount25000Button, amount30000Button, amount50000Button, backButton;
    /**
     * Holds the numbered instructions shown in bankDetailsView until a payment starts, so the back
     * handler can put them back.
     */
    String noticeText = "";
    LinearLayout amountLayout;
    EditText amountInput, refNumberInput;
    Spinner payModeSpinner;
    TextView bankDetailsView;
    RadioButton moneyRadio;

    /**
     * Requests the payment parameters for the current form values. On a "True" Status it keeps the
     * order fields and hands the UPI address and payee name to launchUpiIntent. Otherwise it shows
     * the server's OutputData text. The dialog closes on success, on network error and on a JSON
     * parse error.
     */
    private void fetchChecksum() {
        // get Dynamic payment values
        final ProgressDialog loadingDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        loadingDialog.setTitle("Loading Bank Data ");
        loadingDialog.setMessage("Please Wait..");
        loadingDialog.setIcon(R.drawable.notification);
        // The dialog is cancelable, so the user can dismiss it, but the request still runs and can
        // still launch the UPI chooser.
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        StringRequest checksumRequest = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "GetCheckSum", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                Log.d("arlo GetCheckSum", "" + response);
                Log.d("arlo uniqueToken", "[redacted]");
                Log.d("arlo MemberID", userSession.getMemberId());
                Log.d("arlo Amount", "" + amountInput.getText());
                Log.d("arlo Wallet", "" + payModeSpinner.getSelectedItem());
                Log.d("arlo Remark", "" + refNumberInput.getText());

                try {
                    // Whitespace around the body is trimmed before parsing, so a trailing newline
                    // from the server does not break the JSON parse.
                    JSONObject jsonResponse = new JSONObject(response.trim());
                    // Response Status
                    if (jsonResponse.getString("Status").equalsIgnoreCase("True")) {
                        Map<String, String> paramMap = new HashMap<>();
                        paramMap.put("MID", jsonResponse.getString("MID"));
                        paramMap.put("CHANNEL_ID", jsonResponse.getString("CHANNEL_ID"));
                        paramMap.put("INDUSTRY_TYPE_ID", jsonResponse.getString("INDUSTRY_TYPE_ID"));
                        paramMap.put("WEBSITE", jsonResponse.getString("WEBSITE"));

                        paramMap.put("EMAIL", jsonResponse.getString("EMAIL"));
                        paramMap.put("MOBILE_NO", jsonResponse.getString("MOBILE_NO"));
                        paramMap.put("CUST_ID", jsonResponse.getString("CUST_ID"));
                        paramMap.put("ORDER_ID", jsonResponse.getString("ORDER_ID"));
                        paramMap.put("TXN_AMOUNT", jsonResponse.getString("TXN_AMOUNT"));
                        paramMap.put("CALLBACK_URL", jsonResponse.getString("CALLBACK_URL"));
                        paramMap.put("CHECKSUMHASH", jsonResponse.getString("CHECK_SUM"));

                        // These fields are stored in the static members because
                        // upiPaymentDataOperation reports them after the UPI app returns, long
                        // after this callback has ended.
                        orderId = jsonResponse.getString("ORDER_ID");

                        String cust_mobile = jsonResponse.getString("MOBILE_NO");
                        txnAmount = jsonResponse.getString("TXN_AMOUNT");
                        callbackUrl = jsonResponse.getString("CALLBACK_URL");

                        String UPI_ID = jsonResponse.getString("UPI_ID");
                        String UPI_NAME = jsonResponse.getString("UPI_NAME");


                        Log.d("arlo UPI_ID", "" + UPI_ID);
                        Log.d("arlo UPI_NAME", "" + UPI_NAME);

                        // The transaction note joins order id and mobile with a dash. For example,
                        // order "ORD12" and mobile "9876543210" give the note "ORD12-9876543210",
                        // and the order id is also passed as txnId.
                        launchUpiIntent(txnAmount, UPI_ID, UPI_NAME, orderId + "-" + cust_mobile, orderId);
                    } else {
                        Toast.makeText(getApplicationContext(), jsonResponse.getString("OutputData"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("arlo err", "" + e.getMessage());
                    loadingDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("Amount", "" + amountInput.getText());
                params.put("Wallet", "" + walletType);
                params.put("Remark", "" + refNumberInput.getText());

                return params;
            }
        };

        // Each call creates a fresh request queue instead of reusing a shared one.
        Volley.newRequestQueue(getApplicationContext()).add(checksumRequest);
    }

    /**
     * Reports a payment outcome to the server and renders the reply as a receipt in
     * bankDetailsView. The success flag here is read from the key "ResponceStatus", spelled as the
     * server sends it. A missing key or bad JSON is only logged, so the user sees nothing in that
     * case.
     */
    private void sendTransactionUpdate(final String OrderID, final String Amount, final String Resp, final String Status, final String TxID) {
        Log.d("arlo OrderID", "" + OrderID);
        Log.d("arlo Amount", "" + Amount);
        Log.d("arlo Resp", "" + Resp);
        Log.d("arlo Status", "" + Status);
        Log.d("arlo TxID", "" + TxID);
        StringRequest updateRequest = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "UpiTransactionUpdate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("arlo TransactionUpdate", "" + response);
                try {
                    JSONObject jsonResponse = new JSONObject(response.trim());
                    // Response Status
                    if (jsonResponse.getString("ResponceStatus").equalsIgnoreCase("True")) {
                        String receiptText = jsonResponse.getString("OutputData");
                        // The receipt puts OutputData both in the first line and again after the
                        // order id. For example, "Successfull" gives a first line of "Transaction
                        // Successfull".
                        receiptText = "Transaction " + jsonResponse.getString("OutputData") + "\nThank you for using our services\nTransaction Id : " + jsonResponse.getString("TransactionID") + "\nAmount : " + jsonResponse.getString("Amount") + "\nOrder ID : " + jsonResponse.getString("ORDERID") +
                                "\n" + jsonResponse.getString("OutputData") + "\n";
                        // Credit TID and Credit Amount lines are added only when OutputData equals
                        // "Successfull", ignoring case.
                        if (jsonResponse.getString("OutputData").equalsIgnoreCase("Successfull")) {
                            receiptText += "Credit TID: " + jsonResponse.getString("CreditTID") + "\nCredit Amount : " + jsonResponse.getString("CreditAmount") + "\n";
                        }

                        // The view is made visible because the submit handler hides it before
                        // starting a payment.
                        bankDetailsView.setVisibility(View.VISIBLE);
                        bankDetailsView.setText(receiptText);
                    } else {
                        Toast.makeText(getApplicationContext(), jsonResponse.getString("OutputData"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Log.d("arlo err", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("OrderID", "" + OrderID);
                params.put("Amount", "" + Amount);
                params.put("Resp", "" + Resp);
                params.put("Status", "" + Status);
                params.put("TxID", "" + TxID);

                return params;
            }
        };
        // A 30000 ms timeout with zero retries means Volley sends the update at most once and does
        // not resend it after a slow reply.
        updateRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getApplicationContext()).add(updateRequest);
    }

    /**
     * Pre-fills the reference field with a device account name and returns the last name found.
     * The first pass reads accounts of type "com.google" and always overwrites the field. The
     * second pass reads all accounts and writes only if the field then holds fewer than 4
     * characters. Any exception in a pass is logged and that pass is skipped.
     */
    private String getAccountEmail() {
        String email = "";
        try {
            Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType(
                    "com.google");


            // The loop keeps overwriting email, so only the last account in the array is kept.
            for (Account account : accounts) {
                email = account.name;
            }

            refNumberInput.setText(email);
        } catch (Exception ex) {
            Log.i("Exception", "Exception:" + ex);
        }

        try {
            Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
            for (Account account : accounts) {
                email = account.name;
            }
            // The field is replaced only when it is shorter than 4 characters. A name from the
            // first pass therefore survives this pass unless it was shorter than that.
            if (refNumberInput.getText().length() < 4) {
                refNumberInput.setText(email);
            }
        } catch (Exception ex) {
            Log.i("Exception", "Exception:" + ex);
        }
        Log.i("Exception", "mails:" + email);

        return email;
    }

    /**
     * Returns true only when a connectivity manager exists and its active network reports
     * connected, connected-or-connecting and available. A null manager or no active network gives
     * false.
     */
    public static boolean isNetworkAvailable(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()
                    && networkInfo.isConnectedOrConnecting()
                    && networkInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the UPI app's query-style reply into the five values for sendTransactionUpdate. Keys
     * are matched ignoring case. For example, "txnId=ABC&Status=SUCCESS&txnRef=ORD12" gives status
     * "success", approvalRefNo "ORD12" and TxID "ABC", so the reference is "UPI-ORN-ORD12-ABC".
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        String OrderID;
        String Resp;
        String Status;
        String Amount;
        String referenceId;

        if (isNetworkAvailable(getApplicationContext())) {
            String upiResponse = data.get(0);
            Log.d("arlo UPIPAY", "upiPaymentDataOperation: " + upiResponse);
            String paymentCancel = "";
            // A null reply becomes "discard". It has no '=', so it falls into the cancelled branch
            // below.
            if (upiResponse == null) upiResponse = "discard";
            String status = "";
            String approvalRefNo = "";
            String response[] = upiResponse.split("&");
            String TxID = "";
            for (int i = 0; i < response.length; i++) {
                // A part without '=', such as the "nothing" placeholder, splits into one piece and
                // marks the payment as cancelled. So does "key=" with an empty value, because
                // split drops the trailing empty string. A value that itself holds '=' keeps only
                // its text before the second '='.
                String equalStr[] = response[i].split("=");
                if (equalStr.length >= 2) {
                    if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                        status = equalStr[1].toLowerCase();
                    } else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase()) || equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                        // ApprovalRefNo and txnRef values are appended rather than replaced. If
                        // both are present, "R1" and "ORD12" become "R1ORD12".
                        approvalRefNo = approvalRefNo + equalStr[1];
                    } else if (equalStr[0].toLowerCase().equals("txnId".toLowerCase())) {
                        TxID = equalStr[1];
                    }

                } else {
                    paymentCancel = "Payment cancelled by user.";
                }
            }

            String paymentReference = "UPI-ORN-" + approvalRefNo + "-" + TxID;

            // The status was lowercased when parsed, so "SUCCESS" and "Success" both match.
            // Success is checked first, so a cancel marker from another part does not override a
            // success status.
            if (status.equals("success")) {
                Toast.makeText(getApplicationContext(), "Transaction successful.", Toast.LENGTH_SHORT).show();
                Log.d("arlo UPI", "responseStr4: " + approvalRefNo);
                OrderID = orderId;
                Amount = txnAmount;
                Resp = status;
                Status = "1";
                referenceId = paymentReference;

            } else if ("Payment cancelled by user.".equals(paymentCancel)) {
                Toast.makeText(this, "Payment cancelled by user.", Toast.LENGTH_SHORT).show();
                OrderID = orderId;
                Amount = txnAmount;
                Resp = "UPI-" + paymentCancel;
                Status = "0";
                referenceId = approvalRefNo;

            } else {
                Toast.makeText(this, "Transaction failed.Please try again", Toast.LENGTH_SHORT).show();
                OrderID = orderId;
                Amount = txnAmount;
                Resp = "Transaction failed.Please try again";
                Status = "0";
                referenceId = paymentReference;

            }
        } else {
            Toast.makeText(this, "Internet connection is not available. Please check and try again", Toast.LENGTH_SHORT).show();
            OrderID = orderId;
            Amount = txnAmount;
            Resp = "Internet connection is not available. Please check and try again";
            Status = "0";
            referenceId = " ";
        }
        // Each branch assigns all five locals, so this call always receives defined values.
        sendTransactionUpdate(OrderID, Amount, Resp, Status, referenceId);
    }

    /**
     * Starts from the result of InputValidator.validateEmail on the reference field. It then fails
     * the form for an amount that is not an integer or is under 500. For member types containing
     * "distr" it also fails below 10000. For example, a distributor entering "8000" passes the 500
     * check but gets the error "Amount more then 10000".
     */
    private boolean validateAmount() {
        boolean valid = com.brinelio.InputValidator.validateEmail(refNumberInput);

        if (amountInput.getText() != null) {
            try {
                if (Integer.parseInt(amountInput.getText().toString()) < 500) {
                    amountInput.setError("Amount more then 500");
                    valid = false;
                }
            } catch (Exception ex) {
                valid = false;
            }
        }

        // The member type is lowercased before the substring test, so "Distributor" and
        // "SuperDistr" both match.
        if (userSession.getMemberType().toLowerCase().contains("distr")) {
            try {
                if (Integer.parseInt(amountInput.getText().toString()) < 10000) {
                    amountInput.setError("Amount more then 10000");
                    valid = false;

                }
            } catch (Exception ex) {
                valid = false;
            }
        }
        return valid;
    }

    void launchUpiIntent(String amount, String upiAddress, String payeeName, String transactionNote, String txnId) {
        try {
            Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", URLEncoder.encode(upiAddress, "UTF-8"))
                    .appendQueryParameter("pn", payeeName)
                    .appendQueryParameter("tn", transactionNote)
                    .appendQueryParameter("am", amount)
                    .appendQueryParameter("cu", "INR")
                    .appendQueryParameter("tr", orderId)
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        String UpiName = "upi://pay?pa=" + upiAddress + "&pn=" + payeeName + "&tn=" + transactionNote + "&am=" + amount + "&cu=INR&tid=" + txnId
                + "&tr=" + userSession.getMobile() + "&mc=&refUrl=" + callbackUrl;
        String UpiName_final = "upi://pay?pa=" + upiAddress + "&pn=" + payeeName + "&tid=" + txnId + "&tr=" + txnId + "&tn=" + transactionNote + "&am=" + amount + ".00&mam=" + amount + ".00&cu=INR&orgid=000000&mc=0000&mid=MERCHANT_ID_PLACEHOLDER&mode=05&purpose=00&refUrl=" + callbackUrl;

        // This is the string parsed into the intent data below. An amount of "1000" is sent as
        // am=1000, with no decimal part added.
        String UpiName_txnId = "upi://pay?pa=" + Uri.encode(upiAddress, "@") + "&pn=" + Uri.encode(payeeName) + "&mc=&tr=" + Uri.encode(txnId) + "&tn=" + Uri.encode(transactionNote) + "&am=" + Uri.encode(amount) + "&cu=INR&mode=05&purpose=00&orgid=159002&url=" + Uri.encode(callbackUrl, ":/");

        Log.d("arlo VerifyUPI", "" + UpiName_txnId);
        UpiName.replace( " " , "+" );
        Uri uriname = Uri.parse(UpiName_txnId);
        Intent getintet = new Intent();
        PackageManager pm = getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uriname);

        // The chooser lets the user pick any installed app that handles ACTION_VIEW for this upi
        // URI.
        Intent chooser = Intent.createChooser(intent, "Pay with...");
        // The startActivityForResult overload that takes an options Bundle exists from API 16
        // (Jelly Bean). Below that level no app is launched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Request code 0 must match the check in onActivityResult, or the result is ignored.
            startActivityForResult(chooser, 0, null);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.d("arlo UPI", "requestCode: " + requestCode);
        Log.d("arlo UPI", " resultCode :" + resultCode);
        Log.d("arlo UPI", " data : " + data);

        if (requestCode == 0) {

            try {
                // Result code 11 is handled the same way as RESULT_OK.
                if (resultCode == RESULT_OK || resultCode == 11) {

                    // An OK result with no data still reports to the server, through the same
                    // "nothing" path used for a cancellation.
                    if (data != null) {
                        String upiResponse = data.getStringExtra("response");
                        Log.d("arlo UPI", "onActivityResult1: " + upiResponse);

                        ArrayList<String> dataList = new ArrayList<>();

                        dataList.add(upiResponse);

                        upiPaymentDataOperation(dataList);
                    } else {

                        Log.d("arlo UPI", "onActivityResult2: " + "Return data is null");

                        ArrayList<String> dataList = new ArrayList<>();

                        dataList.add("nothing");

                        upiPaymentDataOperation(dataList);
                    }

                } else {

                    Log.d("arlo UPI", "onActivityResult3: " + "Return data is null");

                    // user returned without completing the payment
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);

                }

            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }


        }

    }

    // Keeps the open order over a process death while the UPI app is in front.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the order id and amount are saved. These are all that upiPaymentDataOperation needs
        // when it reports the result after a recreation.
        super.onSaveInstanceState(outState);
        outState.putString("orderId", orderId);
        outState.putString("txnAmount", txnAmount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring here, before any view work, means a result delivered after recreation finds
        // the order fields filled again.
        if (savedInstanceState != null) {
            orderId = savedInstanceState.getString("orderId", "");
            txnAmount = savedInstanceState.getString("txnAmount", "");
        }
        getSupportActionBar().setTitle("UPI Payment");
        setContentView(R.layout.activity_pay_upi);
        // Not set when this screen alone is recreated after a process death.
        if (DashboardActivity.toolbar != null)
            DashboardActivity.toolbar.setTitle("Pay UPI");
        userSession = new PreferenceStore(this);
        amountLayout = (LinearLayout) findViewById(R.id.LinerRetAmount);
        amountInput = (EditText) findViewById(R.id.etAmt);
        amount2000Button = (Button) findViewById(R.id.btn2000);
        amount3000Button = (Button) findViewById(R.id.btn3000);
        amount4000Button = (Button) findViewById(R.id.btn4000);
        amount5000Button = (Button) findViewById(R.id.btn5000);
        amount6000Button = (Button) findViewById(R.id.btn6000);
        amount15000Button = (Button) findViewById(R.id.btn15000);
        amount20000Button = (Button) findViewById(R.id.btn20000);
        amount25000Button = (Button) findViewById(R.id.btn25000);
        amount30000Button = (Button) findViewById(R.id.btn30000);
        amount50000Button = (Button) findViewById(R.id.btn50000);

        refNumberInput = (EditText) findViewById(R.id.etRefNumber);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        RadioButton regularRadio = (RadioButton) findViewById(R.id.radioRegular);
        moneyRadio = (RadioButton) findViewById(R.id.radioMoney);
        RadioGroup walletTypeGroup = (RadioGroup) findViewById(R.id.radioGroupWalletType);
        // Only the exact string "FALSE" disables the money option. The submit handler repeats the
        // same check before any request.
        if (userSession.getValue("DmtAllow").equals("FALSE")) {
            moneyRadio.setEnabled(false);
        }
        refNumberInput = (EditText) findViewById(R.id.etRefNumber);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        payModeSpinner = (Spinner) findViewById(R.id.spPayMode);
        bankDetailsView = (TextView) findViewById(R.id.tvBankDetails);
        backButton = (Button) findViewById(R.id.btnBack);
        // A second listener set further down replaces this one, so a back tap restores the notice
        // text rather than clearing and hiding the view.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankDetailsView.setText("");
                bankDetailsView.setVisibility(View.INVISIBLE);
                onBackPressed();
            }
        });
        // Distributors start at 10000 and other members at 1000, which are the minimums enforced
        // on submit. The amount row is made visible only for non-distributors.
        if (userSession.getMemberType().toLowerCase().contains("distr")) {
            amountInput.setText("10000");
        }

        if (!userSession.getMemberType().toLowerCase().contains("distr")) {
            amountLayout.setVisibility(View.VISIBLE);
            amountInput.setText("1000");
        }
        // The steps are joined with "\r\n" so each one shows on its own line.
        noticeText = "1.Do not add money multiple times in a day\r\n" +
                "2.UPI is free other method may attract Gateway charges please agree before transaction\r\n" +
                "3.If Money Debited from your account please raise Dispute or send Screenshot of payment proof";

        payModeSpinner = (Spinner) findViewById(R.id.spPayMode);
        bankDetailsView = (TextView) findViewById(R.id.tvBankDetails);
        bankDetailsView.setText(noticeText);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankDetailsView.setText(noticeText);
                onBackPressed();
            }
        });


        // Each preset button only overwrites the amount field. Validation still runs on submit.
        amount2000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("2000");
            }
        });
        amount3000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("3000");
            }
        });
        amount4000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("4000");
            }
        });
        amount5000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("5000");
            }
        });
        amount6000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("6000");
            }
        });
        amount15000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("15000");
            }
        });
        amount20000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("20000");
            }
        });
        amount25000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("25000");
            }
        });
        amount30000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("30000");
            }
        });
        amount50000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("50000");
            }
        });


        // Pre-fills the reference field, which validateAmount checks with validateEmail. It is
        // called again at the end of onCreate, and that second call rewrites the field from the
        // "com.google" accounts when any exist.
        getAccountEmail();
        submitButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                bankDetailsView.setText("");
                bankDetailsView.setVisibility(View.INVISIBLE);
                walletType = "Regular";

                if (moneyRadio.isChecked()) {
                    walletType = "Money Transfer";
                }
                Log.d("arlo selectedId", "" + walletType);

                if (validateAmount()) {
                    Log.d("arlo DmtAllow", userSession.getValue("DmtAllow"));
                    String amount = amountInput.getText().toString().trim();

                    // The money wallet check matches on "Money", which only "Money Transfer"
                    // contains. The dialog names the distributor and number stored in the session.
                    if (userSession.getValue("DmtAllow").equals("FALSE") && walletType.contains("Money")) {
                        DialogHelper.showMessage(PayUPIActivity.this, "Unavailable", "DMT service is not activated in your Account to get Activated Please Contact " + userSession.getDistName() + "(" + userSession.getDistNumber() + ")");
                        return;
                    }

                    // If parsing fails, the value stays 0, which is below both minimums.
                    // validateAmount has already rejected non-integer input by this point.
                    int amountValue = 0;

                    try {
                        amountValue = Integer.parseInt(amount);
                    } catch (NumberFormatException exception) {
                    }

                    // This test and the negated one below cannot both hold, so each tap starts at
                    // most one checksum request.
                    if (userSession.getMemberType().toLowerCase().contains("distr")) {
                        if (amountValue >= 10000) {
                            fetchChecksum();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PayUPIActivity.this, R.style.CustomAlertDialog);
                            builder.setTitle("Error");
                            builder.setMessage("Minimum Amount Requirement 10000 for Distributor");
                            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

                    // Non-distributors need at least 1000 here, stricter than validateAmount's
                    // floor of 500.
                    if (!userSession.getMemberType().toLowerCase().contains("distr")) {
                        if (amountValue >= 1000) {
                            fetchChecksum();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PayUPIActivity.this, R.style.CustomAlertDialog);
                            builder.setTitle("Error");
                            builder.setMessage("Minimum Amount Requirement 1000 for UPI");
                            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    }
                }
            }
        });
        // The second call runs after the submit listener is set. It can replace the reference
        // field again with a "com.google" account name.
        getAccountEmail();

    }


}
