/*
 * Runs a money-transfer screen in which the user picks a pay mode, enters an IFSC code, an account
 * number or UPI ID twice, and an amount twice. The verify and transfer buttons both go through
 * validateInputs and a balance check read from PreferenceStore, then open a password dialog, and
 * only then post to the server's verify or payout endpoint through Volley. Typing an 11-character
 * IFSC starts a GET lookup, and its bank details go into bankDetailsView, which verify and payout
 * also use to show their results. Any options-menu choice refreshes the balances, saves them to
 * preferences, shows them, and can speak them aloud.
 */
package com.brinelio.Retailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.brinelio.AmountWords;
import com.brinelio.ApiUrls;
import com.brinelio.DialogHelper;
import com.brinelio.InputValidator;
import com.brinelio.PreferenceStore;
import com.brinelio.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DmtActivity extends androidx.appcompat.app.AppCompatActivity {
    PreferenceStore preferenceStore;
    EditText ifscInput,accountInput,reAccountInput,amountInput,reAmountInput;
    TextView bankDetailsView, amountWordsView;
    Button verifyButton,clearButton,transferButton;
    Spinner payModeSpinner;

    /**
     * Starts as "TRUE" but is replaced in onCreate by the stored preference. Only the exact string
     * "FALSE" hides the password field, so any other stored value, or none, keeps the prompt.
     */
    String dmtPasswordRequired="TRUE";
    /**
     * Stays null until a balance refresh succeeds in fetchBalance. speakBalance is called only
     * from inside that engine's onInit callback.
     */
    TextToSpeech textToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmt);
        preferenceStore=new PreferenceStore(this);


        getSupportActionBar();
        setTitle("Money Transfer");
        dmtPasswordRequired = preferenceStore.getValue("DMT_PASSWORD_REQUIRE");

        verifyButton = (Button) findViewById(R.id.btnVerifyAccount);
        clearButton = (Button) findViewById(R.id.btnClear);
        transferButton = (Button) findViewById(R.id.btnTransfer);
        payModeSpinner = (Spinner) findViewById(R.id.spPayMode);
        bankDetailsView = (TextView) findViewById(R.id.tvBankDetails);
        amountWordsView = (TextView) findViewById(R.id.tvAmountWords);

        ifscInput = (EditText) findViewById(R.id.etIFSC);
        accountInput = (EditText) findViewById(R.id.etAccount);
        reAccountInput = (EditText) findViewById(R.id.etReAccount);
        amountInput = (EditText) findViewById(R.id.etAmount);
        reAmountInput = (EditText) findViewById(R.id.etReAmount);

        // Clear resets every input and moves the spinner back to its first entry. If the position
        // changes, the spinner listener runs and sets the field hints and input types for that
        // mode again.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("");
                reAmountInput.setText("");
                bankDetailsView.setText("");
                amountWordsView.setText("");
                ifscInput.setText("");
                accountInput.setText("");
                reAccountInput.setText("");
                amountWordsView.setVisibility(View.INVISIBLE);
                payModeSpinner.setSelection(0);
            }
        });


        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before any balance check, so field errors are flagged even when
                // the balance would also block the transfer.
                if (validateInputs()) {

                    // parseDouble also takes an amount like "100.50" or one beyond the int range.
                    double amount=Double.parseDouble(amountInput.getText().toString().trim().trim());
                    // Reads the DMT balance that fetchBalance last saved. It is not fetched from
                    // the server here, so it is only as fresh as the last menu refresh.
                    double dmtBalance=Double.parseDouble(preferenceStore.getDmtBalance());
                    // The balance must cover the amount plus 100. For example, with a balance of
                    // 600, an amount of 500 passes (600 < 600 is false), while 501 is refused (600
                    // < 601).
                    if (dmtBalance<(amount+100)){
                        Toast.makeText(DmtActivity.this, "DMT Balance is not enough, Current balance is "+dmtBalance, Toast.LENGTH_LONG).show();
                        return;
                    }



                    String message = "Account:" + accountInput.getText().toString();
                    // The IFSC line is added only when the field holds more than five characters,
                    // so it is usually left out in UPI mode.
                    if (ifscInput.getText().toString().length() > 5) {
                        message += "\r\nIFSC:" + ifscInput.getText().toString();
                    }

                    message += "\r\nAmount:" + amountInput.getText().toString() + " and Applicable charges be carefull amount cannot be reverse";

                    AlertDialog.Builder builder = new AlertDialog.Builder(DmtActivity.this);
                    // The same password layout is used by the verify button, which relabels its
                    // confirm button.
                    View itemView = getLayoutInflater().inflate(R.layout.enter_password_layout, null);
                    TextView notice = (TextView) itemView.findViewById(R.id.tvNotice);
                    final EditText passwordInput = (EditText) itemView.findViewById(R.id.etPassword);
                    Button cancilButton = (Button) itemView.findViewById(R.id.btnCancil);
                    final Button payoutButton = (Button) itemView.findViewById(R.id.btnPTransfer);
                    notice.setText(message);
                    builder.setView(itemView);
                    // When no password is required, the field is hidden and filled with the stored
                    // DMT password. The same validation and request path then runs unchanged.
                    if("FALSE".equals(dmtPasswordRequired)){
                        passwordInput.setVisibility(View.INVISIBLE);
                        passwordInput.setText(preferenceStore.getValue("DMT_PASSWORD"));
                    }
                    final AlertDialog dialog = builder.create();

                    // Pressing Done on the keyboard runs the confirm button's click handler.
                    // Returning false lets the keyboard carry on with its default Done handling.
                    passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_DONE) {

                                payoutButton.callOnClick();
                                handled = false;
                            }
                            return handled;
                        }
                    });

                    cancilButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    payoutButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If InputValidator rejects the password, the dialog stays open. The
                            // form values are read from the main screen when this is clicked, and
                            // the IFSC is upper-cased before sending.
                            if (InputValidator.validatePassword(passwordInput)) {
                                dialog.dismiss();
                                payout(payModeSpinner.getSelectedItem().toString(), ifscInput.getText().toString().toUpperCase(), accountInput.getText().toString(), amountInput.getText().toString(), passwordInput.getText().toString());


                            }
                        }
                    });


                    // Touching outside the dialog does not close it. Only Cancel or an accepted
                    // password closes it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();


                }

            }
        });


        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    // Verification needs a balance of only 10, compared with the amount plus 100
                    // needed for a transfer.
                    double dmtBalance=Double.parseDouble(preferenceStore.getDmtBalance());
                    if (dmtBalance<10){
                        Toast.makeText(DmtActivity.this, "DMT Balance is not enough, Current balance is "+dmtBalance+" Minimum Bal 10 is require", Toast.LENGTH_LONG).show();
                        return;
                    }


                    String message = "Account " + accountInput.getText().toString() + "\r\n" + ifscInput.getText().toString() + " Verification charges may be apply";


                    AlertDialog.Builder builder = new AlertDialog.Builder(DmtActivity.this);
                    View itemView = getLayoutInflater().inflate(R.layout.enter_password_layout, null);
                    TextView notice = (TextView) itemView.findViewById(R.id.tvNotice);
                    final EditText passwordInput = (EditText) itemView.findViewById(R.id.etPassword);
                    Button cancilButton = (Button) itemView.findViewById(R.id.btnCancil);
                    final Button payoutButton = (Button) itemView.findViewById(R.id.btnPTransfer);

                    if("FALSE".equals(dmtPasswordRequired)){
                        passwordInput.setVisibility(View.INVISIBLE);
                        passwordInput.setText(preferenceStore.getValue("DMT_PASSWORD"));
                    }
                    // The same button id as the transfer dialog is used, so only its label marks
                    // it as verification.
                    payoutButton.setText("Verify");
                    notice.setText(message);

                    builder.setView(itemView);
                    final AlertDialog dialog = builder.create();
                    passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_DONE) {

                                payoutButton.callOnClick();
                                handled = false;
                            }
                            return handled;
                        }
                    });
                    cancilButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    payoutButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (InputValidator.validatePassword(passwordInput)) {
                                dialog.dismiss();
                                // The amount is sent with the verification too, even though no
                                // transfer takes place.
                                verify(payModeSpinner.getSelectedItem().toString(), ifscInput.getText().toString().toUpperCase(), accountInput.getText().toString(), amountInput.getText().toString(), passwordInput.getText().toString());


                            }
                        }
                    });


                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();


                }
            }

        });
        payModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The mode is chosen by a substring of the spinner entry's text. An entry that
                // contains neither "IFSC" nor "UPI" leaves the fields as they were.
                String selectedMode = payModeSpinner.getSelectedItem().toString();
                if (selectedMode.contains("IFSC")) {
                    ifscInput.setVisibility(View.VISIBLE);
                    // Upper-case input is requested from the keyboard, and the lookup and the
                    // requests also upper-case the code themselves.
                    ifscInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    accountInput.setHint("Account No..");
                    reAccountInput.setHint("Re Account No..");
                    accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    reAccountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (selectedMode.contains("UPI")) {
                    // INVISIBLE keeps the field's layout space. The hidden field keeps any text it
                    // had, and validateInputs and the requests still read it.
                    ifscInput.setVisibility(View.INVISIBLE);
                    accountInput.setHint("UPI ID");
                    reAccountInput.setHint("Re UPI ID");
                    accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    reAccountInput.setInputType(InputType.TYPE_CLASS_TEXT);

                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Both amount watchers write to the same words view: blue for the re-entered amount here
        // and black for the first amount below. Whichever field was edited last sets what is
        // shown.
        reAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String amount = reAmountInput.getText().toString();
                // Empty text hides the words view.
                if (s.equals("") || s.length() < 1) {
                    amountWordsView.setVisibility(View.INVISIBLE);
                } else {
                    // Any exception from the conversion hides the view, so text that is not a
                    // number shows no words.
                    try {
                        amountWordsView.setText(AmountWords.toWords(amount));
                        amountWordsView.setTextColor(Color.parseColor("#0D29FB"));
                        amountWordsView.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        amountWordsView.setVisibility(View.INVISIBLE);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String amount = amountInput.getText().toString();
                if (s.equals("") || s.length() < 1) {
                    amountWordsView.setVisibility(View.INVISIBLE);
                } else {
                    try {
                        amountWordsView.setText(AmountWords.toWords(amount));
                        amountWordsView.setTextColor(Color.parseColor("#000000"));
                        amountWordsView.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        amountWordsView.setVisibility(View.INVISIBLE);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        ifscInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every edit first clears and hides the old bank details, so details for a
                // previous code never stay on screen while the code changes.
                String ifsc = ifscInput.getText().toString();
                ifsc=ifsc.toUpperCase();
                bankDetailsView.setText("");
                bankDetailsView.setTextColor(Color.parseColor("#0D29FB"));
                bankDetailsView.setVisibility(View.INVISIBLE);
                // A lookup fires only when the text is exactly 11 characters long and the optional
                // IFSC validator accepts it. Typing the 11th character sends one request, and
                // deleting a character back to 10 just clears the details.
                if (s.equals("") || s.length() != 11) {
                } else {
                    if (InputValidator.validateIfscOptional(ifscInput)) {
                        fetchIfscDetails(ifsc.trim());
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Posts the form with Keyword VERIFY, the member token and the member ID to the server URL
     * plus "verify". The reply is expected as a JSON array. For each element, a Status of "True"
     * (any case) shows OutputData in a dialog and in bankDetailsView, and any other Status shows
     * OutputData as a failure.
     */
    private void verify(final String paymentMode, final String ifsc, final String account, final String amount, final String password) {
        final ProgressDialog progress = new ProgressDialog(this, R.style.CustomAlertDialog);

        progress.setTitle("Processing.. ");
        progress.setMessage("Please Wait..");
        progress.setIcon(R.drawable.notification);
        // Cancelling the progress dialog only hides it. The request keeps running, and its
        // callbacks still fire.
        progress.setCancelable(true);
        progress.show();
        String url = preferenceStore.getServerUrl() + "verify";
        Request<String> requests = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                Log.d("appdev transfer", "" + response);
                // Surrounding whitespace is trimmed before parsing, because JSONArray needs the
                // text to start with a bracket.
                String responseText = response.trim();
                try {
                    JSONArray jsonArray = new JSONArray(responseText);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String status = jsonObject.getString("Status");
                        if (status.equalsIgnoreCase("True")) {
                            Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                            DialogHelper.showMessage(DmtActivity.this,"Success",""+jsonObject.getString("OutputData"));
                            bankDetailsView.setText("" + jsonObject.getString("OutputData"));
                            bankDetailsView.setTextColor(Color.parseColor("#0D29FB"));
                            bankDetailsView.setVisibility(View.VISIBLE);

                        } else {
                            DialogHelper.showMessage(DmtActivity.this,"Fail",""+jsonObject.getString("OutputData"));
                            Toast.makeText(DmtActivity.this, "Fail", Toast.LENGTH_LONG).show();
                        }

                    }


                } catch (JSONException e) {
                    // A reply that is not a JSON array, or an element missing Status or
                    // OutputData, ends here with a toast showing the parser message.
                    Log.d("appdev err", "" + e.getMessage());
                    Toast.makeText(DmtActivity.this, "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures, timeouts and error status codes all show the VolleyError text.
                Toast.makeText(DmtActivity.this, String.valueOf(error), Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken",preferenceStore.getUniqueToken());
                params.put("MemberID",preferenceStore.getMemberId());
                params.put("Keyword", "VERIFY");

                params.put("mode", paymentMode);
                params.put("ifsc", ifsc);
                params.put("account", account);
                params.put("amount", amount);
                params.put("password", password);

                return params;
            }
        };

        // A 30-second timeout with zero retries, so a timed-out verification is not sent a second
        // time.
        requests.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0F));

        // Each call builds a new request queue from the activity context.
        Volley.newRequestQueue(this).add(requests);
    }


    /**
     * Null or empty text is replaced by a fixed greeting, and other text gets " Rupay" appended.
     * QUEUE_FLUSH drops anything still queued on the engine before speaking.
     */
    private void speakBalance(String text) {
        if (text == null || "".equals(text)) {
            text = "Aapka Account balance hai Rupay " + "Welcome To Example Payments Company";

            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        } else {

            textToSpeech.speak(text + " Rupay", TextToSpeech.QUEUE_FLUSH, null);
        }

    }

    /**
     * Fetches bank details with a GET to ApiUrls.ifscApiUrl plus the code. The reply is parsed as
     * a single JSON object, and its boolean "UPI" field decides whether the details are shown or a
     * "Fail" toast appears.
     */
    private void fetchIfscDetails(final String ifsc) {
        final ProgressDialog progress = new ProgressDialog(this, R.style.CustomAlertDialog);

        progress.setTitle("Loading Bank Data ");
        progress.setMessage("Please Wait..");
        progress.setIcon(R.drawable.notification);
        progress.setCancelable(true);
        progress.show();
        StringRequest requests = new StringRequest(Request.Method.GET, ApiUrls.ifscApiUrl + ifsc, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("appdev IFSC RESPONCE", "" + response);
                progress.dismiss();
                String responseText = response.trim();
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    // getBoolean throws if "UPI" is missing or not a boolean. That case ends in
                    // the catch below, with nothing shown to the user.
                    Boolean upi = jsonObject.getBoolean("UPI");
                    if (upi) {
                        String content = jsonObject.getString("BANK") + ", " + jsonObject.getString("BRANCH") + ", " + jsonObject.getString("DISTRICT")+", "+jsonObject.getString("STATE");
                        bankDetailsView.setText(content);
                        bankDetailsView.setTextColor(Color.parseColor("#0D29FB"));
                        bankDetailsView.setVisibility(View.VISIBLE);
                        // Flattens the raw JSON for the dialog. For example,
                        // {"BANK":"X","UPI":true} becomes BANK-X, UPI-true. A colon inside a value
                        // also turns into a dash.
                        content = response.replace("\",", ", ").replace("\"", "").replace(":", "-").replace("{", "").replace("}", "");
                        DialogHelper.showMessage(DmtActivity.this,"IFSC:"+ifsc,""+content);

                    }else{
                        Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("appdev err", "" + e.getMessage());
                    progress.dismiss();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = "";
                try {
                    // errors without a server response carry no body
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        // The error body is decoded as UTF-8 and shown below as the error on the
                        // IFSC field.
                        message = new String(error.networkResponse.data, "UTF8");
                    }

                } catch (UnsupportedEncodingException e) {

                }
                // The field error is set only when a body arrived. Otherwise the progress dialog
                // is just closed.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    ifscInput.setError(message);
                    Log.d("appdev err", "" + message);

                }

                progress.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("IFSC", "" + ifsc);

                return params;
            }
        };
        Volley.newRequestQueue(getApplicationContext()).add(requests);
    }

    /**
     * Works like verify, but posts Keyword DMT to the server URL plus "payout", with the amount
     * sent under the key "ammount". After a success the entered account, amount and IFSC fields
     * are cleared. A failure shows OutputData but keeps the inputs for another try.
     */
    private void payout(final String paymentMode, final String ifsc, final String account, final String amount, final String password) {
        final ProgressDialog progress = new ProgressDialog(this, R.style.CustomAlertDialog);

        progress.setTitle("Processing.. ");
        progress.setMessage("Please Wait..");
        progress.setIcon(R.drawable.notification);
        progress.setCancelable(true);
        progress.show();
        String url = preferenceStore.getServerUrl() + "payout";
        Request<String> requests = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                Log.d("appdev transfer", "" + response);
                String responseText = response.trim();
                try {
                    JSONArray jsonArray = new JSONArray(responseText);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String status = jsonObject.getString("Status");
                        if (status.equalsIgnoreCase("True")) {
                            Toast.makeText(DmtActivity.this, "Success", Toast.LENGTH_SHORT).show();
                            DialogHelper.showMessage(DmtActivity.this,"Success",""+jsonObject.getString("OutputData"));
                            bankDetailsView.setText("" + jsonObject.getString("OutputData"));
                            bankDetailsView.setTextColor(Color.parseColor("#0D29FB"));
                            bankDetailsView.setVisibility(View.VISIBLE);
                            accountInput.setText("");
                            reAccountInput.setText("");
                            amountInput.setText("");
                            reAmountInput.setText("");
                            ifscInput.setText("");


                        } else {
                            DialogHelper.showMessage(DmtActivity.this,"Fail",""+jsonObject.getString("OutputData"));
                        }

                    }


                } catch (JSONException e) {
                    // If the reply is not a JSON array, or an element lacks the expected keys, the
                    // raw reply is shown instead of an error.
                    Log.d("appdev err", "" + e.getMessage());
                    progress.dismiss();
                    // The reply was not understood, so it is shown as it came.
                    DialogHelper.showMessage(DmtActivity.this, "Result", "" + response);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(DmtActivity.this, String.valueOf(error), Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("uniqueToken",preferenceStore.getUniqueToken());
                params.put("MemberID",preferenceStore.getMemberId());
                params.put("Keyword", "DMT");

                params.put("mode", paymentMode);
                params.put("ifsc", ifsc);
                params.put("account", account);
                params.put("ammount", amount);
                params.put("password", password);

                return params;
            }
        };

        // A longer 50-second timeout than verify, still with zero retries, so a payout post is
        // sent only once.
        requests.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                0,
                1.0F));

        Volley.newRequestQueue(this).add(requests);
    }

    /**
     * Most checks only set valid to false, so several fields can be flagged in one pass. An empty
     * account or a mismatched account returns false at once and skips the checks after it.
     */
    private boolean validateInputs() {
        boolean valid = true;
        // The optional IFSC validator runs in every mode. In IFSC mode the code must also be
        // exactly 11 characters long.
        if (!InputValidator.validateIfscOptional(ifscInput)) {
            valid = false;
        }
        if (payModeSpinner.getSelectedItem().toString().contains("IFSC")) {
            if (ifscInput.getText().toString().length() != 11) {
                ifscInput.setError("Invalid IFSC Code");
                valid = false;

            }
        }
        // "Amount Required" appears only when both amount fields are empty. If one holds "500" and
        // the other is empty, the mismatch branch flags them instead.
        if (amountInput.getText().length() < 1 && reAmountInput.getText().length() < 1) {
            amountInput.setError("Amount Required");
            reAmountInput.setError("Amount Required");
            valid = false;
        } else if (!amountInput.getText().toString().equals(reAmountInput.getText().toString())) {
            amountInput.setError("Amount Mismatch");
            reAmountInput.setError("Amount Mismatch");
            valid = false;

        }
        // Returns early, so the UPI format checks and the account comparison below do not run when
        // both fields are empty.
        if (accountInput.getText().length() < 1 && reAccountInput.getText().length() < 1) {

            accountInput.setError("Account No is Empty");
            reAccountInput.setError("Account No is Empty");
            return false;
        }
        // In UPI mode both copies of the ID are checked separately by
        // InputValidator.validateUpiId.
        if (payModeSpinner.getSelectedItem().toString().contains("UPI")) {
            if (!InputValidator.validateUpiId(accountInput)) {
                valid = false;

            }
            if (!InputValidator.validateUpiId(reAccountInput)) {
                valid = false;

            }
        }
        // The two values are compared as exact strings, so UPI IDs that differ only in letter case
        // count as a mismatch.
        if (!accountInput.getText().toString().equals(reAccountInput.getText().toString())) {
            accountInput.setError("Account Mismatch");
            reAccountInput.setError("Account Mismatch");
            return false;

        }


        return valid;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // every menu item refreshes the live balance
        new Thread(new Runnable() {

            // fetchBalance only builds the request and queues it, so the thread ends almost at
            // once. Volley delivers the reply on the main thread, where the dialogs are shown.
            public void run() {
                fetchBalance();
            }
        }).start();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the member token and member ID to the server URL plus "GetBal". For each array element
     * whose Status is "True", it saves "balance" and "Dmt_Balance" into PreferenceStore, which the
     * transfer and verify balance checks read later, then shows both balances and starts a speech
     * engine.
     */
    public void fetchBalance() {
        StringRequest fetchBalance = new StringRequest(Request.Method.POST, preferenceStore.getServerUrl() + "GetBal",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("appdev", response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String status = jsonObject.getString("Status");

                                if (status.equalsIgnoreCase("True")) {

                                    String accountBalance = jsonObject.getString("balance");

                                    preferenceStore.setBalance(accountBalance);
                                    String dmtBalance = jsonObject.getString("Dmt_Balance");
                                    preferenceStore.setDmtBalance("" + dmtBalance);


                                    // Built from the values just saved, so the dialog shows the
                                    // balances that were fetched.
                                    String message = "Hi " + preferenceStore.getMemberName() + "(" + preferenceStore.getCompanyName() + ")\r\nRegular Bal: " + preferenceStore.getBalance() + "\r\nDMT Balance:" + preferenceStore.getDmtBalance();
                                    DialogHelper.showMessage(DmtActivity.this, "Live Account Balance", message);


                                    if (textToSpeech != null) textToSpeech.shutdown(); // the previous refresh's engine
                                    // A new engine is made on each successful refresh. Its onInit
                                    // speaks only when the VOICE preference is not "FALSE", the
                                    // engine started correctly, and the locale is available.
                                    textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                                        @Override
                                        public void onInit(int status) {
                                            if (!preferenceStore.getValue("VOICE").equals("FALSE")) {
                                                if (status == TextToSpeech.SUCCESS) {
                                                    // A missing or unsupported language is only logged,
                                                    // and nothing is spoken.
                                                    int result = textToSpeech.setLanguage(new Locale("HIN", "IN"));
                                                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                                        Log.e("error", "This Language is not supported");
                                                    } else {

                                                        String message = "Regular Balanc" + preferenceStore.getBalance() + "aur DMT Balanc" + preferenceStore.getDmtBalance();
                                                        speakBalance(message);
                                                    }
                                                } else {
                                                    Log.e("error", "Initilization Failed!");
                                                }
                                            }

                                        }

                                    });


                                }
                            }

                        } catch (JSONException e) {
                            Log.d("appdev err", "" + e.getMessage());
                            // If parsing fails, the balances last saved in preferences are shown
                            // instead of live ones.
                            String message = "Hi " + preferenceStore.getMemberName() + "(" + preferenceStore.getCompanyName() + ")\r\nRegular Bal: " + preferenceStore.getBalance() + "\r\nDMT Balance:" + preferenceStore.getDmtBalance();
                            DialogHelper.showMessage(DmtActivity.this, "Live Account Balance", message);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                // The network-error path shows only the stored regular balance, not the DMT
                // balance.
                DialogHelper.showMessage(DmtActivity.this, "Balance", "Hi " + preferenceStore.getMemberName() + ", Your Current Balance : " + preferenceStore.getBalance());

            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", preferenceStore.getUniqueToken());
                params.put("MemberID", preferenceStore.getMemberId());
                return params;
            }
        };
        // Uses the application object as the context for the new request queue.
        Volley.newRequestQueue(getApplication()).add(fetchBalance);
    }
}
