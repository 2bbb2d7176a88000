/*
 * Runs a wallet-to-mobile money transfer screen and shows the member's recent transactions below
 * it. onCreateView binds the views, wires the listeners and starts loadMiniReport, and for members
 * whose type is not "Retailer" it also starts loadRetailers. A transfer runs through isFormValid,
 * then a balance check and a minimum check, then showPasswordDialog, then transferBalance; the
 * transfer reply triggers loadMiniReport, which refreshes both the list and the stored balance.
 * loadRetailers fills two index-aligned lists that the search box and the spinner use to pick a
 * retailer and fill the mobile field. The keyword, walletId and title fields are read when
 * requests and the header are built.
 */
package com.brinelio.Retailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.brinelio.AmountWords;
import com.brinelio.DashboardActivity;
import com.brinelio.DialogHelper;
import com.brinelio.InputValidator;
import com.brinelio.PreferenceStore;
import com.brinelio.R;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method below works on views and userSession that are set in onCreateView, so none of them
 * can run before the view has been created.
 */
public class DmtTransferFragment extends Fragment {
    protected EditText mobileEdit, amountEdit;
    Button goButton, transferButton;
    TextView amountWordsText, balanceText, shopText;
    PreferenceStore userSession;
    LinearLayout rootView, extraLayout;
    ListView transactionList;
    /**
     * This list is replaced with a new one on each loadMiniReport call. The adapter built from it
     * keeps that same list, and the row click reads from the adapter's list rather than from this
     * field.
     */
    ArrayList<MiniTransaction> transactions;
    SearchableSpinner retailerSpinner;
    AutoCompleteTextView retailerSearch;
    /**
     * This list stays index-aligned with companyNames. Both are replaced together in
     * loadRetailers, and each gets an entry only for a retailer whose status lacks "In-Active", so
     * position i in either list means the same retailer.
     */
    ArrayList<RetailerInfo> retailers;
    /**
     * The search box listener and the spinner listener both set this from the chosen retailer's
     * balance value.
     */
    protected double selectedBalance;
    /**
     * These fields are static, so the text and subscriber of the last opened transaction are
     * shared by every instance and outlive this one. The row click writes them and the Share
     * button reads them.
     */
    public static String transactionDetails = "", transactionCustomerNo = "";
    ArrayList<String> companyNames;
    ImageView contactIcon;
    /**
     * This static field is overwritten with the trimmed company name whenever a retailer is picked
     * from the search box or the spinner.
     */
    public static String selectedCompanyName = "";
    /**
     * The wallet this screen moves: the DMT wallet here (Keyword TRA2, WalletID 1).
     * member.BalanceTransferFragment and member.RefundBalanceFragment set their own.
     */
    protected String keyword = "TRA2", walletId = "1", title = "DMT Transfer";

    /** The balance an amount is checked against before the password dialog. */
    protected double walletBalance() {
        // Double.parseDouble throws NumberFormatException on non-numeric text and
        // NullPointerException on null. The transfer button calls this only after the form has
        // passed validation.
        return Double.parseDouble(userSession.getDmtBalance());
    }

    /**
     * Posts one transfer of amount to mobile and shows a progress dialog until a reply or an error
     * arrives. The reply is parsed as a JSON array. Each element whose Status is "True", in any
     * case, shows a success message and clears both inputs; any other element shows its OutputData
     * as a failure. If the fragment is still added, every reply, parsed or not, is followed by
     * loadMiniReport. A network error only shows a toast and triggers no refresh.
     */
    private void transferBalance(final String mobile, final String amount) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The endpoint name is appended to the server base URL stored in the session.
        String url = userSession.getServerUrl() + "BalanceTransfer";
        Request<String> request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("veer transfer", "" + response);
                        if (!isAdded()) return; // the screen was left before the reply came
                        try {
                            // trim() removes surrounding whitespace before parsing. A reply that
                            // is a JSON object or plain text throws JSONException and goes to the
                            // catch block.
                            JSONArray array = new JSONArray(response.trim());

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);

                                // An array with several elements shows one dialog per element, in
                                // order. A success in any of them clears both fields.
                                if (object.getString("Status").equalsIgnoreCase("True")) {
                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                                    DialogHelper.showMessage(getActivity(), "Success", "" + object.getString("OutputData"));

                                    mobileEdit.setText("");
                                    amountEdit.setText("");
                                } else {
                                    DialogHelper.showMessage(getActivity(), "Fail", "" + object.getString("OutputData"));
                                }


                            }
                        } catch (JSONException e) {
                            Log.d("veer err", "" + e.getMessage());
                            progressDialog.dismiss();
                            // The reply was not understood, so it is shown as it came.
                            DialogHelper.showMessage(getActivity(), "Result", "" + response);
                        }

                        // The report is reloaded even when the reply could not be parsed, so the
                        // list and the balance still reflect whatever the server did.
                        loadMiniReport();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("Keyword", keyword);
                params.put("mobile", mobile);
                params.put("Amount", amount);
                return params;
            }
        };
        int MY_SOCKET_TIMEOUT_MS = 30000;
        // A 30-second timeout with zero retries and a backoff multiplier of 1 means a slow
        // transfer POST is never resent. A resend could submit the same transfer twice.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 1.0f));
        Volley.newRequestQueue(getActivity()).add(request);

    }

    /**
     * Posts the member id and walletId and parses the reply as a JSON object. Its Table array
     * becomes the rows of transactionList. Each row of its Table1 array writes its balance into
     * the session, so when there are several rows the last one wins. If either key is absent, that
     * part is skipped and the earlier list or balance stays.
     */
    private void loadMiniReport() {
        // The list is replaced before the request is sent. The list view keeps its old adapter
        // until a reply with a Table array arrives.
        transactions = new ArrayList<>();
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Fetching Transactions.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        String url = userSession.getServerUrl() + "MiniReport";


        Request<String> request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {

                        progressDialog.dismiss();
                        Log.d("veer trans", res);
                        if (!isAdded()) return; // the screen was left before the reply came
                        try {
                            JSONObject response = new JSONObject(res);

                            if (response.has("Table")) {
                                JSONArray array = response.getJSONArray("Table");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);

                                    // getString and getInt throw if a key is missing, which ends
                                    // the whole loop in the catch block. Rows parsed before that
                                    // point are not shown, because the adapter is set only after
                                    // the loop finishes.
                                    MiniTransaction transaction = new MiniTransaction();

                                    transaction.setDate(object.getString("Date"));
                                    transaction.setOperator(object.getString("Operator"));
                                    transaction.setSubscriber(object.getString("Subscriber"));
                                    transaction.setOpTid(object.getString("op_tid"));
                                    transaction.setStatus(object.getString("Status"));
                                    transaction.setReply(object.getString("resp_msg"));
                                    transaction.setChannel(object.getString("Channel"));
                                    transaction.setSn(object.getInt("SN"));
                                    transaction.setTid(object.getInt("TID"));
                                    transaction.setAmount(object.getString("recharge_amount"));

                                    transactions.add(transaction);

                                }

                                MiniTransactionAdapter adapter = new MiniTransactionAdapter(getActivity(), transactions);
                                transactionList.setAdapter(adapter);
                            }

                            if (response.has("Table1")) {
                                JSONArray array = response.getJSONArray("Table1");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);

                                    String balance = "" + object.getString("balance");
                                    // Each row overwrites the stored balance, so only the value
                                    // from the last row is kept.
                                    userSession.setBalance(balance);
                                }
                            }

                        } catch (JSONException e) {
                            Log.d("veer err", "" + e.getMessage());
                            // The toast carries the parser's message, which names the missing key
                            // or the bad value.
                            Toast.makeText(getActivity(), "Fail "+e.getMessage(), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                // The report is requested by WalletID, whereas the transfer request sends Keyword
                // instead.
                params.put("WalletID", walletId);
                return params;
            }
        };
        int MY_SOCKET_TIMEOUT_MS = 30000;
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 1.0f));
        Volley.newRequestQueue(getActivity()).add(request);

    }

    private boolean isMobileValid() {
        return InputValidator.validateMobileNumber(mobileEdit);
    }

    /**
     * Both validators are called before either result is checked, so one check is never skipped
     * because the other failed. A mobile failure is tested first.
     */
    private boolean isFormValid() {
        boolean amount = InputValidator.validateRequired(amountEdit);
        boolean mobile = InputValidator.validateMobileNumber(mobileEdit);

        if (!mobile) {
            return false;
        } else if (!amount) {
            return false;

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(getActivity(), "You have to allow permission.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Shows the confirmation message with a password field and Transfer and Cancel buttons. The
     * transfer is sent only after InputValidator.validatePassword accepts the field, and the
     * dialog then closes. Pressing Done on the keyboard acts like Transfer, and touching outside
     * the dialog does not close it.
     */
    public void showPasswordDialog(String message, final String mobile, final String amount){

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.enter_password_layout, null);
        TextView notice = (TextView) dialogView.findViewById(R.id.tvNotice);
        final EditText etPassword = (EditText) dialogView.findViewById(R.id.etPassword);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancil);
        final Button btnTransfer = (Button) dialogView.findViewById(R.id.btnPTransfer);
        // No DMT password required: hide the field and fill it with the stored value
        if("FALSE".equals(userSession.getValue("DMT_PASSWORD_REQUIRE")))
        {
            // The field is only made invisible, so Transfer still validates the stored value
            // placed in it.
            etPassword.setVisibility(View.INVISIBLE);
            etPassword.setText(userSession.getValue("DMT_PASSWORD"));
        }
        btnTransfer.setText("Transfer");
        notice.setText(message);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnTransfer.callOnClick();
                }
                // Returning false lets the keyboard's own Done handling run as well.
                return false;

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InputValidator.validatePassword(etPassword)) {
                    transferBalance(mobile,amount);
                    dialog.dismiss();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }
    public void pickContact() {
        // On API 23 and later, every branch requests READ_CONTACTS with code 1, whether or not it
        // is already granted, and the picker then opens from onRequestPermissionsResult. Before
        // API 23, permissions are granted at install, so the picker opens at once with code 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                // Both rationale branches make the same request, and no rationale text is shown.
                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        android.Manifest.permission.READ_CONTACTS)) {

                    requestPermissions(
                            new String[]{android.Manifest.permission.READ_CONTACTS},
                            1);

                } else {

                    requestPermissions(
                            new String[]{android.Manifest.permission.READ_CONTACTS},
                            1);
                }
            } else {

                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, 1);

            }
        } else {
            // Pre-Marshmallow
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, 2);
        }
    }
    /**
     * Posts the parent id, the current mobile field text as SearchString, and walletId, and parses
     * the reply as a JSON array. An element holding OutputData is shown as a message. Every other
     * element becomes a RetailerInfo, and only those that pass the status filter are kept. Both
     * the spinner and the search box then get adapters built over companyNames.
     */
    public void loadRetailers() {
        // Both lists are replaced together so they stay index-aligned, since the listeners use a
        // position in one to index the other.
        retailers = new ArrayList<>();
        companyNames = new ArrayList<>();
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Retailers.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        String url = userSession.getServerUrl() + "ViewRetailerDMT";
        Request<String> request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("veer", response);
                        if (!isAdded()) return; // the screen was left before the reply came
                        try {
                            JSONArray array = new JSONArray(response.trim());

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);

                                if (object.has("OutputData")) {
                                    DialogHelper.showMessage(getActivity(), "Result", "" + object.getString("OutputData"));
                                } else {
                                    RetailerInfo retailer = new RetailerInfo();

                                    retailer.setName(object.getString("Name"));
                                    retailer.setCompanyName(object.getString("CompanyName"));
                                    retailer.setSn(object.getInt("SN"));
                                    retailer.setMemberId(object.getInt("member_id"));
                                    retailer.setMobile(object.getString("MobileNo"));
                                    retailer.setType(object.getString("Type"));
                                    retailer.setStatus(object.getString("Status"));
                                    retailer.setBalance(object.getDouble("balance"));
                                    retailer.setBalance2(object.getDouble("balance2"));

                                    // contains is used rather than equals, so "In-Active" anywhere
                                    // in the status string excludes the retailer from both lists.
                                    if (!retailer.status.contains("In-Active")) {
                                        retailers.add(retailer);
                                        // The stored name is trimmed, which is why the search box
                                        // listener trims its text before calling indexOf.
                                        companyNames.add(object.getString("CompanyName").trim());
                                    }
                                }


                            }


                            // The spinner uses the app's own row layout, while the search box uses
                            // the platform dropdown row, and both are backed by the same name
                            // list.
                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.tv, companyNames);
                            retailerSpinner.setAdapter(spinnerAdapter);

                            ArrayAdapter<String> adapter =
                                    new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, companyNames);

                            retailerSearch.setAdapter(adapter);

                        } catch (JSONException e) {
                            // A reply that is not a JSON array, or an element missing a key, ends
                            // here with no message, and no new adapter is set.
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only dismisses the progress dialog and shows nothing else.
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("ParentID", userSession.getMemberId());
                // The search uses whatever is in the mobile field when the body is built. The Go
                // button triggers this after the user has typed a number.
                params.put("SearchString", "" + mobileEdit.getText().toString().trim());
                params.put("WalletID", walletId);
                return params;
            }
        };
        int MY_SOCKET_TIMEOUT_MS = 30000;
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 1.0f));
        Volley.newRequestQueue(getActivity()).add(request);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            ContentResolver contentResolver = getActivity().getContentResolver();
            Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?",
                    new String[]{uri.getLastPathSegment()}, null);
            if (cursor.getCount() >= 1) {
                if (cursor.moveToFirst()) {
                    try {
                        // "data1" and "display_name" are the raw column names for the phone number
                        // and the contact's display name in the phone data table.
                        String phoneNo = cursor.getString(cursor.getColumnIndex("data1"));
                        String name = cursor.getString(cursor.getColumnIndex("display_name"));
                        String trimmedNumber = phoneNo.trim();
                        // Only spaces are removed, so other separators stay in the number and
                        // count toward the ten characters kept.
                        String mobile = trimmedNumber.replaceAll(" ", "");
                        String no = mobile.substring(mobile.length() - 10);
                        Log.d("veer", name + " " + no);
                        mobileEdit.setText("" + no);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Incorrect mobile", Toast.LENGTH_LONG).show();
                    }
                }
            }
            // The cursor is closed whether or not a row was read.
            cursor.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The view is inflated without attaching it, because the fragment returns it and the
        // system adds it to the container.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragement_dmt_bal_trans, container, false);


        //Set the title in the header
        DashboardActivity.toolbar.setTitle(title);

        // Instance of User PreferenceStore
        userSession = new PreferenceStore(getActivity());

        // Bind views
        goButton = (Button) rootView.findViewById(R.id.btnGo);
        transferButton = (Button) rootView.findViewById(R.id.btnTrans);
        retailerSpinner = (SearchableSpinner) rootView.findViewById(R.id.spRetailor);
        amountWordsText = (TextView) rootView.findViewById(R.id.tvWord);
        contactIcon = (ImageView) rootView.findViewById(R.id.ivContact);
        extraLayout = (LinearLayout) rootView.findViewById(R.id.hideLayout);
        mobileEdit = (EditText) rootView.findViewById(R.id.etMobile);
        amountEdit = (EditText) rootView.findViewById(R.id.etAmt);
        transactionList = (ListView) rootView.findViewById(R.id.listViewTransfer);
        retailerSearch = (AutoCompleteTextView) rootView.findViewById(R.id.actvBalTrans);
        retailerSearch.setThreshold(1);
        retailerSearch.setTextColor(Color.BLACK);
        balanceText = (TextView) rootView.findViewById(R.id.tvBalance);
        shopText = (TextView) rootView.findViewById(R.id.tvShop);


        // Members whose type is not exactly "Retailer" see the retailer search area and the Go
        // button straight away.
        if(!userSession.getMemberType().equals("Retailer"))
        {
            extraLayout.setVisibility(View.VISIBLE);
            goButton.setVisibility(View.VISIBLE);

        }
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is read from amountEdit rather than from s. Any exception from
                // AmountWords clears the words line instead of ending the app.
                final String amount = amountEdit.getText().toString();
                try {
                    if (s.equals("") || s.length() < 1) {
                        amountWordsText.setText("");
                    } else {

                        String words = AmountWords.toWords(amount);
                        amountWordsText.setText(words);
                        amountWordsText.setTextColor(Color.parseColor("#0D29FB"));
                    }
                } catch (Exception e) {

                    amountWordsText.setText("");

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        retailerSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen text is mapped back to a retailer through companyNames rather than
                // the dropdown position, because the dropdown shows filtered entries whose
                // positions differ from the full list. With duplicate company names, the first
                // match wins.
                int pos = companyNames.indexOf(retailerSearch.getText().toString().trim());

                retailerSpinner.setSelection(pos);
                RetailerInfo retailer = retailers.get(pos);

                selectedBalance = retailer.getBalance();
                selectedCompanyName = retailer.getCompanyName().trim();
                // This label always shows balance, whereas the spinner listener shows balance2
                // when walletId is "1".
                balanceText.setText("Bal : " + retailer.getBalance());
                shopText.setText("" + retailer.getName());
                mobileEdit.setText("" + retailer.getMobile());
                String lastMobile = retailers.get(pos).getMobile().trim();
                String myNumber = mobileEdit.getText().toString().trim();
                Log.d("veer",myNumber+" "+lastMobile);
                // The area is shown only when the retailer's stored mobile matches the field and
                // passes the mobile validator. Otherwise the field gets an error.
                if (lastMobile.equals(myNumber)) {
                    if (isMobileValid()) {
                        extraLayout.setVisibility(View.VISIBLE);

                    }
                } else {
                    Toast.makeText(getActivity(), "Incorrect mobile", Toast.LENGTH_LONG).show();
                    mobileEdit.setError("Incorrect mobile");
                }
            }
        });
        retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position here indexes retailers directly, which relies on the spinner's adapter
                // being built over the aligned companyNames list.
                RetailerInfo retailer = retailers.get(position);

                selectedBalance = retailer.getBalance();
                selectedCompanyName = retailer.getCompanyName().trim();
                // With walletId "1", as set in this class, the label shows balance2; otherwise it
                // shows balance. selectedBalance always takes balance.
                balanceText.setText("Bal : " + ("1".equals(walletId) ? retailer.getBalance2() : retailer.getBalance()));
                shopText.setText("" + retailer.getName());
                mobileEdit.setText("" + retailer.getMobile());
                shopText.setTextColor(Color.parseColor("#0D29FB"));
                balanceText.setTextColor(Color.parseColor("#0D29FB"));
                int selectedPosition = retailerSpinner.getSelectedItemPosition();
                RetailerInfo selectedRetailer = retailers.get(selectedPosition);

                // A retailer whose status contains "In-Active" has its name and balance shown in
                // the second color, and the balance is replaced with that word.
                if (selectedRetailer.status.contains("In-Active")) {
                    shopText.setTextColor(Color.parseColor("#F90D00"));
                    balanceText.setTextColor(Color.parseColor("#F90D00"));
                    balanceText.setText("In-Active");

                }
                if (selectedRetailer.getMobile().trim().equals(mobileEdit.getText().toString().trim())) {
                    if (isMobileValid()) {
                        extraLayout.setVisibility(View.VISIBLE);

                    }
                } else {
                    Toast.makeText(getActivity(), "Incorrect mobile", Toast.LENGTH_LONG).show();
                    mobileEdit.setError("Incorrect mobile");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Pressing Done on the amount keyboard runs the same checks as tapping the
                // transfer button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    transferButton.callOnClick();
                }
                return false;

            }
        });


        contactIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in this order: form valid, walletBalance() at least the amount,
                // amount at least 500, and only then the password dialog. For example, balance 400
                // with amount 600 shows the balance toast, balance 1000 with amount 300 shows the
                // minimum toast, and balance 1000 with amount 600 opens the dialog.
                if (isFormValid()) {
                    String mobile = mobileEdit.getText().toString().trim();
                    String amount = amountEdit.getText().toString().trim();
                    double amountValue = Double.parseDouble(amount.trim());
                    String message = "Please Confirm\nNumber : " + mobile
                            + "\nAmount : " + amount
                            + "\n" + amountWordsText.getText().toString();
                    double balance = walletBalance();
                    if (balance >= amountValue) {
                        if (amountValue >= 500) {
                            showPasswordDialog(message,mobile,amount);

                        } else {
                            Toast.makeText(getActivity(), "Minimum Amount Should be 500", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Balance is not enough, Current balance is " + balance, Toast.LENGTH_LONG).show();
                    }

                }

            }
        });

        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter currently attached, so the position matches
                // the rows on screen even after a refresh has replaced the transactions field.
                MiniTransaction transaction = ((MiniTransactionAdapter) parent.getAdapter()).transactions.get(position);
                transactionCustomerNo = transaction.getSubscriber();
                // Lines are joined with CRLF so the breaks survive both in the dialog and in the
                // shared text.
                transactionDetails = "Status :" + transaction.getStatus() + "\r\n"
                        + "TID : " + transaction.getTid() + "\r\n"
                        + "Date : " + transaction.getDate() + "\r\n"
                        + "Operator :" + transaction.getOperator() + "\r\n"
                        + "Cust No : " + transaction.getSubscriber() + "\r\n"
                        + "Amount :" + transaction.getAmount() + "\r\n"
                        + "Channel :" + transaction.getChannel() + "\r\n\r\n"
                        + "Reply :" + transaction.getReply() + "\r\n";

                AlertDialog dialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                builder.setTitle("Transaction Details");
                builder.setMessage("" + transactionDetails);

                // Share uses the negative button slot. It sends transactionDetails as plain text
                // through a chooser, with the subscriber number in the subject.
                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // This flag clears the receiving activity from the task when the task is
                        // reset.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                        // Add data to the intent, the receiving app will decide
                        // what to do with it.
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + transactionCustomerNo);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, transactionDetails);

                        startActivity(Intent.createChooser(shareIntent, "Share link!"));

                    }
                });
                // AlertDialog buttons dismiss the dialog after their listener runs, so an empty
                // listener is enough to close it.
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                dialog = builder.create();
                dialog.show();
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old retailer's balance and shop name are cleared before the new search.
                // Members whose type is "Retailer" get no reload.
                balanceText.setText("");
                shopText.setText("");
                if(!userSession.getMemberType().equals("Retailer"))
                {
                    loadRetailers();
                }


            }
        });

        // Make the network request for mini statement
        loadMiniReport();
        // The report loads for every member type, but the retailer list loads at startup only for
        // members who are not "Retailer".
        if(!userSession.getMemberType().equals("Retailer"))
        {
            loadRetailers();

        }

        return rootView;
    }

    /**
     * Holds one row of the Table array. Text fields stay as the strings the reply gives, and tid
     * is kept as an int.
     */
    class MiniTransaction {
        int tid;
        String date, operator, subscriber, amount, status, reply, channel;

        public String getAmount() {
            return amount;
        }

        public String getChannel() {
            return channel;
        }

        public String getDate() {
            return date;
        }

        public String getOperator() {
            return operator;
        }

        public String getReply() {
            return reply;
        }

        public String getStatus() {
            return status;
        }

        public String getSubscriber() {
            return subscriber;
        }

        public int getTid() {
            return tid;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setOpTid(String opTid) {
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setReply(String reply) {
            this.reply = reply;
        }

        public void setSn(int sn) {
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setSubscriber(String subscriber) {
            this.subscriber = subscriber;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }
    }

    /**
     * Holds one entry from loadRetailers. status is read directly by the filter and by the spinner
     * listener, and the spinner chooses between balance and balance2 by walletId.
     */
    class RetailerInfo {
        String name, companyName, mobile, status;
        double balance, balance2;

        public double getBalance() {
            return balance;
        }

        public double getBalance2() {
            return balance2;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setBalance2(double balance2) {
            this.balance2 = balance2;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setMemberId(int memberId) {
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSn(int sn) {
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
        }
    }

    /**
     * Holds the seven row views so getView looks them up once per inflated row, and recycled rows
     * reuse them through the view tag.
     */
    class TransactionRowHolder {
        TextView nameView, operatorView, costView, dateView, statusView, tidView, respView;
    }

    /**
     * Shows one row per MiniTransaction. The transactions list is package-visible so the row click
     * can read the item directly.
     */
    public class MiniTransactionAdapter extends BaseAdapter {

        ArrayList<MiniTransaction> transactions;

        private LayoutInflater inflater;

        public MiniTransactionAdapter(Context context,
                                      ArrayList<MiniTransaction> transactions) {

            this.transactions = transactions;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {

            return transactions.size();
        }

        @Override
        public Object getItem(int position) {

            // getItem returns the position, not the transaction, so callers read transactions
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TransactionRowHolder rowHolder = null;

            MiniTransaction transaction = transactions.get(position);

            // A null convertView means a new row is inflated and its holder stored in the tag.
            // Otherwise the recycled row's holder is taken back and every field is overwritten
            // below.
            if (convertView == null) {

                rowHolder = new TransactionRowHolder();
                convertView = inflater.inflate(R.layout.minitransaction, null);

                rowHolder.nameView = (TextView) convertView
                        .findViewById(R.id.tvName);

                rowHolder.operatorView = (TextView) convertView
                        .findViewById(R.id.tvOperator);

                rowHolder.costView = (TextView) convertView
                        .findViewById(R.id.tvCost);
                rowHolder.dateView = (TextView) convertView
                        .findViewById(R.id.tvDate);
                rowHolder.statusView = (TextView) convertView
                        .findViewById(R.id.tvStatus);
                rowHolder.tidView = (TextView) convertView
                        .findViewById(R.id.tvTid);
                rowHolder.respView = (TextView) convertView
                        .findViewById(R.id.tvResp);

                convertView.setTag(rowHolder);

            } else {
                rowHolder = (TransactionRowHolder) convertView.getTag();
            }

            rowHolder.nameView.setText(transaction.getSubscriber());
            rowHolder.operatorView.setText(transaction.getOperator());

            rowHolder.costView.setText(transaction.getAmount());
            rowHolder.dateView.setText(transaction.getDate());
            rowHolder.statusView.setText(transaction.getStatus());
            rowHolder.tidView.setText("" + transaction.getTid());
            rowHolder.respView.setText("" + transaction.getReply());
            // A status equal to "Success", in any case, gets the theme's primary dark color, and
            // any other status is shown in red. The color is set on every pass so a recycled row
            // never keeps its earlier color.
            if (transaction.getStatus().equalsIgnoreCase("Success")) {

                rowHolder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                rowHolder.statusView.setTextColor(Color.RED);
            }


            return convertView;
        }

    }
}
