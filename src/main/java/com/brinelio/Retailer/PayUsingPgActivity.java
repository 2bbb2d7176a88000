/*
 * Lets a member top up a wallet through a payment gateway. The screen gathers an amount (typed or
 * set by a preset button), a wallet choice and a remark, checks them, then POSTs them to the
 * server's GetCheckSum endpoint. The server's reply supplies the signed order fields, and these
 * start a payment in the gateway SDK's production service, with this activity as the SDK's
 * transaction callback. When the SDK reports a response that carries a status, the order ID and
 * amount go to VerifyCheckSum, and the server's answer replaces the instructions text. The click
 * handlers and the request parameter builders share walletType, the session store and the edit
 * texts.
 */
package com.brinelio.Retailer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUsingPgActivity extends androidx.appcompat.app.AppCompatActivity implements com.paytm.pgsdk.PaytmPaymentTransactionCallback {

    /**
     * Source of every server-side value used here: base URL, token, member ID and type, the
     * DmtAllow flag and the distributor's name and number.
     */
    PreferenceStore userSession;
    /**
     * paytmService and paytmOrder stay null until a GetCheckSum reply arrives with Status True.
     */
    com.paytm.pgsdk.PaytmPGService paytmService;
    com.paytm.pgsdk.PaytmOrder paytmOrder;

    EditText amountEdit, refNumberEdit;
    Button submitButton, backButton, preset2000Button, preset3000Button, preset4000Button, preset5000Button, preset6000Button, preset15000Button, preset20000Button, preset25000Button,preset30000Button,preset50000Button;
    TextView bankDetailsView;
    RadioButton moneyRadioButton;
    LinearLayout retAmountLayout;


    /**
     * walletType is sent as the Wallet parameter. instructionsText is the default content of
     * bankDetailsView, and the back button restores it.
     */
    String walletType = "Regular", instructionsText = "";

    Spinner payModeSpinner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Payment Gateway");

        setContentView(R.layout.activity_pay_using_pg);

        retAmountLayout = (LinearLayout) findViewById(R.id.LinerRetAmount);

        // The toolbar is a static field on another activity, so it is retitled only when it has
        // been set.
        if (DashboardActivity.toolbar != null)
            DashboardActivity.toolbar.setTitle("Payment Online");

        userSession = new PreferenceStore(this);

        amountEdit = (EditText) findViewById(R.id.etAmt);
        preset2000Button = (Button) findViewById(R.id.btn2000);
        preset3000Button = (Button) findViewById(R.id.btn3000);
        preset4000Button = (Button) findViewById(R.id.btn4000);
        preset5000Button = (Button) findViewById(R.id.btn5000);
        preset6000Button = (Button) findViewById(R.id.btn6000);

        preset15000Button = (Button) findViewById(R.id.btn15000);
        preset20000Button = (Button) findViewById(R.id.btn20000);
        preset25000Button = (Button) findViewById(R.id.btn25000);

        preset30000Button = (Button) findViewById(R.id.btn30000);
        preset50000Button = (Button) findViewById(R.id.btn50000);

        refNumberEdit = (EditText) findViewById(R.id.etRefNumber);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        RadioButton regularRadioButton = (RadioButton) findViewById(R.id.radioRegular);
        moneyRadioButton = (RadioButton) findViewById(R.id.radioMoney);
        RadioGroup walletRadio = (RadioGroup) findViewById(R.id.radioGroupWalletType);

        // The comparison is case-sensitive: only the exact string FALSE disables the
        // money-transfer radio. The submit handler repeats this check before sending.
        if (userSession.getValue("DmtAllow").equals("FALSE"))
            moneyRadioButton.setEnabled(false);


        // Member types that contain "distr" in any case, such as "Distributor", start at 10000,
        // which matches the distributor minimum in validateInputs. All other types start at 1000
        // and also see the retailer amount layout.
        if (userSession.getMemberType().toLowerCase().contains("distr")) {
            amountEdit.setText("10000");
        }
        if (!userSession.getMemberType().toLowerCase().contains("distr")) {
            retAmountLayout.setVisibility(View.VISIBLE);
            amountEdit.setText("1000");
        }

        // This text stays in bankDetailsView until a successful verification replaces it with a
        // receipt.
        instructionsText = "1.Do not add money multiple times in a day\r\n" +
                "2.UPI is free other method may attract Gateway charges please agree before transaction\r\n" +
                "3.If Money Debited from your account please raise Dispute or send Screenshot of payment proof";

        payModeSpinner = (Spinner) findViewById(R.id.spPayMode);

        bankDetailsView = (TextView) findViewById(R.id.tvBankDetails);
        bankDetailsView.setText(instructionsText);

        backButton = (Button) findViewById(R.id.btnBack);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instructions are restored before leaving, so a receipt shown earlier does
                // not remain in the view.
                bankDetailsView.setText(instructionsText);

                onBackPressed();
            }
        });

        // Each preset button only overwrites the amount text. Validation still runs on submit, so
        // for a distributor 2000 is rejected by the 10000 minimum.
        preset2000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText("2000");
            }
        });

        preset3000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText("3000");
            }
        });
        preset4000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText("4000");
            }
        });
        preset5000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText("5000");
            }
        });
        preset6000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText("6000");
            }
        });

        preset15000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText("15000");
            }
        });

        preset20000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText("20000");
            }
        });

        preset25000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText("25000");
            }
        });

        preset30000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText("30000");
            }
        });

        preset50000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText("50000");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // walletType is recomputed on every click, so an earlier Money Transfer choice
                // does not carry over once the radio is changed back.
                try {
                    walletType = "Regular";

                    if (moneyRadioButton.isChecked()) {
                        walletType = "Money Transfer";
                    }
                    Log.d("nemo selectedId", "" + walletType);
                } catch (Exception e) {
                }

                // The order is validation first, then the DMT gate, then the network call. "Money
                // Transfer" contains "Money", so the gate stops only money-wallet submits on
                // accounts whose DmtAllow is FALSE.
                if (validateInputs()) {
                    if (userSession.getValue("DmtAllow").equals("FALSE") && walletType.contains("Money")) {
                        DialogHelper.showMessage(PayUsingPgActivity.this, "Unavailable", "DMT service is not activated in your Account to get Activated Please Contact " + userSession.getDistName() + "(" + userSession.getDistNumber() + ")");
                        return;
                    }
                    requestChecksum();
                }
            }
        });
        // This runs after refNumberEdit is bound, because it may write an account name into that
        // field. Its return value is not used here.
        loadAccountEmail();
    }

    /**
     * Shows a cancelable progress dialog and POSTs the token, member ID, amount, wallet and remark
     * to serverUrl + GetCheckSum. On a Status of True, the reply's fields become the gateway order
     * and the payment screen is started. The result arrives later through the callback methods of
     * this activity.
     */
    private void requestChecksum() {

        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Bank Data ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // Cancelling the dialog only closes it. The request still completes and its listener still
        // runs.
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest paytmRequest = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "GetCheckSum",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        progressDialog.cancel();

                        Log.d("nemo GetCheckSum", "" + response);
                        Log.d("nemo MemberID", userSession.getMemberId());
                        Log.d("nemo Amount", "" + amountEdit.getText().toString());
                        Log.d("nemo Wallet", "" + payModeSpinner.getSelectedItem());
                        Log.d("nemo Remark", "" + refNumberEdit.getText());

                        try {
                            // If any expected key is missing, getString throws JSONException. That
                            // is caught below, so no payment starts.
                            JSONObject obj = new JSONObject(response.trim());

                            // The check ignores case, so "true" and "TRUE" both start a payment.
                            if (obj.getString("Status").equalsIgnoreCase("True")) {

                                HashMap<String, String> paramMap = new HashMap<String, String>();
                                paramMap.put("MID", obj.getString("MID"));
                                paramMap.put("CHANNEL_ID", obj.getString("CHANNEL_ID"));
                                paramMap.put("INDUSTRY_TYPE_ID", obj.getString("INDUSTRY_TYPE_ID"));
                                paramMap.put("WEBSITE", obj.getString("WEBSITE"));
                                paramMap.put("EMAIL", obj.getString("EMAIL"));
                                paramMap.put("MOBILE_NO", obj.getString("MOBILE_NO"));
                                paramMap.put("CUST_ID", obj.getString("CUST_ID"));
                                paramMap.put("ORDER_ID", obj.getString("ORDER_ID"));
                                paramMap.put("TXN_AMOUNT", obj.getString("TXN_AMOUNT"));
                                paramMap.put("CALLBACK_URL", obj.getString("CALLBACK_URL"));

                                // The server returns the signature under CHECK_SUM, but the SDK
                                // order map receives it as CHECKSUMHASH.
                                paramMap.put("CHECKSUMHASH", obj.getString("CHECK_SUM"));

                                paytmOrder = new com.paytm.pgsdk.PaytmOrder(paramMap);
                                // The production service is used, so this starts a live
                                // transaction.
                                paytmService = com.paytm.pgsdk.PaytmPGService.getProductionService();

                                // The service must be initialized with the order before
                                // startPaymentTransaction is called on it.
                                paytmService.initialize(paytmOrder, null);

                                // This activity is passed both as the context and as the callback
                                // that receives the outcome.
                                paytmService.startPaymentTransaction(PayUsingPgActivity.this, true, true, PayUsingPgActivity.this);

                            } else {
                                Toast.makeText(PayUsingPgActivity.this, "Fail", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("nemo err", "" + e.getMessage());

                            progressDialog.dismiss();
                            progressDialog.cancel();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure shows the VolleyError text, and no payment is
                        // attempted.
                        Toast.makeText(PayUsingPgActivity.this, error.toString(), Toast.LENGTH_LONG).show();

                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                // The amount is sent as the raw text of the edit box. validateInputs has already
                // required it to parse as an int of at least 500.
                params.put("Amount", "" + amountEdit.getText().toString());
                params.put("Wallet", walletType);
                params.put("Remark", "" + refNumberEdit.getText());

                return params;
            }
        };

        // A new request queue is created on every call.
        Volley.newRequestQueue(this).add(paytmRequest);

    }


    @Override
    public void onBackPressedCancelTransaction() {
        Log.d("nemo checksum ", " cancel call back respon  ");
    }

    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        Log.d("nemo checksum ", " ui fail respon  " + inErrorMessage);
    }

    @Override
    public void onTransactionResponse(Bundle inResponse) {
        Log.d("nemo checksum ", " respon true " + inResponse.toString());

        String STATUS = inResponse.getString("STATUS");
        String TXNID = inResponse.getString("TXNID");
        String TXNAMOUNT = inResponse.getString("TXNAMOUNT").replace(".00", "").replace(".0", "");

        String OrderID = inResponse.getString("ORDERID");

        Log.d("nemo OrderID ", " respon OrderID " + OrderID);
        Log.d("nemo Amount ", " respon Amount " + TXNAMOUNT);

        if (STATUS != null) {
            verifyTransaction(OrderID, TXNAMOUNT);
        }

    }

    /**
     * POSTs the token, member ID, order ID and amount to serverUrl + VerifyCheckSum, then shows
     * either a receipt in bankDetailsView or the server's message as a toast.
     */
    private void verifyTransaction(String orderID, final String Amount) {

        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        progressDialog.setTitle("Verifying Payment ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The order ID is copied into a final local so that the anonymous request's getParams can
        // capture it.
        final String finalOrderID = orderID;
        Request<String> paytmRequest = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "VerifyCheckSum",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        progressDialog.cancel();

                        Log.d("nemo VerifyCheckSum", "" + response);

                        try {
                            JSONObject obj = new JSONObject(response.trim());

                            // On a successful verification, the remark is cleared and submit is
                            // hidden. INVISIBLE keeps the button's layout space, and the back
                            // button still works.
                            if (obj.getString("ResponceStatus").equalsIgnoreCase("True")) {

                                refNumberEdit.setText("");
                                submitButton.setVisibility(View.INVISIBLE);

                                String status = obj.getString("OutputData");

                                String statusMessage = "Transaction " + obj.getString("OutputData") + "\n" +
                                        "Thank you for using our services\n" +
                                        "Transaction Id : " + obj.getString("TransactionID") + "\n" +
                                        "Amount : " + obj.getString("Amount") + "\n" +
                                        "Order ID : " + obj.getString("ORDERID") + "\n" +
                                        "is " + obj.getString("OutputData") + "\n";

                                // Credit lines are added only when OutputData equals
                                // "Successfull", ignoring case. Any other status shows the receipt
                                // without them.
                                if (status.equalsIgnoreCase("Successfull")) {
                                    statusMessage += "Credit TID: " + obj.getString("CreditTID") + "\n" +
                                            "Credit Amount : " + obj.getString("CreditAmount") + "\n";
                                }
                                bankDetailsView.setText(statusMessage);
                            } else {
                                // On a failed verification, the server's OutputData text is shown
                                // as a toast.
                                Toast.makeText(PayUsingPgActivity.this, obj.getString("OutputData"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, so the screen keeps its
                            // instructions text.
                            Log.d("nemo err", "" + e.getMessage());

                            progressDialog.dismiss();
                            progressDialog.cancel();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(PayUsingPgActivity.this, "Payment verification failed: " + error.toString(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());

                params.put("OrderID", finalOrderID);
                params.put("Amount", Amount);

                return params;
            }
        };

        // The timeout is 30000 ms, with 0 retries and a backoff multiplier of 1, so a slow
        // verification is not sent a second time.
        paytmRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, 1.0f));

        Volley.newRequestQueue(this).add(paytmRequest);
    }

    @Override
    public void clientAuthenticationFailed(String errorMsg) {
        Log.d("nemo checksum ", " clientAuthenticationFailed  " + errorMsg);
    }

    @Override
    public void networkNotAvailable() {
        Log.d("nemo checksum ", " networkNotAvailable  ");
    }

    @Override
    public void onTransactionCancel(String inErrorMessage, Bundle bundle) {
        Log.d("nemo checksum ", "  transaction cancel " + bundle.toString());
    }

    @Override
    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
        Log.d("nemo checksum ", " error loading pagerespon true inErrorMessage " + inErrorMessage + "  inFailingUrl " + inFailingUrl);
    }

    /**
     * Combines three checks: the remark check in InputValidator, an amount of at least 500, and an
     * amount of at least 10000 for "distr" member types. The first result replaces the initial
     * true, and later checks can only set false. For example, a distributor entering 5000 passes
     * the 500 check but fails the 10000 one. Text that is not an int, such as "", "10.5", "1,000"
     * or a value beyond the int range, throws in parseInt and makes the result false without
     * setting an error message.
     */
    private boolean validateInputs() {
        boolean isValid = true;

        isValid = InputValidator.validateEmail(refNumberEdit);

        if (amountEdit.getText() != null)
            try {
                int myAmount = Integer.parseInt(amountEdit.getText().toString());
                if (myAmount < 500) {
                    amountEdit.setError("Amount more then 500");
                    isValid = false;
                }
            } catch (Exception e) {
                isValid = false;
            }

        if (userSession.getMemberType().toLowerCase().contains("distr")) {
            try {
                int myAmount = Integer.parseInt(amountEdit.getText().toString());
                if (myAmount < 10000) {
                    amountEdit.setError("Amount more then 10000");
                    isValid = false;
                }
            } catch (Exception e) {
                isValid = false;
            }
        }

        return isValid;
    }

    // Prefills the remark field with the last device account name found
    private String loadAccountEmail() {
        // possibleEmail holds the last account name seen across both loops, and that is the value
        // returned.
        String possibleEmail = "";
        // Each lookup has its own try, so an exception in the first does not skip the second.
        try {
            AccountManager accountManager = AccountManager.get(this /* Activity context */);
            Account[] googleAccounts = accountManager.getAccountsByType("com.google");
            for (Account account : googleAccounts) {
                possibleEmail = account.name;
            }
            // The field is set even when no "com.google" account exists, in which case it becomes
            // the empty string.
            refNumberEdit.setText(possibleEmail);
        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }
        try {
            AccountManager _accountManager = AccountManager.get(this);
            // The second pass reads accounts of every type. If it finds none, possibleEmail keeps
            // the value from the first pass.
            Account[] accounts = _accountManager.getAccounts();
            for (Account account : accounts) {
                possibleEmail = account.name;
            }

            // The field is replaced only when it has fewer than 4 characters. For example, an
            // empty field left by the first pass gets the last account name of any type.
            if (refNumberEdit.getText().length() < 4) {
                refNumberEdit.setText(possibleEmail);
            }
        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }


        Log.i("Exception", "mails:" + possibleEmail);
        return possibleEmail;
    }

}
