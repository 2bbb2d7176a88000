/*
 * Final step of a money transfer. It shows the sender and beneficiary passed in through static
 * fields and collects the amount twice, with remarks and a transfer mode. These are checked
 * against the stored DMT balance and the per-mode limits, then a confirmation dialog with a
 * password field is shown before posting to payoutDMT. Both amount fields feed one amount-in-words
 * preview. transferMoney reports each reply element in an alert and a response panel, and on
 * success clears the inputs and relabels the buttons. Cancel returns to DmtSenderFragment, passing
 * the sender back through its static fields.
 */
package com.brinelio.Retailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brinelio.AmountWords;
import com.brinelio.DialogHelper;
import com.brinelio.InputValidator;
import com.brinelio.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferFragment extends Fragment {

    /**
     * Static hand-off fields that the calling screen sets before this fragment's view is created,
     * since onCreateView copies them into the text views only once. senderMobile is read again
     * when the request body is built.
     */
    public static String senderName = "", senderMobile = "", beneficiaryName, accountNumber, ifscCode, bankName;
    /**
     * Overwritten in onCreateView from the stored DMT_PASSWORD_REQUIRE value. Only the exact
     * string "FALSE" hides the password field.
     */
    String passwordRequired = "TRUE";
    LinearLayout rootLayout, responseLayout;
    TextView senderNameView, senderMobileView, beneficiaryNameView, accountNoView, ifscView, bankNameView, amountWordsView, bankResponseView;
    EditText amountInput, reAmountInput, remarksInput;
    Button cancelButton, transferButton;
    PreferenceStore sessionManager;
    RadioButton impsRadio, upiRadio, neftRadio, rtgsRadio;
    String otp = "";
    /**
     * Defaults to IMPS and keeps the last chosen mode if no radio button is checked when Transfer
     * is tapped.
     */
    String transferMode = "IMPS";

    /**
     * Posts the transfer and handles the reply. The cancelable progress dialog can be closed by
     * the user, but the request still completes and its reply is still shown.
     */
    private void transferMoney(final String mode, final String ifsc, final String account, final String amount, final String password) {
        final ProgressDialog pd = new ProgressDialog(getContext(),com.brinelio.R.style.CustomAlertDialog);
        pd.setTitle("Processing.. ");
        pd.setMessage("Please Wait..");
        pd.setIcon(com.brinelio.R.drawable.notification);
        pd.setCancelable(true);
        pd.show();
        // payoutDMT is appended straight onto the stored server URL.
        String url = sessionManager.getServerUrl() + "payoutDMT";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before the isAdded check, so it closes even when the
                // screen has already been left.
                pd.dismiss();
                Log.d("taro transfer", "" + response);
                if (!isAdded()) return; // the screen was left before the reply came
                try {
                    // The trimmed reply is parsed as a JSON array and each element is reported
                    // separately, so several elements produce several alerts.
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject reply = jsonArray.getJSONObject(i);
                        String status = reply.getString("Status");
                        // Status is compared case-insensitively, so "true" or "TRUE" count as
                        // success; any other value takes the failure branch.
                        if (status.equalsIgnoreCase("True")) {
                            Toast.makeText(getContext(), "Success", Toast.LENGTH_SHORT).show();
                            DialogHelper.showAlert(getContext(),"Success", ""+reply.getString("OutputData"));
                            // The server's OutputData text goes both into an alert and into the
                            // response panel, which is made visible in both branches.
                            bankResponseView.setText("" + reply.getString("OutputData"));
                            responseLayout.setVisibility(View.VISIBLE);
                            // On success the amount and remark fields are cleared and the buttons
                            // relabelled. The beneficiary details stay, so Re-Transfer needs only
                            // a new amount; on failure the inputs are kept.
                            amountInput.setText("");
                            reAmountInput.setText("");
                            remarksInput.setText("");
                            cancelButton.setText("OK");
                            transferButton.setText("Re-Transfer");
                        } else {
                            DialogHelper.showAlert(getContext(),"Fail", ""+reply.getString("OutputData"));
                            bankResponseView.setText("" + reply.getString("OutputData"));
                            responseLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    Log.d("taro err", e.getMessage() + "");
                    pd.dismiss();
                    // The reply was not understood, so it is shown as it came.
                    DialogHelper.showAlert(getContext(), "Result", "" + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is guarded by isAdded because getContext returns null once the
                // fragment is detached. The dialog is dismissed either way.
                if (isAdded()) Toast.makeText(getContext(), String.valueOf(error), Toast.LENGTH_LONG).show();
                pd.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley prepares the body. Sender comes from the static senderMobile
                // and Remarks is read from its field at that time, while the other values were
                // captured when transferMoney was called.
                Map<String, String> map = new HashMap<String, String>();
                map.put("uniqueToken", sessionManager.getUniqueToken());
                map.put("MemberID", sessionManager.getMemberId());
                map.put("Keyword", "DMT");
                map.put("mode", mode);
                map.put("ifsc", ifsc);
                map.put("account", account);
                map.put("amount", amount);
                map.put("password", password);
                map.put("Sender", senderMobile);
                map.put("Remarks", remarksInput.getText().toString());
                return map;
            }
        };

        // 50 000 ms timeout with zero retries: Volley never resends the transfer itself, so a
        // timeout shows up as a single error toast.
        int socketTimeout = 50000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        Volley.newRequestQueue(getContext()).add(request);

    }

    /**
     * Returns true only when both amount fields hold identical text. If both are empty, both are
     * flagged as required; if one is empty or the texts differ (for example "100" against
     * "100.0"), a mismatch is flagged. Numeric checks happen later, in the Transfer handler.
     */
    private boolean validateAmounts() {
        boolean validate = false;
        if (amountInput.getText().length() < 1 && reAmountInput.getText().length() < 1) {
            amountInput.setError("Amount Required");
            reAmountInput.setError("Amount Required");
        } else if (amountInput.getText().toString().equals(reAmountInput.getText().toString())) {
            validate = true;
        } else {
            amountInput.setError("Amount Mismatch");
            reAmountInput.setError("Amount Mismatch");
        }
        return validate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(com.brinelio.R.layout.activity_do_dmt_final, container, false);
        sessionManager = new PreferenceStore(getActivity());
        passwordRequired = sessionManager.getValue("DMT_PASSWORD_REQUIRE");
        LinearLayout detailLayout = (LinearLayout) rootLayout.findViewById(com.brinelio.R.id.DetailLayout);
        responseLayout = (LinearLayout) rootLayout.findViewById(com.brinelio.R.id.layoutResp);
        senderNameView = (TextView) rootLayout.findViewById(com.brinelio.R.id.etSenderName);
        senderMobileView = (TextView) rootLayout.findViewById(com.brinelio.R.id.etSenderMobile);
        beneficiaryNameView = (TextView) rootLayout.findViewById(com.brinelio.R.id.etBenifName);
        accountNoView = (TextView) rootLayout.findViewById(com.brinelio.R.id.etAccountNo);
        ifscView = (TextView) rootLayout.findViewById(com.brinelio.R.id.etIFSC);
        bankNameView = (TextView) rootLayout.findViewById(com.brinelio.R.id.tvBankName);
        amountInput = (EditText) rootLayout.findViewById(com.brinelio.R.id.etAmount);
        reAmountInput = (EditText) rootLayout.findViewById(com.brinelio.R.id.etReAmount);

        cancelButton = (Button) rootLayout.findViewById(com.brinelio.R.id.btnCancil);
        transferButton = (Button) rootLayout.findViewById(com.brinelio.R.id.btnTransfer);
        amountWordsView = (TextView) rootLayout.findViewById(com.brinelio.R.id.tvAmountinWord);
        bankResponseView = (TextView) rootLayout.findViewById(com.brinelio.R.id.tvBankResp);
        remarksInput = (EditText) rootLayout.findViewById(com.brinelio.R.id.tvRemarks);
        impsRadio = (RadioButton) rootLayout.findViewById(com.brinelio.R.id.radioIMPS);
        upiRadio = (RadioButton) rootLayout.findViewById(com.brinelio.R.id.radioUPI);
        neftRadio = (RadioButton) rootLayout.findViewById(com.brinelio.R.id.radioNEFT);
        rtgsRadio = (RadioButton) rootLayout.findViewById(com.brinelio.R.id.radioRTGS);


        // Copies the static hand-off values into the views once; changing the statics later does
        // not update a screen that is already open.
        senderNameView.setText(senderName);
        senderNameView.setText(senderName);
        senderMobileView.setText(senderMobile);
        beneficiaryNameView.setText(beneficiaryName);
        accountNoView.setText(accountNumber);
        ifscView.setText(ifscCode);
        bankNameView.setText(bankName);
        amountWordsView.setText("");

        Log.d("taro SenderName", senderName);
        Log.d("taro SenderMobile", senderMobile);

        // Returns to DmtSenderFragment after putting this sender's number, name and OTP back into
        // its static fields, before the fragment is created.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DmtSenderFragment.senderNumber = senderMobile;
                DmtSenderFragment.senderName = senderName;
                DmtSenderFragment.otp = otp;
                DmtSenderFragment dmtSenderFragment = new DmtSenderFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(com.brinelio.R.id.content_frame, dmtSenderFragment);

                // The replacement is committed on its own, and a second transaction with no
                // operations is then added to the back stack.
                fragmentTransaction.commit();
                FragmentTransaction backStackTransaction = fragmentManager.beginTransaction();
                backStackTransaction.addToBackStack(null);
                backStackTransaction.commit();
            }
        });
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateAmounts()) {
                    // The radio buttons are checked in order and the last checked one wins; when
                    // exactly one is checked, that one sets the mode.
                    if (impsRadio.isChecked()) {
                        transferMode = "IMPS";
                    }
                    if (upiRadio.isChecked()) {
                        transferMode = "UPI";
                    }
                    if (neftRadio.isChecked()) {
                        transferMode = "NEFT";
                    }
                    if (rtgsRadio.isChecked()) {
                        transferMode = "RTGS";
                    }
                    String transferAmount = amountInput.getText().toString().trim();
                    // Both the entered amount and the stored DMT balance are parsed as doubles.
                    double tnAmount = Double.parseDouble(transferAmount.trim());
                    double curentBal = Double.parseDouble(sessionManager.getDmtBalance());
                    // Required balance: amount plus a 0.5% charge plus a flat 5
                    double reqAmount = tnAmount + (0.5 * tnAmount / 100) + 5;
                    // Only the first failing check is shown, in this order: amount under 1,
                    // balance below the required total, RTGS under 200 000, UPI over 100 000. For
                    // example, 1 000 needs 1 000 + 5 + 5 = 1 010, and 250 000 by RTGS needs 251
                    // 255.
                    if (tnAmount < 1) {
                        Toast.makeText(getContext(), "Amount should be more then 1  for " + transferMode, Toast.LENGTH_LONG).show();
                    } else if (curentBal < reqAmount) {
                        // The required total is cast to long and the balance to int, so 1 010.75
                        // appears as 1 010.
                        Toast.makeText(getContext(), "Require Bal:" + (long) (reqAmount) + " Current DMT: " + (int) curentBal + " is not sufficient to Transfer Rs: " + transferAmount, Toast.LENGTH_LONG).show();
                    } else if (tnAmount < 200000 & rtgsRadio.isChecked()) {
                        Toast.makeText(getContext(), "Transfer Amount must be minimum 2 Lac for RTGS ", Toast.LENGTH_LONG).show();
                    } else if (tnAmount > 100000 & upiRadio.isChecked()) {
                        Toast.makeText(getContext(), "Transfer Amount should be Less than 1 Lac ", Toast.LENGTH_LONG).show();
                    } else {

                        String notice = "Account:" + accountNoView.getText().toString();
                        // The IFSC line is added only when the IFSC text is longer than five
                        // characters.
                        if (ifscView.getText().toString().length() > 5) {
                            notice = notice + "\r\nIFSC:" + ifscView.getText().toString();
                        }
                        notice = notice + "\r\nAmount:" + amountInput.getText().toString() + "\nTranMode:" + transferMode + " Applicable charges and be carefull amount cannot be reverse";
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        LayoutInflater inflater = getLayoutInflater();
                        View customView = inflater.inflate(com.brinelio.R.layout.enter_password_layout, null);
                        TextView tvNotice = ((TextView) customView.findViewById(com.brinelio.R.id.tvNotice));
                        final EditText passwordInput = ((EditText) customView.findViewById(com.brinelio.R.id.etPassword));
                        Button cencilButton = ((Button) customView.findViewById(com.brinelio.R.id.btnCancil));
                        final Button submitButton = ((Button) customView.findViewById(com.brinelio.R.id.btnPTransfer));
                        tvNotice.setText(notice);
                        builder.setView(customView);
                        // When no password is required, hide the field and fill in the stored one
                        if ("FALSE".equals(passwordRequired)) {
                            // The hidden field is still passed to InputValidator.validatePassword
                            // on submit, so the stored value must pass that check for the transfer
                            // to go ahead.
                            passwordInput.setVisibility(View.INVISIBLE);
                            passwordInput.setText(sessionManager.getValue("DMT_PASSWORD"));
                        }

                        // Created after the custom view is configured so the button handlers below
                        // can dismiss it.
                        final AlertDialog alert = builder.create();

                        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // Done on the keyboard runs the same path as the submit button;
                                // returning false lets the default editor action continue.
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    submitButton.callOnClick();
                                }

                                return false;
                            }
                        });

                        cencilButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });

                        submitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog closes and the transfer starts only after the
                                // password passes validation. The mode, upper-cased IFSC, account
                                // and amount are read at this moment.
                                if (InputValidator.validatePassword(passwordInput)) {
                                    alert.dismiss();
                                    transferMoney(transferMode, ifscView.getText().toString().toUpperCase(), accountNoView.getText().toString(), amountInput.getText().toString(), passwordInput.getText().toString());
                                }

                            }
                        });

                        // Touching outside the confirmation dialog does not dismiss it.
                        alert.setCanceledOnTouchOutside(false);
                        alert.show();

                    }
                }
            }
        });
        // Both amount fields write to the same words preview from their own text, so whichever
        // field was edited last decides what it shows. Text that AmountWords cannot convert clears
        // the preview.
        reAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String amount = reAmountInput.getText().toString();

                // Empty text clears the preview.
                if (!charSequence.equals("") && charSequence.length() >= 1) {

                    try {
                        amountWordsView.setText(AmountWords.toWords(amount));

                    } catch (Exception e) {
                        amountWordsView.setText("");
                    }

                } else {
                    amountWordsView.setText("");
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The same preview as the re-entry field, driven here by the first amount field.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String amount = amountInput.getText().toString();

                if (!charSequence.equals("") && charSequence.length() >= 1) {

                    try {
                        amountWordsView.setText(AmountWords.toWords(amount));

                    } catch (Exception e) {
                        amountWordsView.setText("");
                    }

                } else {
                    amountWordsView.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return rootLayout;
    }
}
