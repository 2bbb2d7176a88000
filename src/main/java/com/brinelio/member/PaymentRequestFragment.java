/*
 * Lets a member report a payment by choosing one of the server's bank accounts, a wallet and a
 * payment mode and by entering an amount and a reference. loadBanks fetches the accounts from the
 * BankDetails endpoint into two parallel lists. bankNames backs the bank spinner behind a
 * placeholder at position 0, and bankAccounts holds the matching details one position lower. The
 * bank spinner listener and the submit handler both rely on that offset to find the chosen
 * account. Submitting checks the required fields, the bank choice, a minimum amount and a minimum
 * reference length, then calls showConfirmDialog, whose Confirm button runs submitPayment against
 * the PaymentRequest endpoint.
 */
package com.brinelio.member;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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

public class PaymentRequestFragment extends Fragment {
    LinearLayout layout;
    TextView bankDetailsView;
    PreferenceStore session;
    EditText amountField, refNumberField;
    Spinner payModeSpinner, bankSpinner, walletModeSpinner;
    Button submitButton;
    /**
     * The bank spinner's backing list: index 0 is "Select Bank", and index n is the name of
     * bankAccounts entry n - 1.
     */
    ArrayList<String> bankNames = new ArrayList<>();
    /**
     * Filled in step with bankNames by loadBanks; indexed by spinner position minus one.
     */
    ArrayList<BankAccount> bankAccounts = new ArrayList<>();

    /**
     * Holds the fields of one successful BankDetails entry, used to show the account details and
     * to build the confirmation text.
     */
    class BankAccount {
        String accountName;
        String accountNo;
        String ifscCode;
        String branchAddress;
        String bankName;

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

    /**
     * Mirrors the create-retailer request: a cancelable progress dialog, a POST whose reply is a
     * JSON array of Status and OutputData objects, and a toast plus dialog for each element.
     */
    private void submitPayment(final String refNo, final String amount, final String payMode) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The endpoint name is appended directly to the stored server URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "PaymentRequest", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The screen was left before the reply came: there is nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                Log.d("alex recharge", "" + response);
                try {

                    // A reply that is not a JSON array lands in the catch below and is only
                    // logged, with no message to the user.
                    JSONArray jsonArray = new JSONArray(response.trim());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // The status comparison ignores case. A missing Status or OutputData key
                        // throws JSONException and ends the loop.
                        if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            // Only the amount and reference are cleared on success; the bank,
                            // wallet and mode spinners keep their selections.
                            amountField.setText("");
                            refNumberField.setText("");
                            DialogHelper.showDialog(getActivity(), "Success", "" + jsonObject.getString("OutputData"));
                        } else {
                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                            DialogHelper.showDialog(getActivity(), "Fail", "" + jsonObject.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("alex err", "" + e.getMessage());
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            // Read by Volley when it builds the request body, so the token, member id and both
            // spinner selections are taken at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String uniqueToken = session.getUniqueToken();
                String memberID = session.getMemberId();
                params.put("uniqueToken", uniqueToken);
                params.put("MemberID", memberID);
                params.put("Amount", amount);
                params.put("RefNo", refNo);
                params.put("Mode", payMode);
                // Bank carries the displayed bank name of the selected spinner item, not an
                // account number or IFSC code.
                params.put("Bank", "" + bankSpinner.getSelectedItem().toString().trim());
                // Wallet is the text of the wallet spinner's current item.
                params.put("Wallet", "" + walletModeSpinner.getSelectedItem().toString().trim());

                return params;
            }

        };

        // 30 second timeout, no retries: a request that timed out is not sent a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    private void loadBanks() {
        // Every load restarts the spinner list with the placeholder, so position 0 is never a
        // bank, and empties the accounts, so that position n stays account n - 1.
        bankNames.clear();
        bankAccounts.clear();
        bankNames.add("Select Bank");

        // This dialog covers the bank list load and is dismissed by either callback.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Bank.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "BankDetails", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Log.d("alex recharge", "" + response);
                try {

                    // A parse failure here leaves the spinner's adapter as it was, and any entries
                    // added before the failure stay in the lists.
                    JSONArray jsonArray = new JSONArray(response.trim());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Only entries whose status is true are added. A false entry shows a
                        // "Fail" toast and adds nothing to either list, so the one-position offset
                        // between the lists still holds.
                        if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                            String accountNo = jsonObject.getString("AccountNo");
                            String accountName = jsonObject.getString("AccountName");
                            String ifscCode = jsonObject.getString("IFSC_Code");
                            String bankName = jsonObject.getString("BankName");
                            String branchAddr = jsonObject.getString("BranchAddr");
                            BankAccount bankAcc = new BankAccount();
                            bankAcc.setAccountNo(accountNo);
                            bankAcc.setAccountName(accountName);
                            bankAcc.setBranchAddress(branchAddr);
                            bankAcc.setBankName(bankName);
                            bankAcc.setIfscCode(ifscCode);
                            // Both lists are appended together, so the name at spinner position n
                            // always matches bankAccounts entry n - 1.
                            bankNames.add(bankName);
                            bankAccounts.add(bankAcc);
                        } else {
                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                        }
                    }
                    // The adapter is built once, after the loop, so the spinner shows the whole
                    // list at once, with the placeholder first.
                    ArrayAdapter<String> bankNamesAdapter = new ArrayAdapter<>(getActivity(), R.layout.tv, bankNames);
                    bankSpinner.setAdapter(bankNamesAdapter);
                } catch (JSONException e) {
                    Log.d("alex err", "" + e.getMessage());
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String uniqueToken = session.getUniqueToken();
                String memberID = session.getMemberId();
                params.put("uniqueToken", uniqueToken);
                params.put("MemberID", memberID);

                return params;
            }
        };

        // No retry policy is set here, so Volley's default policy applies, unlike submitPayment's
        // single attempt.
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Both validators run even if the first fails, and the result is true only when both fields
     * pass.
     */
    private boolean isAmountAndRefValid() {
        boolean isValid = InputValidator.validateRequired(amountField);
        isValid = InputValidator.validateRequired(refNumberField) ? isValid : false;
        return isValid;
    }

    /**
     * Shows the given title and message. Only Confirm calls submitPayment with the captured
     * reference, amount and mode; No closes the dialog without sending anything.
     */
    public void showConfirmDialog(Context context, String title, String message, final String refNo, final String amount, final String payMode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle(title);
        builder.setMessage(message);

        String positiveText = "Confirm";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        submitPayment(refNo, amount, payMode);
                    }
                });
        String negativeText = "No";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (LinearLayout) inflater.inflate(R.layout.fragment_paymentrequest, container, false);
        // The title is set on the host activity, whereas the create-retailer screen uses the
        // dashboard toolbar.
        getActivity().setTitle("Payment Request");

        // Created before loadBanks runs at the end of this method, because loadBanks reads the
        // server URL and tokens from it.
        session = new PreferenceStore(getActivity());
        WebView mWebView = (WebView) layout.findViewById(R.id.webview);
        amountField = (EditText) layout.findViewById(R.id.etAmt);
        refNumberField = (EditText) layout.findViewById(R.id.etRefNumber);
        submitButton = (Button) layout.findViewById(R.id.btnSubmit);
        payModeSpinner = (Spinner) layout.findViewById(R.id.spPayMode);
        bankSpinner = (Spinner) layout.findViewById(R.id.spBank);
        walletModeSpinner = (Spinner) layout.findViewById(R.id.spWalletMode);
        bankDetailsView = (TextView) layout.findViewById(R.id.tvBankDetails);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAmountAndRefValid()) {
                    // Position 0 is the placeholder; any position above it maps to an account
                    // through the offset.
                    int bankSelected = bankSpinner.getSelectedItemPosition();

                    // Position 0 is the "Select Bank" placeholder
                    if (bankSelected <= 0)
                        return;

                    String amount = amountField.getText().toString().trim();
                    String refNo = refNumberField.getText().toString().trim();
                    String payMode = payModeSpinner.getSelectedItem().toString();

                    boolean proceed = true;

                    // An amount that is not a whole number stays 0: "12.50" and "abc" both fail
                    // the minimum check below, while "15000" parses and passes it.
                    int amountValue = 0;
                    try {
                        amountValue = Integer.parseInt(amount);
                    } catch (NumberFormatException ex) {

                    }

                    // Requires an amount of at least 10000 and a reference of at least 5 characters
                    if (amountValue < 10000 || refNo.length() < 5) {
                        proceed = false;
                    }

                    if (proceed) {
                        // Spinner position 1 maps to bankAccounts entry 0, and so on; bankSelected
                        // is at least 1 here because of the check above.
                        BankAccount ba = bankAccounts.get(bankSelected - 1);
                        String bankNo = ba.getAccountNo();
                        String bankIFSC = ba.getIfscCode();
                        String bankAddr = ba.getBranchAddress();
                        // The confirmation text reads the wallet spinner's current item directly,
                        // so it shows what will be sent if nothing changes before Confirm.
                        String confirmMessage = ("Amount: " + amount + "\nWallet: " + walletModeSpinner.getSelectedItem() + "\nRef No: " + refNo + "\nPayment Mode:  " + payMode + "\nA/C No : " + bankNo + "\nIFSC Code : " + bankIFSC + "\nBank Name : " + ba.getBankName());

                        showConfirmDialog(getActivity(), "Confirm Fake entry may suspend your account", confirmMessage, refNo, amount, payMode);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                        builder.setTitle("Error");
                        // When the amount is below the minimum, that message wins even if the
                        // reference is also too short. The reference message appears only for
                        // amounts of 10000 or more.
                        builder.setMessage(amountValue < 10000 ? "Minimum Amount 10000 Require for Distributors..." : "Invalid Ref No");
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });


        // Shows the chosen account's details under the spinner and hides them when the placeholder
        // is selected.
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                int bankSelected = bankSpinner.getSelectedItemPosition();
                if (bankSelected > 0) {
                    // Same offset as in the submit handler: position n maps to bankAccounts entry
                    // n - 1.
                    BankAccount ba = bankAccounts.get(bankSelected - 1);
                    String bankAcc = ba.getAccountNo();
                    String accountName = ba.getAccountName();
                    String bankIFSC = ba.getIfscCode();
                    String bankAddr = ba.getBranchAddress();
                    String bankDetails = ("A/C No    : " + bankAcc + "\n" + "Name      : " + accountName + "\n" + "IFSC Code : " + bankIFSC + "\n" + "Bank Name : " + ba.getBankName() + "\n" + "Bank Addr : " + bankAddr);
                    bankDetailsView.setText(bankDetails);
                    bankDetailsView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the details box but keeps its space in the layout.
                    bankDetailsView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Changes the reference field's hint to match the selected payment mode.
        payModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The mode text is matched by case-sensitive substring in this order, and the
                // first match wins. A mode matching none of them keeps the "Transaction ID" hint.
                String selected = payModeSpinner.getSelectedItem().toString();
                String hintText = "Transaction ID";
                if (selected.contains("Cash")) {
                    hintText = "Enter Branch Code";
                } else if (selected.contains("Neft")) {
                    hintText = "UTRL Number";
                } else if (selected.contains("IMPS")) {
                    hintText = "Account Link Mobile No";
                } else if (selected.contains("UPI")) {
                    hintText = "Account Link Mobile No/Ref No";
                } else if (selected.contains("Cheque")) {
                    hintText = "Cheque Number";
                } else if (selected.contains("PayTm")) {
                    hintText = "Registered PayTM Number";
                }
                refNumberField.setHint(hintText);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Called last, after the views, session and listeners are set, since its callbacks fill
        // bankSpinner. Every time the view is created the bank list starts again from the
        // placeholder.
        loadBanks();
        return layout;
    }
}
