/*
 * Runs a retailer screen that takes a customer number, an amount and an optional alternate number,
 * and posts a recharge payment for the service chosen in a spinner. onCreateView builds the views,
 * creates the session store and wires the listeners, then starts fetchBalance and loadMiniReport.
 * fetchBalance fills the service list and the stored balance. The recharge button checks the entry
 * against the selected service's limits and that balance, asks for confirmation, then
 * submitDthRecharge posts it and reloads the mini report. loadMiniReport shows recent transactions
 * and keeps polling while the newest one is still processing. The contact icons copy a picked
 * phone number into one of two fields.
 */
package com.brinelio.Retailer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.brinelio.ApiUrls;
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

public class UtilityPaymentFragment extends Fragment {

    /**
     * Holds the descriptions list, so a spinner position is also the index of the matching entry
     * in services.
     */
    Spinner rechargeSpinner;
    PreferenceStore session;
    ListView transactionList;
    LinearLayout rootLayout;

    /**
     * customerNumberField holds the customer number that the limits are checked against;
     * endUserNumberField is sent as EndUser and must pass the mobile-number check.
     */
    EditText amountField, customerNumberField, endUserNumberField;

    Button rechargeButton;
    /**
     * The rows now on screen. loadMiniReport swaps in a whole new list together with a new
     * adapter, and the item click reads this list at the tapped position.
     */
    ArrayList<Transaction> transactions;
    ImageView contactButton, contactIdButton,offerButton ;
    /**
     * Tells onActivityResult which field gets the picked number: 1 is the customer number field, 2
     * is the end-user field, and 0 fills neither.
     */
    int contactTarget = 0;
    /**
     * Parallel to services: fetchBalance adds entry i to both lists from the same reply row, so
     * their sizes and order always match.
     */
    ArrayList<String> descriptions;

    ArrayList<RechargeService> services;
    /**
     * Static, so it is shared by every instance of this fragment. The item click writes it and the
     * Share button reads it back when it builds the intent.
     */
    public static String transactionDetails = "";
    /**
     * Static like transactionDetails. It is set from the tapped row and used in the subject of the
     * shared text.
     */
    public static String selectedCustomerNo = "";

    /**
     * Static poll counter for loadMiniReport, so it outlives a single fragment instance. It is
     * reset only when a recharge is started.
     */
    public static int retryCount = 0;
    /**
     * Posts the delayed MiniReport polls; onDestroyView drops the pending one.
     */
    Handler pollHandler = new Handler();


    /**
     * Both lists start empty, so the spinner has no items until the fetchBalance reply replaces
     * them.
     */
    public UtilityPaymentFragment() {
        String url = ApiUrls.aboutApiUrl;
        descriptions = new ArrayList<String>();
        services = new ArrayList<RechargeService>();
    }

    /**
     * Posts the operator keyword and the customer number to RechargeOffer and shows the reply in
     * dialogs. It needs session, so it may only run after onCreateView has set it.
     */
    private void fetchRechargeOffers(final String operator, final String customerNo) {

        // The dialog can be cancelled by the user, but the request keeps running. Both listeners
        // dismiss it, so it closes whether the call succeeds or fails.
        final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        pd.setTitle("Getting Offers.. ");
        pd.setMessage("Please Wait..");
        pd.setIcon(R.drawable.notification);
        pd.setCancelable(true);
        pd.show();


        StringRequest sr = new StringRequest(Request.Method.POST, session.getServerUrl() + "RechargeOffer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        if (getActivity() == null) return; // the screen was left before the reply came
                        Log.d("dev recharge", "" + response);
                        try {

                            // The reply must be a JSON array. Each row opens its own dialog, so a
                            // reply with three rows stacks three dialogs. A Status of "True", in
                            // any case, picks the info dialog titled with the operator and number;
                            // anything else picks the "Unavailable" alert.
                            JSONArray array = new JSONArray(response.trim());

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject row = array.getJSONObject(i);

                                if (row.getString("Status").equalsIgnoreCase("True")) {
                                    DialogHelper.showInfo(getActivity(), operator + ":-" + customerNo, "" + row.getString("OutputData"));
                                } else {
                                    DialogHelper.showAlert(getActivity(), "Unavailable", "" + row.getString("OutputData"));
                                }
                            }

                        } catch (JSONException e) {
                            // A reply that is not a JSON array, or a row without Status or
                            // OutputData, ends up here and is only logged, so the user sees no
                            // message.
                            Log.d("dev err", "" + e.getMessage());
                            pd.dismiss();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error or a timeout only closes the progress dialog; nothing is shown.
                pd.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Every call in this class sends uniqueToken and MemberID from the session store.
                // Keyword is the operator keyword, not the spinner text.
                params.put("uniqueToken", session.getUniqueToken());

                params.put("MemberID", session.getMemberId());
                params.put("Keyword", operator);
                params.put("CustomerMobile", customerNo);


                return params;
            }

        };
        // Volley's DefaultRetryPolicy arguments are the timeout in milliseconds, the number of
        // retries and the backoff multiplier. With 50 s and zero retries the request is tried
        // once, and the multiplier has no effect.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(50000,
                0, 1.0f);
        sr.setRetryPolicy(policy);
        Volley.newRequestQueue(getActivity()).add(sr);

    }

    /**
     * Posts one recharge to DthRecharge, reports the outcome in an alert, then reloads the mini
     * report. The recharge button calls it only after the user confirms, with the trimmed keyword,
     * the trimmed customer number and the amount text.
     */
    private void submitDthRecharge(final String operator, final String customerNo, final String amount) {

        final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        pd.setTitle("Processing.. ");
        pd.setMessage("Please Wait..");
        pd.setIcon(R.drawable.notification);
        pd.setCancelable(true);
        pd.show();


        StringRequest sr = new StringRequest(Request.Method.POST, session.getServerUrl() + "DthRecharge",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        if (getActivity() == null) return; // the screen was left before the reply came
                        Log.d("dev recharge", "" + response);
                        try {

                            JSONArray array = new JSONArray(response.trim());

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject row = array.getJSONObject(i);

                                // Only a successful row clears the three input fields. A failed
                                // row leaves them as typed, so the user can correct the entry and
                                // try again.
                                if (row.getString("Status").equalsIgnoreCase("True")) {
                                    DialogHelper.showAlert(getActivity(), "Success", "" + row.getString("OutputData"));
                                    customerNumberField.setText("");
                                    amountField.setText("");
                                    endUserNumberField.setText("");
                                } else {
                                    DialogHelper.showAlert(getActivity(), "Fail", "" + row.getString("OutputData"));

                                }
                            }

                        } catch (JSONException e) {
                            // On a parse error the dialog is already closed and only a log line is
                            // written, but the report below still reloads.
                            Log.d("dev err", "" + e.getMessage());
                            pd.dismiss();
                        }
                        // after the reply, so the report holds this payment and its balance
                        loadMiniReport();


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // The Toast is skipped once the fragment has left its activity, because
                // getActivity is then null.
                if (getActivity() != null) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("uniqueToken", session.getUniqueToken());

                params.put("MemberID", session.getMemberId());
                params.put("Keyword", operator);
                params.put("CustomerMobile", customerNo);
                params.put("Amount", amount);
                // Read when Volley builds the body, not when submitDthRecharge was called, so it
                // sends whatever the field holds at that moment.
                String regNo = "" + endUserNumberField.getText();
                params.put("EndUser", regNo);

                String value = params.get("Keyword") + "+" + params.get("CustomerMobile") + "+" + params.get("Amount");


                return params;
            }

        };
        // Thirty seconds and no retries, so the server sees a single attempt for each confirmed
        // recharge.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(30000,
                0, 1.0f);
        sr.setRetryPolicy(policy);
        Volley.newRequestQueue(getActivity()).add(sr);

    }

    /**
     * One payable service built from one reply row. Lengths are compared with the customer number
     * after its leading zeros are stripped, amounts with the entered amount, status 1 marks the
     * service as usable, and walletId 1 makes the recharge check the DMT balance instead of the
     * main one.
     */
    class RechargeService {
        String description;
        String keyword;
        int minAmt;
        int minLen, maxLen, maxAmt, status, walletId;


        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setMinLength(int i) {
            minLen = i;
        }

        public void setMaxLength(int i) {
            maxLen = i;
        }

        public void setMinAmount(int minimumAmount) {
            minAmt = minimumAmount;
        }

        public void setMaxAmount(int maximumAmount) {
            maxAmt = maximumAmount;
        }

        public void setKeywordGroup(int i) {

        }

        public void setKeywordType(int i) {
        }

        public void setStatus(int i) {
            status = i;
        }

        public void setWalletId(int id) {
            walletId = id;
        }


        public String getDescription() {
            return description;

        }

        public String getKeyword() {
            return keyword;
        }

        public int getMinLength() {
            return minLen;
        }

        public int getMaxLength() {
            return maxLen;
        }

        public int getMaxAmount() {
            return maxAmt;
        }

        public int getMinAmount() {
            return minAmt;
        }

        public int getStatus() {
            return status;
        }

        public int getWalletId() {
            return walletId;
        }

    }

    /**
     * Posts to BalanceEnquiry and reads two tables from the JSON reply: Table sets up the service
     * spinner and Table1 stores the balance in the session.
     */
    private void fetchBalance() {
        StringRequest sr = new StringRequest(Request.Method.POST, session.getServerUrl() + "BalanceEnquiry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("dev", response);
                        try {

                            JSONObject reply = new JSONObject(response);

                            // The work from here on is done in the response listener, which Volley
                            // calls on the main thread, so it may touch the spinner even though
                            // onCreateView started this call from a worker thread.
                            if (reply.has("Table") && getActivity() != null) { // the spinner only while the screen is there
                                // New lists are built instead of clearing the old ones. Because
                                // both are replaced in the same pass, services and descriptions
                                // stay index-aligned.
                                services = new ArrayList<>();
                                descriptions = new ArrayList<>();

                                JSONArray array = reply.getJSONArray("Table");

                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject row = array.getJSONObject(i);


                                    // Only rows with keyword_type 3 become spinner entries. A
                                    // missing key in any row throws, which skips the rest of
                                    // Table, the spinner update and Table1.
                                    if (row.getInt("keyword_type") == 3) {
                                        RechargeService service = new RechargeService();
                                        service.setKeyword(row.getString("keyword"));
                                        service.setDescription(row.getString("description"));
                                        service.setMinLength(row.getInt("id_len"));
                                        service.setMaxLength(row.getInt("id_len2"));
                                        service.setMinAmount(row.getInt("min_amt"));
                                        service.setMaxAmount(row.getInt("max_amt"));
                                        service.setKeywordGroup(row.getInt("keyword_group"));

                                        service.setKeywordType(row.getInt("keyword_type"));
                                        service.setStatus(row.getInt("status"));

                                        service.setWalletId(row.getInt("wallet_id"));

                                        services.add(service);

                                        descriptions.add(row.getString("description"));
                                    }
                                }

                                // The adapter is built over descriptions, so spinner position i
                                // shows description i and maps to services.get(i).
                                ArrayAdapter serviceAdapter = new ArrayAdapter<String>(getActivity(), R.layout.tv, descriptions);
                                rechargeSpinner.setAdapter(serviceAdapter);

                            }
                            // This block is not tied to the activity check because it only writes
                            // to the session. If there are several rows, each one overwrites the
                            // balance, so the last row wins.
                            if (reply.has("Table1")) {

                                JSONArray array = reply.getJSONArray("Table1");

                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject row = array.getJSONObject(i);
                                    String balace = "" + row.getString("balance");
                                    session.setBalance(balace);

                                }

                            }

                        } catch (JSONException e) {
                            Log.d("dev err", "" + e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // This call also sends imei and type, which loadMiniReport does not send.
                params.put("imei", session.getImei());
                params.put("uniqueToken", session.getUniqueToken());

                params.put("MemberID", session.getMemberId());
                params.put("type", session.getType());


                return params;
            }

        };
        // Backoff 2500f has no effect, because zero retries means the request is never re-sent.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(30000,

                0, 2500f);
        sr.setRetryPolicy(policy);
        Volley.newRequestQueue(getActivity()).add(sr);
    }


    /**
     * Posts to MiniReport and fills the transaction list from Table, then stores the main and DMT
     * balances from Table1. It can be called again by its own delayed poll, by a recharge reply,
     * by the "No" button or by a tap on a processing row.
     */
    private void loadMiniReport() {

        StringRequest sr = new StringRequest(Request.Method.POST,
                session.getServerUrl() + "MiniReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("dev trans", response);

                        try {

                            JSONObject reply = new JSONObject(response);

                            if (reply.has("Table") && getActivity() != null) { // the list and its poll only while the screen is there
                                // Filled apart and swapped in with its adapter, so a tap always
                                // reads the rows on screen.
                                ArrayList<Transaction> rows = new ArrayList<Transaction>();

                                JSONArray array = reply.getJSONArray("Table");


                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject row = array.getJSONObject(i);


                                        // Each row must have every key read here. A missing key
                                        // throws to the catch below, so the old list stays on
                                        // screen and Table1 is not read.
                                        Transaction transaction = new Transaction();
                                        transaction.setDate(row.getString("Date"));
                                        transaction.setOperator(row.getString("Operator"));
                                        transaction.setCustomerNo(row.getString("Subscriber"));
                                        transaction.setOperatorTxnId(row.getString("op_tid"));
                                        transaction.setStatus(row.getString("Status"));
                                        transaction.setResponseText(row.getString("resp_msg"));
                                        transaction.setChannel(row.getString("Channel"));
                                        transaction.setSerialNo(row.getInt("SN"));
                                        transaction.setTxnId(row.getInt("TID"));
                                        transaction.setAmount(row.getString("recharge_amount"));

                                        rows.add(transaction);



                                }

                                transactions = rows;
                                TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                                transactionList.setAdapter(adapter);

                                // Poll again while the latest transaction is still being processed
                                String status = array.length() > 0 ? array.getJSONObject(0).getString("Status") : "";
                                // Polls at most 10 times, 30 seconds apart, so a stuck transaction
                                // stops auto-refreshing after about five minutes. retryCount is
                                // static and only the recharge button resets it to 0. The match is
                                // a case-sensitive substring, so "Processing" counts. An empty
                                // Table (no transactions yet) has no row 0, so no poll is
                                // scheduled, and Table1 below is still read.
                                if (status.contains("Process") && retryCount < 10) {
                                    Log.d("dev trans status ", array.getJSONObject(0).getString("Status"));
                                    retryCount++;
                                    // pollHandler is made with the fragment on the main thread,
                                    // so it posts the next poll back onto the main looper.
                                    final Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            loadMiniReport();

                                        }
                                    };
                                    pollHandler.postDelayed(runnable, 30000);
                                }
                            }

                            // Each row overwrites both stored balances, so with more than one row
                            // the values of the last row are kept. These balances are the ones the
                            // recharge button checks.
                            if (reply.has("Table1")) {

                                JSONArray array = reply.getJSONArray("Table1");

                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject row = array.getJSONObject(i);
                                    String balace = "" + row.getString("balance");
                                    session.setBalance(balace);
                                    balace = "" + row.getString("Dmt_Balance");
                                    session.setDmtBalance(balace);
                                }

                            }

                        } catch (JSONException e) {
                            Log.d("dev err", "" + e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Runs on the main thread too. The null check avoids making a Toast after the
                // fragment has left its activity.
                if (getActivity() != null) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                params.put("uniqueToken", session.getUniqueToken());

                params.put("MemberID", session.getMemberId());
                // WalletID is always sent as 0 here.
                params.put("WalletID", "" + 0);

                return params;
            }

        };
        DefaultRetryPolicy policy = new DefaultRetryPolicy(30000,
                0, 1.0f);
        sr.setRetryPolicy(policy);
        Volley.newRequestQueue(getContext()).add(sr);
    }

    /**
     * Runs all three validators, even after one has failed, so a single tap checks every field. It
     * returns true only if all three pass.
     */
    private boolean isRechargeFormValid() {
        boolean isValid = true;
        if (!InputValidator.validateRequired(amountField)) {

            isValid = false;
        }
        if (!InputValidator.validateRequired(customerNumberField)) {
            isValid = false;
        }
        if (!InputValidator.validateMobileNumber(endUserNumberField)) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * The offer lookup needs only the customer number, so the amount and end-user fields are not
     * checked.
     */
    private boolean isCustomerNumberValid() {
        return InputValidator.validateRequired(customerNumberField);
    }

    /**
     * Handles only PERMISSION_CONTACTS and looks at the first result alone. When it is granted,
     * this opens the phone-number picker that requestContactPicker could not open directly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        if (requestCode == PERMISSION_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(in, REQUEST_CONTACTS);

            } else {
                Toast.makeText(getActivity(), "You have to allow permission.", Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * PERMISSION_CONTACTS tags the permission request and REQUEST_CONTACTS tags the picker
     * activity. onActivityResult does not compare the request code.
     */
    final int REQUEST_CONTACTS = 2;
    final int PERMISSION_CONTACTS = 1;

    /**
     * From API 23 on, every branch asks for READ_CONTACTS, even when it is already granted, so the
     * picker is always opened from onRequestPermissionsResult. Below API 23 permissions are
     * granted at install time, so the picker opens right away.
     */
    public void requestContactPicker() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int access = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
            if (access != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_CONTACTS);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_CONTACTS);
                }

            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_CONTACTS);
            }
        } else {
            Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(in, REQUEST_CONTACTS);

        }
    }

    /**
     * Fills one field from the chosen phone row. It returns early only when no data came back.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        Uri contactData = data.getData();
        // Looks up the phone row whose _ID is the last segment of the returned URI, to read its
        // number and display name.
        Cursor c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{contactData.getLastPathSegment()},
                null);
        if (c.getCount() >= 1 && c.moveToFirst()) {
            try {
                String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Example: "0 12345-67890" is trimmed and loses its spaces and hyphens to become
                // "01234567890" (11 characters), and the last ten give "1234567890". A number
                // shorter than ten characters makes substring throw, which the empty catch
                // swallows, so neither field changes.
                String originalNumber = number.trim();
                originalNumber = originalNumber.replaceAll(" ", "");
                originalNumber = originalNumber.replaceAll("-", "");
                String mobile = originalNumber.substring(originalNumber.length() - 10);
                Log.d("dev", name + " " + mobile);
                // contactTarget was set by the icon's click handler. That handler returns before
                // any result can arrive, so the right field is chosen here.
                if (contactTarget == 1) {
                    customerNumberField.setText("" + mobile);
                }
                if (contactTarget == 2) {
                    endUserNumberField.setText("" + mobile);
                }

            } catch (Exception e) {

            }
        }
        // Closed on every path that reaches here, including a cursor with no rows.
        c.close();
    }




    /**
     * One row of the mini report. The list view shows customerNo, operator, amount, date, status,
     * txnId and responseText; channel is only used in the details dialog.
     */
    class Transaction {

        String amount, channel, date, operator, status, customerNo, responseText;
        int txnId;

        public void setAmount(String s) {
            amount = s;
        }

        public void setChannel(String s) {
            channel = s;
        }

        public void setDate(String s) {
            date = s;
        }

        public void setOperatorTxnId(String s) {
        }

        public void setOperator(String s) {
            operator = s;
        }

        public void setResponseText(String s2) {
            responseText = s2;
        }

        public void setSerialNo(int i) {
        }

        public void setStatus(String s) {
            status = s;


        }

        public void setCustomerNo(String s) {
            customerNo = s;
        }

        public void setTxnId(int i) {
            txnId = i;

        }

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

        public String getResponseText() {
            return responseText;

        }

        public String getStatus() {
            return status;
        }

        public String getCustomerNo() {
            return customerNo;
        }

        public int getTxnId() {
            return txnId;
        }

    }

    /**
     * Binds the transaction list to rows of R.layout.minitransaction. The list it holds is the
     * same one stored in transactions when loadMiniReport swaps them in.
     */
    public class TransactionAdapter extends BaseAdapter {
        ArrayList<Transaction> items;

        /**
         * The inflater is taken from the Context passed in, which loadMiniReport supplies as the
         * current activity.
         */
        public TransactionAdapter(Context c, ArrayList<Transaction> items2) {
            items = items2;
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a row only when no view is there to reuse. A reused view gets its holder back
         * from the tag, so findViewById runs once for each inflated row.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Transaction item = items.get(i);
            TransactionViewHolder holder;
            if (convertView == null) {

                holder = new TransactionViewHolder();
                convertView = inflater.inflate(R.layout.minitransaction, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                holder.operatorView = (TextView) convertView.findViewById(R.id.tvOperator);
                holder.costView = (TextView) convertView.findViewById(R.id.tvCost);
                holder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
                holder.statusView = (TextView) convertView.findViewById(R.id.tvStatus);
                holder.tidView = (TextView) convertView.findViewById(R.id.tvTid);
                holder.responseView = (TextView) convertView.findViewById(R.id.tvResp);

                convertView.setTag(holder);
            } else {

                holder = (TransactionViewHolder) convertView.getTag();
            }

            holder.nameView.setText(item.getCustomerNo());
            holder.operatorView.setText(item.getOperator());
            holder.costView.setText(item.getAmount());
            holder.dateView.setText(item.getDate());
            holder.statusView.setText(item.getStatus());
            holder.tidView.setText("" + item.getTxnId());
            holder.responseView.setText("" + item.getResponseText());

            // A status of "Success", in any case, is shown in the primary dark colour. Every other
            // status, "Processing" included, is shown in red.
            if (item.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.statusView.setTextColor(Color.RED);
            }


            return convertView;
        }
    }

    /**
     * Caches the seven TextViews of one row so that reused rows skip the lookups.
     */
    class TransactionViewHolder {

        TextView nameView, operatorView, costView, dateView, statusView, tidView, responseView;
    }

    /**
     * Everything else in the class depends on what is set here. session is created before the two
     * starting requests run, because every request reads the server URL and tokens from it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_utility_payment, parent, false);
        rechargeSpinner = (Spinner) rootLayout.findViewById(R.id.spRecharge);
        session = new PreferenceStore(getActivity().getApplication());
        transactionList = (ListView) rootLayout.findViewById(R.id.listTrans);

        amountField = (EditText) rootLayout.findViewById(R.id.etAmount);
        customerNumberField = (EditText) rootLayout.findViewById(R.id.etVcNumber);
        endUserNumberField = (EditText) rootLayout.findViewById(R.id.etEndUserNumber);
        rechargeButton = (Button) rootLayout.findViewById(R.id.btnRecharge);

        contactButton = (ImageView) rootLayout.findViewById(R.id.ivContact);
        contactIdButton = (ImageView) rootLayout.findViewById(R.id.ivContactID);
        offerButton = (ImageView) rootLayout.findViewById(R.id.btnOffer);

        // Pressing Done on the keyboard while in the amount field runs the same path as tapping
        // the recharge button. Returning false leaves the action's default handling in place.
        amountField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    rechargeButton.callOnClick();
                }
                return false;
            }
        });

        // Looks up offers for the selected service and customer number, but only if the number's
        // length without leading zeros is within the service's limits.
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isCustomerNumberValid() && rechargeSpinner.getSelectedItemPosition() >= 0) {
                    int customerError = 1;
                    String tempCustomerNo = customerNumberField.getText().toString().trim();
                    String tmpRechargeSpinner =rechargeSpinner.getSelectedItem().toString();
                    int serviceIndex = rechargeSpinner.getSelectedItemPosition();
                    RechargeService service1 = services.get(serviceIndex);
                    String serviceKeyword = "";
                    if (service1.getDescription().equals(tmpRechargeSpinner)) {
                        serviceKeyword = service1.getKeyword().trim();
                        customerError = 1;
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }

                    // Example: with limits 6 to 10, "0012345" becomes "12345", whose 5 digits are
                    // below 6. The error is set on the field and shown as a Toast, and
                    // customerError becomes 0, so no request is made.
                    if (service1.getMinLength() > tempCustomerNo.replaceFirst("^0+", "").length() ||
                            service1.getMaxLength() < tempCustomerNo.replaceFirst("^0+", "").length()) {
                        customerNumberField.setError("Check Customer No Min" + service1.getMinLength() + " Digit and Maximum " + service1.getMaxLength() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + service1.getMinLength() + " Digit and Maximum " + service1.getMaxLength() + " Digit", Toast.LENGTH_LONG).show();

                        customerError = 0;
                    }
                    if (customerError != 0) {
                        // The number is sent without its leading zeros, the same form the length
                        // check used.
                        fetchRechargeOffers(serviceKeyword, tempCustomerNo.replaceFirst("^0+", ""));
                    }

                }
            }
        });

        // Checks the entry step by step, each failed step setting prevalidator to false, and shows
        // the confirmation dialog only if every check passed.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isRechargeFormValid() && rechargeSpinner.getSelectedItemPosition() >= 0) {
                    // Resetting here gives the report triggered by this recharge a fresh budget of
                    // ten polls.
                    retryCount = 0;
                    boolean prevalidator = true;

                    String tempCustomerNo = customerNumberField.getText().toString().trim();
                    String tempAmount = amountField.getText().toString().trim();
                    // The amount is parsed as a double, so "199.50" is compared with the limits as
                    // 199.5.
                    Double amountValue = Double.parseDouble(tempAmount);
                    String tmpRechargeSpinner = rechargeSpinner.getSelectedItem().toString();
                    int serviceIndex = rechargeSpinner.getSelectedItemPosition();
                    RechargeService service1 = services.get(serviceIndex);
                    int serviceState = service1.getStatus();
                    String serviceDesc = service1.getDescription();
                    // A service whose status is not 1 stops here with a Toast, before any other
                    // check runs.
                    if (serviceState != 1) {
                        Toast.makeText(getActivity(), "Temporary Operator Problem In \r\n" + serviceDesc + " Please try after sometime", Toast.LENGTH_LONG).show();
                    } else {

                        String serviceKeyword = "";
                        if (service1.getDescription().equals(tmpRechargeSpinner)) {
                            serviceKeyword = service1.getKeyword().trim();
                            prevalidator = true;
                        } else {
                            Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                            prevalidator = false;
                        }

                        // Example: with limits 10 to 5000, an amount of 5 fails and so does 6000.
                        // The error is set on the amount field and shown as a Toast.
                        if (service1.getMinAmount() > amountValue || service1.getMaxAmount() < amountValue) {
                            amountField.setError("Error minimum Amount " + service1.getMinAmount() + " and Maximum Amount " + service1.getMaxAmount());
                            Toast.makeText(getActivity(), "Error minimum Amount " + service1.getMinAmount() + " and Maximum Amount " + service1.getMaxAmount(), Toast.LENGTH_LONG).show();
                            prevalidator = false;
                        }
                        if (service1.getMinLength() > tempCustomerNo.replaceFirst("^0+", "").length() ||
                                service1.getMaxLength() < tempCustomerNo.replaceFirst("^0+", "").length()) {
                            customerNumberField.setError("Check Customer No Min" + service1.getMinLength() + " Digit and Maximum " + service1.getMaxLength() + " Digit");
                            Toast.makeText(getActivity(), "Check Customer No Min" + service1.getMinLength() + " Digit and Maximum " + service1.getMaxLength() + " Digit", Toast.LENGTH_LONG).show();

                            prevalidator = false;
                        }


                        //Balance check
                        Double balance = Double.parseDouble(session.getBalance());

                        // Wallet 1 swaps the main balance for the DMT balance and also requires
                        // the stored DmtAllow value not to be "FALSE". Any other wallet id keeps
                        // the main balance.
                        int serviceWallet = service1.getWalletId();
                        if (serviceWallet == 1) {
                            balance = Double.parseDouble(session.getDmtBalance());
                            // Check for DMT flag
                            String dmtFlag = session.getValue("DmtAllow");
                            if (dmtFlag.equals("FALSE")) {
                                Toast.makeText(getActivity(), "This service is not Active on your Account", Toast.LENGTH_LONG).show();
                                prevalidator = false;
                            }

                        }

                        // Example: with a balance of 100 and an amount of 150, the recharge is
                        // blocked and the amount field shows the error.
                        if (balance < amountValue) {
                            prevalidator = false;
                            amountField.setError("insufficient funds to Recharge " + amountField.getText());
                        }


                        if (prevalidator) {
                            final String operator = tmpRechargeSpinner;
                            final String finalServiceKeyword = serviceKeyword;
                            final String customerNo = tempCustomerNo;
                            final String amount = tempAmount;


                            // Shows the spinner text, the customer number, the amount and the
                            // alternate number, so the user can check them before confirming.
                            String message = "Operator : " + operator + "\nCustID : " + customerNo +
                                    "\r\nAmount : " + amount + "\r\nAlternate No. : " + endUserNumberField.getText();

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                            builder.setTitle("Make Decision");
                            builder.setMessage(message);

                            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the keyword that belongs to the selected service, not
                                    // the spinner text shown in the dialog.
                                    submitDthRecharge(finalServiceKeyword, customerNo, amount);


                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining makes no payment; it only refreshes the
                                    // transaction list.
                                    loadMiniReport();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();

                        }
                    }
                }
            }
        });

        // Shows the full details of the tapped row, with a Share button that sends them as plain
        // text.
        transactionList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                Transaction current = transactions.get(position);
                // Only an exact "Processing", in any case, triggers a refresh here. The dialog
                // still shows the data already on screen.
                if (current.getStatus().equalsIgnoreCase("Processing")) {
                    loadMiniReport();
                }

                // Both values are kept in the static fields so that the Share handler can read
                // them when it is pressed.
                selectedCustomerNo = current.getCustomerNo();
                transactionDetails = "Status : " + current.getStatus() + "\r\nTID : " + current.getTxnId() + "\r\nDate : " +
                        current.getDate() + "\r\nOperator :" + current.getOperator() + "\r\nCust No :" + current.getCustomerNo() + "\r\nAmount :" + current.getAmount() +
                        "\r\nChannel :"+current.getChannel()+"\r\n\r\nReply :" + current.getResponseText() + "\r\n";

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                builder.setTitle("Transaction Details");
                builder.setMessage("" + transactionDetails);

                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);

                        sendIntent.setType("text/plain");
                        // FLAG_ACTIVITY_NEW_DOCUMENT asks the system to open the share target as
                        // its own document task.
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + selectedCustomerNo);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, transactionDetails);

                        startActivity(Intent.createChooser(sendIntent, "Share link!"));

                    }
                });

                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                });


                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        // The two starting requests run from their own threads. Volley takes the queued request
        // and delivers each reply on the main thread, so the listeners may update views.
        Thread t1 = new Thread(new Runnable() {
            public void run() {

                fetchBalance();


            }
        });
        t1.start();

        Thread t2 = new Thread(new Runnable() {
            public void run() {

                loadMiniReport();
            }
        });
        t2.start();

        // Warns about a service whose status is not 1 as soon as it is picked.
        // services.get(position) depends on the spinner being backed by the descriptions list
        // built together with services.
        rechargeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RechargeService service = services.get(position);
                int status = service.status;
                String serviceName = service.description;

                // No alert is shown for position 0, which is the entry selected when the adapter
                // is first set.
                if (status != 1 && position != 0) {
                    DialogHelper.showAlert(getContext(), serviceName, "Temporary Operator Problem in " + serviceName + " Please try after sometime");

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This icon fills the end-user field (target 2). The target is set after the request, but
        // before any picker result can come back.
        contactButton.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactPicker();
                contactTarget = 2;
            }
        });


        // This icon fills the customer number field (target 1).
        contactIdButton.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactPicker();
                contactTarget = 1;
            }
        });


        return rootLayout;
    }

    /**
     * A poll still pending would run on a fragment that has left; onCreateView loads the report
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pollHandler.removeCallbacksAndMessages(null);
    }
}
