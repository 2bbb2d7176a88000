/*
 * Runs a mobile recharge screen: a BalanceEnquiry call fills the operator spinner and stores the
 * Dmt balance, and a MiniReport call lists recent transactions and stores the main balance. Plan
 * and offer lookups show the server's text in dialogs. The recharge button checks the form against
 * the selected Operator's limits and the stored balance, asks for confirmation, then posts
 * Recharge, whose reply reloads the report. That reload polls again every 15 seconds while the
 * newest row is in process, capped by the static pollCount. The operators list must stay
 * index-aligned with the spinner, and transactions with the list adapter, because taps read them
 * by position.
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
import android.os.Bundle;
import android.os.Handler;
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
import com.brinelio.InputValidator;
import com.brinelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFragment3 extends Fragment {
    Spinner operatorSpinner;
    EditText mobileInput, amountInput;
    Button rechargeButton;
    /**
     * Supplies the token, member ID, server URL and balances for every request; it is created in
     * onCreateView, so no request can be built before that runs.
     */
    com.brinelio.PreferenceStore session;
    LinearLayout rootView;
    /**
     * Spinner text, kept in the same order as operators; fetchBalance builds both lists in one
     * pass, so a spinner position is also an index into operators.
     */
    ArrayList<String> operatorNames = new ArrayList<>();
    /**
     * Parsed operators, read by spinner position in every button and selection handler. It is
     * empty until BalanceEnquiry answers; while the spinner has no items its selected position is
     * -1, which the buttons' position >= 0 tests reject.
     */
    ArrayList<Operator> operators = new ArrayList<>();
    ImageView contactButton, planButton, offerButton;
    ListView transactionList;
    /**
     * Rows behind transactionList; null until the first MiniReport reply that has a Table, and
     * replaced whole on each later reply.
     */
    ArrayList<Transaction> transactions;
    /**
     * Text of the last tapped transaction, static so the Share button of the details dialog can
     * read it later; it is shared by every instance of this fragment.
     */
    public static String transactionDetails = "";
    /**
     * Subscriber of the last tapped transaction, used as the subject when the details are shared.
     */
    public static String selectedSubscriber = "";
    /**
     * Shows the typed amount in words; cleared when the field is empty or the conversion fails.
     */
    TextView amountWords;
    /**
     * Counts MiniReport requests since a recharge click last set it to 0; a reply schedules
     * another poll only while it is below 3. Being static, it carries over between fragment
     * instances, including the count from the initial load.
     */
    public static int pollCount = 0;
    /**
     * Posts the delayed MiniReport polls; onDestroyView drops the pending one.
     */
    Handler pollHandler = new Handler();

    /**
     * Posts the operator keyword to OperatorPlan and, for each element of the JSON array reply,
     * shows its OutputData in a dialog titled with the keyword when Status is True, or in an
     * Unavailable alert otherwise. A reply that is not such an array is only logged.
     */
    private void fetchPlan(final String keyword) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Plan... ");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setIcon(R.drawable.notification);
        // Cancelling the dialog does not cancel the request, so a late response is still shown
        // while the screen is there.
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Plan, offer and recharge calls go to ApiUrls.aboutApiUrl, while the balance and report
        // calls use the server URL stored in the session.
        StringRequest getRequest = new StringRequest(Request.Method.POST, ApiUrls.aboutApiUrl + "OperatorPlan",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before anything else so the progress dialog closes even when
                        // the fragment has already left.
                        progressDialog.dismiss();
                        if (getActivity() == null) return; // the screen was left before the reply came
                        Log.d("dev recharge", "" + response);

                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jo = jsonArray.getJSONObject(i);
                                // The match ignores case, so True, TRUE and true all count as
                                // success. A missing Status or OutputData key throws
                                // JSONException, which ends the loop; dialogs for elements already
                                // handled stay on screen.
                                if (jo.getString("Status").equalsIgnoreCase("True")) {
                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                                    com.brinelio.DialogHelper.showMessage(getActivity(), keyword + "-Plan", "" + jo.getString("OutputData"));
                                } else {
                                    Toast.makeText(getActivity(), "Unavailable", Toast.LENGTH_LONG).show();
                                    com.brinelio.DialogHelper.showAlert(getActivity(), "Unavailable", "" + jo.getString("OutputData"));
                                }
                            }

                        } catch (JSONException e1) {
                            Log.d("dev err", "" + e1.getMessage());
                            progressDialog.dismiss();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> getInfo = new HashMap<String, String>();
                getInfo.put("uniqueToken", session.getUniqueToken());
                getInfo.put("MemberID", session.getMemberId());
                getInfo.put("Keyword", keyword);
                return getInfo;
            }
        };
        // 50-second timeout and zero retries: a request that times out goes straight to the error
        // listener and is not sent again.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is made from the activity on every call, so this needs an attached
        // activity; the buttons that call it only exist while the view does.
        Volley.newRequestQueue(getActivity()).add(getRequest);

    }

    /**
     * Same flow as fetchPlan against RechargeOffer, with the customer number added to the form.
     * The success dialog title carries both keyword and number, and a network error toasts the
     * VolleyError text instead of a fixed message.
     */
    private void fetchOffers(final String keyword, final String mobile) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Offers.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest getRequest = new StringRequest(Request.Method.POST, ApiUrls.aboutApiUrl + "RechargeOffer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        if (getActivity() == null) return; // the screen was left before the reply came
                        Log.d("dev recharge", "" + response);

                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jo = jsonArray.getJSONObject(i);
                                if (jo.getString("Status").equalsIgnoreCase("True")) {
                                    // Success shows only the dialog, without the toast that
                                    // fetchPlan adds.
                                    com.brinelio.DialogHelper.showMessage(getActivity(), "Offers:-" + keyword + ":-" + mobile, "" + jo.getString("OutputData"));
                                } else {
                                    Toast.makeText(getActivity(), "Unavailable", Toast.LENGTH_LONG).show();
                                    com.brinelio.DialogHelper.showAlert(getActivity(), "Unavailable", "" + jo.getString("OutputData"));
                                }
                            }

                        } catch (JSONException e1) {
                            Log.d("dev err", "" + e1.getMessage());
                            progressDialog.dismiss();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> getInfo = new HashMap<>();
                getInfo.put("uniqueToken", session.getUniqueToken());
                getInfo.put("MemberID", session.getMemberId());
                getInfo.put("Keyword", keyword);
                getInfo.put("CustomerMobile", mobile);

                return getInfo;
            }
        };
        // 60-second timeout and no retries.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(getRequest);

    }

    /**
     * Submits a recharge with the operator keyword, customer number and amount, then for each
     * reply element either offers another recharge on True or shows the server's failure text. It
     * sends whatever it is given; the recharge button does the validation and asks for
     * confirmation before calling it.
     */
    private void doRecharge(final String keyword, final String mobile, final String amount) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest getRequest = new StringRequest(Request.Method.POST, ApiUrls.aboutApiUrl + "Recharge",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        if (getActivity() == null) return; // the screen was left before the reply came
                        Log.d("dev recharge", "" + response);

                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jo = jsonArray.getJSONObject(i);
                                // On True a dialog asks about another recharge: Yes keeps the
                                // number, clears the amount and reloads the report; No clears both
                                // fields so the form starts empty.
                                if (jo.getString("Status").equalsIgnoreCase("True")) {

                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                                    alertDialog.setTitle("Another Recharge");
                                    alertDialog.setMessage("" + jo.getString("OutputData"));
                                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            amountInput.setText("");
                                            // This reload raises pollCount as well, so it uses one
                                            // of the polls allowed since the recharge click; after
                                            // it only one delayed poll can follow.
                                            loadTransactions();
                                        }
                                    });
                                    // No button
                                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mobileInput.setText("");
                                            amountInput.setText("");
                                        }
                                    });
                                    alertDialog.create().show();

                                } else {
                                    // Any Status other than True is reported with the server's
                                    // OutputData as the message.
                                    com.brinelio.DialogHelper.showAlert(getActivity(), "Fail", "" + jo.getString("OutputData"));
                                }
                            }

                        } catch (JSONException e1) {
                            Log.d("dev err", "" + e1.getMessage());
                            progressDialog.dismiss();
                        }
                        // Runs after every response that comes while the screen is there, whether
                        // the status was True, False or unparseable, so the mini report shows the
                        // new transaction. The error listener does not refresh the list.
                        loadTransactions();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields; uniqueToken and MemberID are read from the session each
                // time the request body is built.
                Map<String, String> getInfo = new HashMap<String, String>();
                getInfo.put("uniqueToken", session.getUniqueToken());
                getInfo.put("MemberID", session.getMemberId());
                getInfo.put("Keyword", keyword);
                getInfo.put("CustomerMobile", mobile);

                getInfo.put("Amount", amount);
                String pass = keyword + "+" + mobile + "+" + amount;
                return getInfo;
            }
        };
        // 30-second timeout and zero retries, so a timed-out recharge request is not sent a second
        // time; the error listener only toasts and does not reload the report.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(getRequest);
    }

    /**
     * Posts device and member details to BalanceEnquiry on the session's server URL. From the
     * Table array it keeps rows whose keyword_type is 1 as operators and rebuilds the spinner;
     * from Table1 it stores the Dmt balance in the session. On a network error nothing changes and
     * the spinner keeps whatever adapter it had.
     */
    private void fetchBalance() {
        StringRequest getRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "BalanceEnquiry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("dev", "serverreqURL:" + ApiUrls.aboutApiUrl);
                        Log.d("dev", response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            // Fresh lists are built and the adapter is set only after the loop, so
                            // every spinner position matches the same index in operators.
                            if (jo.has("Table") && getActivity() != null) { // the spinner only while the screen is there
                                operators = new ArrayList<>();
                                operatorNames = new ArrayList<>();

                                JSONArray jsonArray = jo.getJSONArray("Table");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    // Only type 1 rows become operators: rows of types 1, 2, 1
                                    // give a two-entry spinner whose positions 0 and 1 map to the
                                    // first and third rows.
                                    if (item.getInt("keyword_type") == 1) {

                                        Operator operator = new Operator();
                                        operator.setKeyword(item.getString("keyword"));
                                        operator.setDescription(item.getString("description"));
                                        // id_len and id_len2 become the inclusive minimum and
                                        // maximum customer-number lengths, and min_amt and max_amt
                                        // the inclusive amount range checked by the offer and
                                        // recharge buttons.
                                        operator.setMinLength(item.getInt("id_len"));
                                        operator.setMaxLength(item.getInt("id_len2"));
                                        operator.setMinAmount(item.getInt("min_amt"));
                                        operator.setMaxAmount(item.getInt("max_amt"));
                                        operator.setKeywordGroup(item.getInt("keyword_group"));
                                        operator.setKeywordType(item.getInt("keyword_type"));
                                        operator.setStatus(item.getInt("status"));
                                        operator.setWalletId(item.getInt("wallet_id"));
                                        operators.add(operator);
                                        operatorNames.add(item.getString("description"));
                                    }
                                }
                                // Each spinner item uses the tv layout; a new adapter puts the
                                // selection on its first item, which the item listener skips for
                                // the problem alert.
                                operatorSpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.tv, operatorNames));
                            }

                            // Table1 is read even after the screen has gone; with several rows,
                            // the last row's Dmt_Balance is the value left in the session.
                            if (jo.has("Table1")) {
                                JSONArray jsonArray1 = jo.getJSONArray("Table1");
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject item = jsonArray1.getJSONObject(i);
                                    String mainBalance = "" + item.getString("balance");
                                    String dmtBalance = "" + item.getString("Dmt_Balance");
                                    session.setDmtBalance(dmtBalance);

                                }
                            }
                        } catch (JSONException e1) {
                            Log.d("dev err", "" + e1.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> getInfo = new HashMap<String, String>();
                getInfo.put("imei", session.getImei());
                getInfo.put("uniqueToken", session.getUniqueToken());
                getInfo.put("MemberID", session.getMemberId());
                getInfo.put("type", session.getType());

                return getInfo;
            }
        };
        // 30-second timeout and no retries.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                2500.0f));
        // Called from the background thread started in onCreateView; adding to a Volley queue
        // works off the main thread, and Volley still delivers both listeners on the main thread.
        Volley.newRequestQueue(getActivity()).add(getRequest);
    }

    /**
     * Fetches the mini report, redraws the list, stores the main balance from Table1, and
     * schedules itself again 15 seconds later while the newest row's status contains Process and
     * pollCount is below 3. The counter rises when the request is made, and the test reads its
     * value when the reply arrives.
     */
    private void loadTransactions() {
        pollCount++;
        StringRequest getRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "MiniReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("dev trans", response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            if (jo.has("Table") && getActivity() != null) { // the list and its poll only while the screen is there
                                // Filled apart and swapped in with its adapter, so a tap always
                                // reads the rows on screen.
                                ArrayList<Transaction> rows = new ArrayList<>();
                                JSONArray jsonArray = jo.getJSONArray("Table");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);

                                    Transaction transaction = new Transaction();
                                    transaction.setDate(item.getString("Date"));
                                    transaction.setOperator(item.getString("Operator"));
                                    transaction.setSubscriber(item.getString("Subscriber"));

                                    transaction.setOpTid(item.getString("op_tid"));
                                    transaction.setStatus(item.getString("Status"));
                                    // A missing field throws JSONException, which abandons the
                                    // whole reply before the list is swapped: the screen keeps its
                                    // previous rows and Table1 is not read.
                                    transaction.setResponse(item.getString("resp_msg"));
                                    transaction.setChannel(item.getString("Channel"));
                                    transaction.setSn(item.getInt("SN"));
                                    transaction.setTid(item.getInt("TID"));
                                    transaction.setAmount(item.getString("recharge_amount"));

                                    rows.add(transaction);
                                }

                                transactions = rows;
                                TransactionAdapter transactionAdapter = new TransactionAdapter(getActivity(), transactions);
                                transactionList.setAdapter(transactionAdapter);

                                // Row 0 is read as the newest transaction. An empty Table (no
                                // transactions yet) has none, and Table1 below is still read.
                                JSONObject latest = jsonArray.length() > 0 ? jsonArray.getJSONObject(0) : new JSONObject();

                                // poll again while the latest transaction is still in process
                                if (latest.optString("Status").contains("Process") && pollCount < 3) {
                                    Log.d("dev trans status ", latest.getString("Status"));

                                    // Posted on pollHandler so onDestroyView can drop it; a poll
                                    // whose request has already been sent still gets its reply
                                    // handled, and that reply is checked against getActivity().
                                    pollHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadTransactions();
                                        }
                                    }, 15000L);
                                }
                            }
                            // Each row's balance overwrites the session balance; the recharge
                            // button parses this value back through getBalance.
                            if (jo.has("Table1")) {
                                JSONArray jsonArray1 = jo.getJSONArray("Table1");
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject item = jsonArray1.getJSONObject(i);
                                    String mainBalance = "" + item.getString("balance");
                                    session.setBalance(mainBalance);

                                }
                            }

                        } catch (JSONException e1) {
                            Log.d("dev err", "" + e1.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> getInfo = new HashMap<String, String>();

                getInfo.put("uniqueToken", session.getUniqueToken());
                getInfo.put("MemberID", session.getMemberId());
                getInfo.put("WalletID", "0");

                return getInfo;
            }
        };
        // No retry policy is set here, so Volley's default applies, unlike the other requests in
        // this screen.
        Volley.newRequestQueue(getContext()).add(getRequest);
    }

    /**
     * Delegates to InputValidator for the amount field; the recharge button needs this to pass
     * before it parses the amount.
     */
    private boolean isAmountValid() {
        return InputValidator.validateRequired(amountInput);
    }

    /**
     * Used only by the offer button; the recharge path checks the number's length against the
     * operator's limits instead.
     */
    private boolean isMobileValid() {
        return InputValidator.validateRequired(mobileInput);
    }

    /**
     * Request code 1 is the contacts permission asked for in requestContactPermission. When the
     * first result is granted it opens the phone-number picker with request code 2, whose result
     * comes to onActivityResult; an empty results array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(pickContact, 2);
            } else {
                Toast.makeText(getActivity(), "You have to allow permission.", Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * From API level M every branch asks for READ_CONTACTS, even when it is already held; the
     * system then reports it granted without a prompt and onRequestPermissionsResult opens the
     * picker. Below M the permission comes with installation, so the picker opens at once.
     */
    public void requestContactPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
            }

        } else {
            Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(pickContact, 2);
        }
    }

    /**
     * Handles the picker's result without checking request or result code; any non-null data is
     * treated as a picked phone row. The last path segment of the returned URI is looked up as the
     * _id in the phone table, and the first matching row fills the mobile field.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id=?", new String[]{uri.getLastPathSegment()}, null);
            if (cursor.getCount() >= 1) {
                if (cursor.moveToFirst()) {
                    String contactNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    try {
                        // keep only the last ten digits of the number
                        String number = contactNo.trim().replaceAll(" ", "").replaceAll("-", "");
                        // Only spaces and dashes are removed, so other characters stay and count
                        // toward the ten: "0 12345-67890" becomes "01234567890", eleven
                        // characters, and substring(1) leaves "1234567890". A shorter string makes
                        // substring throw StringIndexOutOfBoundsException, which the catch below
                        // absorbs.
                        String validNumber = number.substring(number.length() - 10);
                        Log.d("dev", name + " " + validNumber);
                        mobileInput.setText("" + validNumber);
                    } catch (Exception e) {
                        // numbers shorter than ten digits are ignored
                    }

                }
            }
            cursor.close();
        }
    }

    /**
     * Inflates the form, creates the session and wires the listeners, then starts the balance and
     * report requests; their replies fill the spinner and list later, so the view is returned with
     * both still empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.rechargemobile, container, false);
        // Must exist before the two threads below start, because their requests read the token,
        // member ID and server URL from it.
        session = new com.brinelio.PreferenceStore(getActivity());
        operatorSpinner = rootView.findViewById(R.id.spRecharge);
        mobileInput = rootView.findViewById(R.id.etMobile);
        amountInput = rootView.findViewById(R.id.etAmount);
        rechargeButton = rootView.findViewById(R.id.btnRecharge);
        contactButton = rootView.findViewById(R.id.ivContact);
        offerButton = rootView.findViewById(R.id.btnOffer);
        planButton = rootView.findViewById(R.id.btnPlan);

        transactionList = rootView.findViewById(R.id.listTrans);
        amountWords = rootView.findViewById(R.id.tvWord);

        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the fragment's transactions list, the same list the current
                // adapter draws, so the details match the tapped row.
                Transaction transaction = transactions.get(position);
                selectedSubscriber = transaction.getSubscriber();
                // Built into the static field so the Share button, run later from the dialog,
                // sends exactly the text the dialog shows.
                transactionDetails = "" +
                        "Status :" + transaction.getStatus() + "\r\n" +
                        "TID : " + transaction.getTid() + "\r\n" +
                        "Date : " + transaction.getDate() + "\r\n" +
                        "Operator :" + transaction.getOperator() + "\r\n" +
                        "Cust No :" + transaction.getSubscriber() + "\r\n" +

                        "Amount :" + transaction.getAmount() + "\r\n" +
                        "Channel :" + transaction.getChannel() + "\r\n\r\n" +

                        "Reply :" + transaction.getResponse() + "\r\n";

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                alertDialog.setTitle("Transaction Details");
                alertDialog.setMessage("" + transactionDetails);
                alertDialog.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        // Add data to the intent, the receiving app will decide
                        // what to do with it.
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + selectedSubscriber);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, transactionDetails);

                        // The chooser lets the user pick which app receives the details as plain
                        // text.
                        startActivity(Intent.createChooser(sendIntent, "Share link!"));
                    }
                });
                alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.create().show();

            }
        });

        // Done on the keyboard acts like tapping Recharge; returning false leaves the event
        // unconsumed, so the default Done handling still runs.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    rechargeButton.callOnClick();
                }
                return false;
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s; both hold the new text at this point. Non-empty
                // text is shown through AmountWords.toWords, and any exception from that call
                // falls through to clear the label.
                String amount = amountInput.getText().toString();
                if (!s.equals("") && s.length() >= 1) {
                    try {
                        amountWords.setText(com.brinelio.AmountWords.toWords(amount));
                        amountWords.setTextColor(Color.parseColor("#0D29FB"));
                        return;
                    } catch (Exception e) {
                        // falls through and clears the text
                    }
                }
                amountWords.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Needs a selected operator and a match between the spinner's text and the Operator at
        // that index, then asks for the plan by keyword alone.
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int operatorIndex = operatorSpinner.getSelectedItemPosition();
                if (operatorIndex >= 0) {
                    String mobile = mobileInput.getText().toString().trim();
                    String selectedOperator = operatorSpinner.getSelectedItem().toString();
                    Operator operator = operators.get(operatorIndex);
                    // Matching descriptions confirm that the spinner and the operators list are
                    // aligned; a mismatch only shows a toast.
                    if (operator.getDescription().equals(selectedOperator)) {
                        String keyword = operator.getKeyword().trim();
                        fetchPlan(keyword);

                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Requires InputValidator's check on the number and a selected operator, then checks the
        // number's length against the operator's limits before asking for offers.
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMobileValid() && operatorSpinner.getSelectedItemPosition() >= 0) {
                    String mobile = mobileInput.getText().toString().trim();
                    String keyword = "";
                    int operatorIndex = operatorSpinner.getSelectedItemPosition();
                    String selectedOperator = operatorSpinner.getSelectedItem().toString();
                    Operator operator = operators.get(operatorIndex);
                    boolean isValid = true;
                    if (operator.getDescription().equals(selectedOperator)) {
                        keyword = operator.getKeyword().trim();
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }

                    // Limits are inclusive: with minimum and maximum both 10, a ten-digit number
                    // passes and a nine-digit one gets an error on the field and a toast.
                    if (operator.getMinLength() > mobile.length() || operator.getMaxLength() < mobile.length()) {
                        mobileInput.setError("Check Customer No Min" + operator.getMinLength() + " Digit and Maximum " + operator.getMaxLength() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + operator.getMinLength() + " Digit and Maximum " + operator.getMaxLength() + " Digit", Toast.LENGTH_LONG).show();
                        isValid = false;
                    }
                    if (isValid) {
                        fetchOffers(keyword, mobile);
                    }
                }
            }
        });

        // Checks run in this order: operator status, which ends the handler at once, then keyword
        // match, amount range, number length, wallet permission and balance. Each later check only
        // sets isValid to false, so several errors can show together; only a form passing all of
        // them reaches the confirmation dialog.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAmountValid() && operatorSpinner.getSelectedItemPosition() >= 0) {
                    // Resetting the shared counter gives this recharge's report reloads a fresh
                    // allowance of polls.
                    pollCount = 0;
                    boolean isValid = true;
                    String mobile = mobileInput.getText().toString().trim();
                    String amount = amountInput.getText().toString().trim();
                    // Parsed before the other checks; text that is not a number throws
                    // NumberFormatException here.
                    double amt = Double.parseDouble(amount);

                    int operatorIndex = operatorSpinner.getSelectedItemPosition();
                    String selectedOperator = operatorSpinner.getSelectedItem().toString();
                    Operator operator = operators.get(operatorIndex);

                    // Any status other than 1 stops the recharge before the remaining checks run.
                    int status = operator.getStatus();
                    String operatorName = operator.getDescription();
                    if (status != 1) {
                        Toast.makeText(getActivity(), "Temporary Operator Problem In \r\n" + operatorName + " Please try after sometime.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String keyword = "";
                    if (operator.getDescription().equals(selectedOperator)) {
                        keyword = operator.getKeyword().trim();
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                        isValid = false;
                    }
                    // Bounds are inclusive: with minimum 10 and maximum 500, amounts 10 and 500
                    // pass while 9.5 and 501 fail.
                    if (operator.getMinAmount() > amt || operator.getMaxAmount() < amt) {
                        amountInput.setError("Error minimum Amount " + operator.getMinAmount() + " and Maximum Amount " + operator.getMaxAmount());
                        Toast.makeText(getActivity(), "Error minimum Amount " + operator.getMinAmount() + " and Maximum Amount " + operator.getMaxAmount(), Toast.LENGTH_LONG).show();
                        isValid = false;
                    }
                    if (operator.getMinLength() > mobile.length() || operator.getMaxLength() < mobile.length()) {
                        mobileInput.setError("Check Customer No Min" + operator.getMinLength() + " Digit and Maximum " + operator.getMaxLength() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + operator.getMinLength() + " Digit and Maximum " + operator.getMaxLength() + " Digit", Toast.LENGTH_LONG).show();
                        isValid = false;
                    }
                    // Copied into a final local so the confirmation listener can capture it.
                    final String OperatorKeyword = keyword;

                    // The balances are strings last stored by the report and balance replies, and
                    // parseDouble needs them to hold numbers.
                    double balance = Double.parseDouble(session.getBalance());

                    // Wallet 1 operators are checked against the Dmt balance instead, and refused
                    // when the session value DmtAllow is exactly FALSE; the comparison is
                    // case-sensitive.
                    if (operator.getWalletId() == 1) // dmt
                    {
                        balance = Double.parseDouble(session.getDmtBalance());
                        if (session.getValue("DmtAllow").equals("FALSE")) {
                            Toast.makeText(getActivity(), "This service is not Active on your Account", Toast.LENGTH_LONG).show();
                            isValid = false;
                        }
                    }

                    // A balance of 150.0 against an amount of 200 marks the amount field; an equal
                    // balance and amount pass.
                    if (balance < amt) {
                        amountInput.setError("insufficient funds to Recharge " + amountInput.getText());
                        isValid = false;
                    }

                    if (isValid) {
                        String body = "Operator : " + selectedOperator + "\n" +
                                "Mobile : " + mobile + "\n" +
                                "Amount : " + amount;

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                        alertDialog.setTitle("Make Decision");
                        alertDialog.setMessage("" + body);

                        alertDialog.setPositiveButton("Confirm",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // mobile and amount were captured at the click, so edits
                                        // made while the dialog is open are not sent.
                                        doRecharge(OperatorKeyword, mobile, amount);
                                    }
                                });

                        alertDialog.setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        // Showing Alert Dialog
                        alertDialog.create().show();
                    }
                }
            }
        });

        // Both threads only enqueue Volley requests and end; the replies arrive later on the main
        // thread, in either order.
        Thread balanceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchBalance();
            }
        });
        balanceThread.start();

        Thread reportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadTransactions();
            }
        });
        reportThread.start();


        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes operators, which matches the spinner once fetchBalance has
                // filled both. Position 0 never shows the problem alert even when its status is
                // not 1; the recharge button still refuses it.
                Operator operator = operators.get(position);
                int status = operator.status;
                String operatorName = operator.description;

                if (status != 1 && position != 0) {
                    com.brinelio.DialogHelper.showAlert(getContext(), operatorName, "Temporary Operator Problem in " + operatorName + " Please try after sometime");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                mobileInput.setFocusableInTouchMode(true);
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the permission request; the picked number arrives through
                // onRequestPermissionsResult and then onActivityResult.
                requestContactPermission();
            }
        });
        return rootView;
    }

    /**
     * A poll still pending would run on a fragment that has left; onCreateView loads the list
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending Runnable and message on this handler, which here
        // means any scheduled report poll.
        pollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Draws Transaction rows with the minitransaction layout. It keeps the list it is given, which
     * loadTransactions also stores in the fragment's transactions field, so a tapped position and
     * the drawn row refer to the same entry.
     */
    public class TransactionAdapter extends BaseAdapter {
        ArrayList<Transaction> transactions;
        private LayoutInflater inflater;

        public TransactionAdapter(Context context, ArrayList<Transaction> objects) {
            transactions = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Transaction; the fragment's click listener
            // reads transactions directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When convertView is given, its ViewHolder is reused, so every text and colour is set
            // again below; otherwise a recycled row would keep values from its previous
            // transaction.
            ViewHolder holder;
            View holderView;
            Transaction transaction = transactions.get(position);
            if (convertView == null) {
                holderView = inflater.inflate(R.layout.minitransaction, null);
                holder = new ViewHolder();
                holder.name = holderView.findViewById(R.id.tvName);
                holder.operator = holderView.findViewById(R.id.tvOperator);
                holder.cost = holderView.findViewById(R.id.tvCost);
                holder.date = holderView.findViewById(R.id.tvDate);
                holder.status = holderView.findViewById(R.id.tvStatus);
                holder.tid = holderView.findViewById(R.id.tvTid);
                holder.response = holderView.findViewById(R.id.tvResp);

                holderView.setTag(holder);
            } else {
                holderView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }


            holder.name.setText(transaction.getSubscriber());
            holder.operator.setText(transaction.getOperator());
            holder.cost.setText(transaction.getAmount());
            holder.date.setText(transaction.getDate());
            holder.status.setText(transaction.getStatus());
            holder.tid.setText("" + transaction.getTid());
            holder.response.setText("" + transaction.getResponse());


            if (transaction.getStatus().equalsIgnoreCase("Success")) {
                holder.status.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holderView.setBackgroundColor(getResources().getColor(R.color.trans));
            }
            if (!transaction.getStatus().equalsIgnoreCase("Success")) {
                holderView.setBackgroundColor(getResources().getColor(R.color.rose));
                holder.status.setTextColor(Color.RED);
            } else {
                holderView.setBackgroundColor(getResources().getColor(R.color.trans));
            }

            int color;

            // Tested after the Success test, so a status containing Process gets colorPrimaryDark
            // text although it is not Success; the background set after this test is the one the
            // row keeps.
            if (transaction.getStatus().contains("Process")) {
                holder.status.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                color = getResources().getColor(R.color.yellow);
            } else {
                color = getResources().getColor(R.color.trans);
            }

            holderView.setBackgroundColor(color);

            return holderView;
        }
    }

    /**
     * Caches a row's text views on the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        TextView name, operator, cost, date, status, tid, response;
    }

    /**
     * One rechargeable operator from BalanceEnquiry's Table. The length and amount limits are
     * inclusive; status 1 is the only value that lets a recharge proceed, and wallet ID 1 switches
     * the balance check to the Dmt balance. The spinner listener reads status and description
     * straight from the fields.
     */
    class Operator {
        String description;
        String keyword;
        int minLength;
        int maxLength;
        int minAmount;
        int maxAmount;
        int status;
        int walletId;

        public String getDescription() {
            return description;
        }

        public String getKeyword() {
            return keyword;
        }

        public int getMinLength() {
            return minLength;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public int getMaxAmount() {
            return maxAmount;
        }

        public int getMinAmount() {
            return minAmount;
        }

        public int getStatus() {
            return status;
        }

        public int getWalletId() {
            return walletId;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setKeywordGroup(int keywordGroup) {

        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setMinLength(int idLength) {
            minLength = idLength;
        }

        public void setMaxLength(int idLength) {
            maxLength = idLength;
        }

        public void setMaxAmount(int maxAmount) {
            this.maxAmount = maxAmount;
        }

        public void setMinAmount(int minAmount) {
            this.minAmount = minAmount;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setKeywordType(int keywordType) {

        }

        public void setWalletId(int walletId) {
            this.walletId = walletId;
        }
    }

    /**
     * One row of the MiniReport Table, shown by TransactionAdapter and in the details dialog; its
     * status text decides the row colours and whether the report is polled again.
     */
    class Transaction {
        String date;
        String operator;
        String subscriber;
        int tid;
        String status;
        String response;
        String channel;
        String amount;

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

        public String getResponse() {
            return response;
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

        public void setResponse(String response) {
            this.response = response;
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
}
