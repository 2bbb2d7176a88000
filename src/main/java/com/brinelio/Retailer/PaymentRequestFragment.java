/*
 * Retailer screen for sending a payment request: it loads the member's bank accounts from the
 * server, takes an amount, a reference, a pay mode, a wallet and a bank, checks them, asks for
 * confirmation and then posts the request. onCreateView finds the views, wires the listeners and
 * calls loadBanks. loadBanks fills bankNames and bankAccounts and sets them on the bank spinner.
 * The submit button and the bank spinner both read those two lists through the spinner position.
 * Both network calls share one Volley queue, which onDestroy stops. Replies that arrive after the
 * fragment has left its activity are dropped by the isAdded checks.
 */
package com.brinelio.Retailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.brinelio.DialogHelper;
import com.brinelio.InputValidator;
import com.brinelio.PreferenceStore;
import com.brinelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is assigned in onCreateView, so every method below needs that method to have
 * run first.
 */
public class PaymentRequestFragment extends Fragment {
    LinearLayout rootView;
    EditText amountInput, refNoInput;
    PreferenceStore session;
    Button submitButton;
    Spinner payModeSpinner, bankSpinner, walletSpinner;
    TextView bankDetailsView;

    /**
     * Index 0 always holds the "Select Bank" placeholder, so spinner position p maps to
     * bankAccounts.get(p - 1). The two lists must only ever change together.
     */
    ArrayList<String> bankNames = new ArrayList<>();
    /**
     * Each row with Status "True" adds one entry here and one name to bankNames in the same step,
     * which keeps entry k aligned with spinner position k + 1.
     */
    ArrayList<BankAccount> bankAccounts = new ArrayList<>();
    /**
     * Made by the first call to submitPayment or loadBanks and shared by both.
     */
    RequestQueue requestQueue;
    /**
     * Posts the request to the server. amount, refNo and mode come from the submit handler, but
     * Bank and Wallet are read from the spinners inside getParams. getParams runs when Volley
     * builds the request body, so it sends what those spinners show at that moment.
     */
    private void submitPayment(final String refNo, final String amount, final String mode) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // The dialog can be dismissed by the user, but the request still runs and its reply is
        // still handled while the screen is there.
        progressDialog.setCancelable(true);
        progressDialog.show();
        // The endpoint is the stored server URL with "PaymentRequest" appended.
        StringRequest request = new StringRequest(Request.Method.POST, session.getServerUrl() + "PaymentRequest",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        if (!isAdded()) return; // the screen was left before the reply came
                        Log.d("alex recharge", "" + response);
                        try {
                            // The reply must be a JSON array. Anything else throws, is logged
                            // and shown as an error.
                            JSONArray object = new JSONArray(response.trim());
                            // Each element of the array gets its own alert, so a reply of two
                            // elements shows two dialogs, and an empty array shows nothing once
                            // the progress dialog closes.
                            for (int i = 0; i < object.length(); i++) {
                                JSONObject jo = object.getJSONObject(i);
                                // Status is compared without case, so "true" and "TRUE" both count
                                // as success. The amount and reference fields are cleared only
                                // here, so a failed request keeps the typed values.
                                if (jo.getString("Status").equalsIgnoreCase("True")) {
                                    amountInput.setText("");
                                    refNoInput.setText("");
                                    DialogHelper.showAlert(getActivity(), "Success", "" + jo.getString("OutputData"));
                                } else {
                                    DialogHelper.showAlert(getActivity(), "Fail", "" + jo.getString("OutputData"));
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("alex err", "" + e.getMessage());
                            DialogHelper.showAlert(getActivity(), "Error", "" + e.getMessage());
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast needs an attached activity, but the progress dialog is dismissed in
                // either case.
                if (isAdded()) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Amount", amount);
                params.put("RefNo", refNo);
                params.put("Mode", mode);
                // The submit handler only goes on when the bank position is above 0, so this is a
                // loaded bank name and not the placeholder.
                params.put("Bank", "" + bankSpinner.getSelectedItem().toString().trim());
                params.put("Wallet", "" + walletSpinner.getSelectedItem().toString().trim());
                return params;
            }
        };

        // One queue for this fragment, made on first use and stopped in onDestroy.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Fetches the member's bank accounts and puts them in the bank spinner, with "Select Bank" at
     * position 0.
     */
    private void loadBanks() {
        // A recreated view loads again into the same lists, so they start empty each time.
        bankNames.clear();
        bankAccounts.clear();
        bankNames.add("Select Bank");
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Bank Data ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, session.getServerUrl() + "BankDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        if (!isAdded()) return; // the screen was left before the reply came
                        Log.d("alex recharge", "" + response);
                        try {
                            JSONArray object = new JSONArray(response.trim());
                            for (int i = 0; i < object.length(); i++) {
                                JSONObject jo = object.getJSONObject(i);
                                // A row without Status "True" only shows a toast and adds nothing
                                // to either list, so the offset of one between the lists still
                                // holds.
                                if (jo.getString("Status").equalsIgnoreCase("True")) {
                                    String accountNo = jo.getString("AccountNo");
                                    String accountName = jo.getString("AccountName");
                                    String ifsc = jo.getString("IFSC_Code");
                                    String bankName = jo.getString("BankName");
                                    String branchAddress = jo.getString("BranchAddr");

                                    BankAccount account = new BankAccount();
                                    account.setAccountNo(accountNo);
                                    account.setAccountName(accountName);
                                    account.setBranchAddress(branchAddress);
                                    account.setBankName(bankName);
                                    account.setIfscCode(ifsc);
                                    bankNames.add(bankName);
                                    bankAccounts.add(account);
                                } else {
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                }
                            }
                            // The adapter is set only after the whole array has parsed. If the
                            // reply is never set, the spinner has no items and reports position
                            // -1, so the submit handler does nothing.
                            bankSpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.tv, bankNames));
                        } catch (JSONException e) {
                            // A parse failure is only logged. bankNames may already hold some
                            // names, but they are not shown because no adapter is set.
                            Log.d("alex err", "" + e.getMessage());
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                return params;
            }
        };

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Both checks run even when the first one fails, so each field is passed to the validator in
     * one tap.
     */
    private boolean validateInputs() {
        boolean result = true;
        if (!InputValidator.validateRequired(amountInput)) {
            result = false;
        }
        if (!InputValidator.validateRequired(refNoInput)) {
            result = false;
        }
        return result;
    }

    /**
     * Only "Confirm" sends the request. "No" just closes the dialog, and the values from that tap
     * are discarded.
     */
    public void confirmRequest(Context context, String title, String message, final String refNo, final String amount, final String mode) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                submitPayment(refNo, amount, mode);
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new PreferenceStore is made on each view creation. It supplies the server URL, token,
        // member id and the other stored values used below.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_paymentrequest, container, false);
        session = new PreferenceStore(getActivity());
        amountInput = (EditText) rootView.findViewById(R.id.etAmt);
        refNoInput = (EditText) rootView.findViewById(R.id.etRefNumber);
        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
        payModeSpinner = (Spinner) rootView.findViewById(R.id.spPayMode);
        walletSpinner = (Spinner) rootView.findViewById(R.id.spWalletMode);

        bankDetailsView = (TextView) rootView.findViewById(R.id.tvBankDetails);
        bankSpinner = (Spinner) rootView.findViewById(R.id.spBank);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: required fields, a real bank, the DMT rule, then the
                // minimum amount and the reference length. Only the last stage builds the
                // confirmation.
                if (validateInputs()) {
                    int pos = bankSpinner.getSelectedItemPosition();
                    // Position 0 is the placeholder and -1 means the bank list never loaded. In
                    // both cases the tap does nothing, with no message.
                    if (pos > 0) {
                        final String amount = amountInput.getText().toString().trim();
                        String refNo = refNoInput.getText().toString().trim();
                        String mode = payModeSpinner.getSelectedItem().toString();
                        String dmtAllow = session.getValue("DmtAllow");
                        // The block applies only when the stored value equals "FALSE" exactly
                        // (case matters) and the chosen wallet's text contains "Money Transfer".
                        if (dmtAllow.equals("FALSE") && walletSpinner.getSelectedItem().toString().contains("Money Transfer")) {
                            DialogHelper.showAlert(getActivity(), "Unavailable", "DMT service is not activated in your Account to get Activated Please Contact " + session.getDistName() + "(" + session.getDistNumber() + ")");
                            return;
                        }
                        int iAmount = 0;
                        // Text that is not a whole number, such as "1500.50", leaves iAmount at 0,
                        // so it is reported as below the minimum.
                        try {
                            iAmount = Integer.parseInt(amount);
                        } catch (NumberFormatException e) {

                        }
                        // For example, amount "1000" with ref "AB" passes, while "999" or a
                        // one-character ref falls to the error dialog.
                        if (iAmount >= 1000 && refNo.length() >= 2) {
                            // Spinner position p maps to bankAccounts.get(p - 1). With the
                            // placeholder at 0, position 1 is the first account.
                            BankAccount account = bankAccounts.get(pos - 1);
                            String accNo = account.getAccountNo();
                            String ifsc = account.getIfscCode();
                            String branchAdd = account.getBranchAddress();
                            String message = "Amount: " + amount + "\nWallet: " + walletSpinner.getSelectedItem() + "\nRef No: " + refNo + "\nMode:  " + mode + "\nA/C No : " + accNo +
                                    "\nIFSC Code : " + ifsc + "\nBank Name : " + account.getBankName();
                            // The trimmed text is sent and not the parsed number, so "01000"
                            // passes the check as 1000 but is sent as "01000".
                            confirmRequest(getActivity(), "Confirm Fake Request can suspend account", message, refNo, amount, mode);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                            builder.setTitle("Error");
                            // When both checks fail, the amount message wins. The ref message
                            // shows only when the amount is at least 1000 and the ref is shorter
                            // than 2 characters.
                            builder.setMessage(iAmount < 1000 ? "Minimum Amount 1000 Require for Dealer..." : "Invalid Ref No");
                            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            builder.create().show();
                        }
                    }
                }
            }
        });
        // Setting the adapter selects position 0, which shows nothing. Going back to 0 leaves the
        // previous bank's details on screen.
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int pos = bankSpinner.getSelectedItemPosition();
                if (pos > 0) {
                    BankAccount account = bankAccounts.get(pos - 1);
                    String accountNo = account.getAccountNo();
                    String accName = account.getAccountName();
                    String ifsc = account.getIfscCode();
                    String branchAdd = account.getBranchAddress();
                    String msg = "A/C No    : " + accountNo + "\nName      : " + accName + "\nIFSC Code : " + ifsc + "\nBank Name : " + account.getBankName() + "\nBank Addr : " + branchAdd;
                    bankDetailsView.setText(msg);
                    bankDetailsView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The first matching branch wins and the match is case-sensitive. A mode text containing
        // both "Cash" and "UPI" would get the branch-code hint.
        payModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String mode = payModeSpinner.getSelectedItem().toString();

                if (mode.contains("Cash")) {
                    refNoInput.setHint("Enter Branch Code");
                } else if (mode.contains("Neft")) {
                    refNoInput.setHint("UTRL Number");
                } else if (mode.contains("IMPS")) {
                    refNoInput.setHint("Account Link Mobile No");
                } else if (mode.contains("UPI")) {
                    refNoInput.setHint("Account Link Mobile No/Ref No");
                } else if (mode.contains("Cheque")) {
                    refNoInput.setHint("Cheque Number");
                } else if (mode.contains("PayTm")) {
                    refNoInput.setHint("Registered PayTM Number");
                } else {
                    refNoInput.setHint("Transaction ID");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs on each view creation. The spinner stays empty until the reply arrives.
        loadBanks();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the fragment's queue when the fragment is destroyed. A later instance makes its
        // own queue.
        if (requestQueue != null) requestQueue.stop();
    }

    /**
     * Holds one account row from the BankDetails reply. loadBanks fills it field by field, and the
     * submit handler and the bank listener read it.
     */
    class BankAccount {
        String accountNo, accountName, branchAddress, bankName, ifscCode;

        public String getAccountName() {
            return accountName;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public String getBranchAddress() {
            return branchAddress;
        }

        public String getBankName() {
            return bankName;
        }

        public String getIfscCode() {
            return ifscCode;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public void setAccountNo(String accountNo) {
            this.accountNo = accountNo;
        }

        public void setBranchAddress(String branchAddress) {
            this.branchAddress = branchAddress;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setIfscCode(String ifscCode) {
            this.ifscCode = ifscCode;
        }
    }
}
