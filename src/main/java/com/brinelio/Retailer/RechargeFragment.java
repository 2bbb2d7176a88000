/*
 * Runs a retailer's DTH recharge screen: it loads the operator list and balances, checks a
 * customer ID and amount against the chosen operator's limits and the wallet balance, and posts
 * the recharge after a confirm dialog. Every server call is a Volley POST to
 * account.getServerUrl() plus an endpoint name, carrying the unique token and member ID from
 * PreferenceStore, and each reply is JSON handled on the main thread. After a recharge reply,
 * loadMiniReport rebuilds the transaction list and reloads it every 15 seconds, up to three times,
 * while the newest row still reads as in process. The spinner position is shared state: operators
 * and operatorNames are filled together, so one index picks the same entry in both. Side buttons
 * fetch plans, offers or a heavy refresh, and the contact button fills the end-user number from a
 * picked phone contact.
 */
package com.brinelio.Retailer;

import android.Manifest;
import android.app.Activity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brinelio.ApiUrls;
import com.brinelio.DialogHelper;
import com.brinelio.InputValidator;
import com.brinelio.PreferenceStore;
import com.brinelio.R;

/**
 * Holds the views, the operator list and the transaction rows of one screen. onCreateView must run
 * first, since every handler and request reads account and the view fields that it sets.
 */
public class RechargeFragment extends Fragment {
    String aboutUrl = ApiUrls.aboutApiUrl;
    LinearLayout rootLayout;
    EditText customerNumber, amount, endUserNumber;
    Spinner operatorSpinner;
    Button rechargeButton;
    ListView transactionList;
    ImageView contactButton, offerButton, planButton, heavyRefreshButton;
    /**
     * Chooses which field a picked contact fills: 1 is the customer number and 2 the end-user
     * number. The contact button sets 2, and any other value fills neither field.
     */
    int pickTarget = 0;
    /**
     * Both lists are rebuilt in the same order by fetchBalance, so index i of operatorNames is the
     * spinner label of operators.get(i).
     */
    ArrayList<String> operatorNames = new ArrayList<>();
    ArrayList<ServiceOperator> operators = new ArrayList<>();
    /**
     * Rows now shown in transactionList. loadMiniReport replaces the whole list, and it stays null
     * until the first report arrives.
     */
    ArrayList<TransactionRecord> transactions;
    PreferenceStore account;
    /**
     * Text and customer number of the last tapped transaction, kept so that the Share button of
     * its dialog can read them later. Being static, these values are shared by every instance of
     * this fragment.
     */
    public static String transactionDetails = "";
    public static String lastCustomerNo = "";
    /**
     * Counts the delayed MiniReport reloads posted since the last Recharge tap. loadMiniReport
     * stops posting at 3, and the Recharge button resets the count to 0. It is static, so every
     * instance shares one budget.
     */
    public static int retryCount = 0;
    /**
     * Posts the delayed MiniReport reloads; onDestroyView drops the pending one.
     */
    Handler pollHandler = new Handler();

    /**
     * One row of the MiniReport reply, filled by loadMiniReport and read by the list adapter and
     * the details dialog.
     */
    class TransactionRecord {
        int tid;
        String operator;
        String date;
        String customerNo;
        String amount;
        String status;
        String response;
        String channel;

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

        public String getCustomerNo() {
            return customerNo;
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

        public void setOpTid(String op_tid) {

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

        public void setCustomerNo(String customerNo) {
            this.customerNo = customerNo;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }
    }

    /**
     * One operator entry from the BalanceEnquiry Table. idLen and idLen2 bound the customer-number
     * length once leading zeros are dropped, and minAmount and maxAmount bound the amount. Status
     * 1 means the operator is open, and walletId 1 draws on the DMT balance instead of the main
     * balance.
     */
    class ServiceOperator {
        String description, keyword;
        int idLen, idLen2, minAmount, maxAmount, status, walletId;

        public String getDescription() {
            return description;
        }

        public String getKeyword() {
            return keyword;
        }

        public int getIdLen() {
            return idLen;
        }

        public int getIdLen2() {
            return idLen2;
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

        public void setKeywordGroup(int keyword_group) {
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setIdLen(int idLen) {
            this.idLen = idLen;
        }

        public void setIdLen2(int idLen2) {
            this.idLen2 = idLen2;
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

        public void setKeywordType(int keyword_type) {
        }

        public void setWalletId(int walletId) {
            this.walletId = walletId;
        }
    }


    /**
     * Posts Keyword to OperatorPlan and shows each reply element's OutputData: in a details dialog
     * when its Status is "True" in any case, and as an "Unavailable" message otherwise. A reply
     * array with several elements opens one dialog per element.
     */
    private void fetchPlan(final String Keyword) {
        final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        dialog.setTitle("Getting Plan.. ");
        dialog.setMessage("Please Wait..");
        dialog.setIcon(R.drawable.notification);
        dialog.setCancelable(true);
        // The progress dialog is cancelable, so the user may close it early. The request still
        // runs, and the listener's later dismiss on a closed dialog does nothing.
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                account.getServerUrl() + "OperatorPlan",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        if (getActivity() == null) return; // the screen was left before the reply came
                        Log.d("mira recharge", "" + response);
                        try {
                            // The reply must be a JSON array. An object or plain text throws
                            // JSONException, which is only logged, so the user then sees no dialog
                            // at all.
                            JSONArray ja = new JSONArray(response.trim());

                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                String readStatus = jo.getString("Status");
                                if (readStatus.equalsIgnoreCase("True")) {
                                    String readMessage = "" + jo.getString("OutputData");
                                    DialogHelper.showDetails(getActivity(), "Plan", readMessage);

                                } else {
                                    DialogHelper.showMessage(getActivity(), "Unavailable", "" + jo.getString("OutputData"));
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("mira err", "" + e.getMessage());
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Volley calls getParams when it builds the body, so the token and member ID are
                // read from PreferenceStore at send time.
                params.put("uniqueToken", account.getUniqueToken());
                params.put("MemberID", account.getMemberId());
                params.put("Keyword", Keyword);
                return params;
            }

        };

        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The policy above gives one attempt with a 50-second timeout and no retry. Each call then
        // builds its own request queue from the current activity.
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Posts the operator keyword and customer number to HeavyRefresh. It shows each reply
     * element's OutputData under "Heavy Refresh Result" or "Unavailable", depending on that
     * element's Status.
     */
    private void heavyRefresh(final String Keyword, final String CustomerNo) {
        final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        dialog.setTitle("Refreshing Account.. ");
        dialog.setMessage("Please Wait..");
        dialog.setIcon(R.drawable.notification);
        dialog.setCancelable(true);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                account.getServerUrl() + "HeavyRefresh",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        if (getActivity() == null) return; // the screen was left before the reply came
                        Log.d("mira recharge", "" + response);
                        try {
                            JSONArray ja = new JSONArray(response.trim());

                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                String readStatus = jo.getString("Status");
                                if (readStatus.equalsIgnoreCase("True")) {
                                    String readMessage = "" + jo.getString("OutputData");
                                    DialogHelper.showMessage(getActivity(), "Heavy Refresh Result", readMessage);

                                } else
                                    DialogHelper.showMessage(getActivity(), "Unavailable", "" + jo.getString("OutputData"));
                            }
                        } catch (JSONException e) {
                            Log.d("mira err", "" + e.getMessage());
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Here the raw VolleyError text is toasted, where fetchPlan shows a fixed
                        // network message.
                        if (getActivity() != null) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("uniqueToken", account.getUniqueToken());
                params.put("MemberID", account.getMemberId());
                params.put("Keyword", Keyword);
                // CustomerNo arrives with its leading zeros already stripped by the calling button
                // handler.
                params.put("CustomerMobile", CustomerNo);
                return params;
            }

        };

        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Asks RechargeOffer for the offers on one customer number. The details dialog is titled with
     * the keyword and number joined by ":-", for example "ABC:-12345678".
     */
    private void fetchOffer(final String Keyword, final String CustomerNo) {
        final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        dialog.setTitle("Fetching Offer");
        dialog.setMessage("Please Wait..");
        dialog.setIcon(R.drawable.notification);
        dialog.setCancelable(true);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                account.getServerUrl() + "RechargeOffer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        if (getActivity() == null) return; // the screen was left before the reply came
                        Log.d("mira recharge", "" + response);
                        try {
                            JSONArray ja = new JSONArray(response.trim());

                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                String readStatus = jo.getString("Status");
                                if (readStatus.equalsIgnoreCase("True")) {
                                    String readMessage = jo.getString("OutputData");
                                    DialogHelper.showDetails(getActivity(), Keyword + ":-" + CustomerNo, readMessage);
                                } else
                                    DialogHelper.showMessage(getActivity(), "Unavailable", "" + jo.getString("OutputData"));
                            }
                        } catch (JSONException e) {
                            Log.d("mira err", "" + e.getMessage());
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("uniqueToken", account.getUniqueToken());
                params.put("MemberID", account.getMemberId());
                params.put("Keyword", Keyword);
                params.put("CustomerMobile", CustomerNo);
                return params;
            }

        };

        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Posts a confirmed recharge to DthRecharge. On a "True" status it shows Success and clears
     * all three input fields for the next entry. On any other status it shows Fail and keeps the
     * fields as typed.
     */
    private void submitDthRecharge(final String Keyword, final String customerno, final String Amount) {
        final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        dialog.setTitle("Processing.. ");
        dialog.setMessage("Please Wait..");
        dialog.setIcon(R.drawable.notification);
        dialog.setCancelable(true);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                account.getServerUrl() + "DthRecharge",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        if (getActivity() == null) return; // the screen was left before the reply came
                        Log.d("mira recharge", "" + response);
                        try {
                            JSONArray ja = new JSONArray(response.trim());

                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                String readStatus = jo.getString("Status");
                                if (readStatus.equalsIgnoreCase("True")) {
                                    DialogHelper.showMessage(getActivity(), "Success", "" + jo.getString("OutputData"));
                                    customerNumber.setText("");
                                    amount.setText("");
                                    endUserNumber.setText("");
                                } else {
                                    DialogHelper.showMessage(getActivity(), "Fail", "" + jo.getString("OutputData"));
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that fails to parse is only logged, and no Success or Fail
                            // message appears for it.
                            Log.d("mira err", "" + e.getMessage());
                            dialog.dismiss();
                        }
                        // This call runs after the loop whether or not parsing succeeded, so the
                        // report refreshes after every reply that comes while the screen is there.
                        loadMiniReport();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("uniqueToken", account.getUniqueToken());
                params.put("MemberID", account.getMemberId());
                params.put("Keyword", Keyword);
                params.put("CustomerMobile", customerno);
                params.put("Amount", Amount);
                // EndUser is read from the field when Volley builds the body, so text typed after
                // Confirm is what gets sent.
                params.put("EndUser", "" + endUserNumber.getText());
                String refCode = Keyword + "+" + customerno + "+" + Amount;
                return params;
            }

        };

        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The recharge gets one 30-second attempt with no retry, so a slow reply never causes a
        // second post. The error path toasts but does not reload the report.
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Posts device and account identifiers to BalanceEnquiry and uses two parts of the reply.
     * Table rebuilds the operator list and spinner, and Table1 stores the balances that the
     * Recharge check reads.
     */
    private void fetchBalance() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, account.getServerUrl() + "BalanceEnquiry", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("mira", response);
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.has("Table") && getActivity() != null) { // the spinner only while the screen is there
                        // New lists are made rather than old ones cleared, so the adapter set
                        // below holds exactly this reply's names, paired index for index with
                        // operators.
                        operators = new ArrayList<>();
                        operatorNames = new ArrayList<>();
                        JSONArray ja = jo.getJSONArray("Table"); //Table aka keywords
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jObj = ja.getJSONObject(i);
                            // Only keyword_type 2 entries are kept, so the spinner and operators
                            // hold the same filtered subset in the same order.
                            if (jObj.getInt("keyword_type") == 2) {
                                ServiceOperator srvOperator = new ServiceOperator();
                                srvOperator.setKeyword(jObj.getString("keyword"));
                                srvOperator.setDescription(jObj.getString("description"));
                                srvOperator.setIdLen(jObj.getInt("id_len"));
                                srvOperator.setIdLen2(jObj.getInt("id_len2"));
                                srvOperator.setMinAmount(jObj.getInt("min_amt"));
                                srvOperator.setMaxAmount(jObj.getInt("max_amt"));
                                srvOperator.setKeywordGroup(jObj.getInt("keyword_group"));
                                srvOperator.setKeywordType(jObj.getInt("keyword_type"));
                                srvOperator.setStatus(jObj.getInt("status"));
                                srvOperator.setWalletId(jObj.getInt("wallet_id"));
                                operators.add(srvOperator);
                                operatorNames.add(jObj.getString("description"));
                            }
                        }
                        ArrayAdapter operatorAdapter = new ArrayAdapter(getActivity(), R.layout.tv, operatorNames);
                        operatorSpinner.setAdapter(operatorAdapter);
                    }
                    // Table1 is read even when Table is missing or the screen has gone, since it
                    // only writes to PreferenceStore.
                    if (jo.has("Table1")) {
                        JSONArray ja = jo.getJSONArray("Table1"); //Table1 holds the balances
                        // With several rows, each one overwrites the stored balances, so the last
                        // row's values remain.
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jObj = ja.getJSONObject(i);
                            String bankBalance = "" + jObj.getString("balance");
                            account.setBalance(bankBalance);
                            String dmtBalance = "" + jObj.getString("Dmt_Balance");
                            account.setDmtBalance(dmtBalance);
                        }
                    }


                } catch (JSONException e) {
                    Log.d("mira err", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            // A failed enquiry is silent. On first load the spinner then has no adapter and
            // reports position -1, so the position >= 0 checks in the button handlers stop every
            // action.
            @Override
            public void onErrorResponse(VolleyError error) {
            }

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // This request sends imei and type in addition to the token and member ID.
                params.put("imei", account.getImei());
                params.put("uniqueToken", account.getUniqueToken());
                params.put("MemberID", account.getMemberId());
                params.put("type", account.getType());

                return params;
            }

        };

        // Again 30 seconds and a single attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        {
            Volley.newRequestQueue(getActivity()).add(stringRequest);
        }
    }

    /**
     * Posts to MiniReport for wallet 0 and replaces the transaction list with the reply's Table
     * rows, treating row 0 as the latest transaction. Table1, when present, updates the stored
     * balances as fetchBalance does.
     */
    private void loadMiniReport() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                account.getServerUrl() + "MiniReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("mira trans", response);
                        try {
                            JSONObject readObj = new JSONObject(response);
                            if (readObj.has("Table") && getActivity() != null) { // the list and its poll only while the screen is there
                                // Filled apart and swapped in with its adapter, so a tap always
                                // reads the rows on screen.
                                ArrayList<TransactionRecord> rows = new ArrayList<>();
                                JSONArray jAry = readObj.getJSONArray("Table");

                                for (int i = 0; i < jAry.length(); i++) {
                                    JSONObject jObj = jAry.getJSONObject(i);
                                    // Every key read below must be present. A missing one throws
                                    // JSONException, which abandons the whole reply: the previous
                                    // list stays on screen, and Table1 is skipped.
                                    TransactionRecord record = new TransactionRecord();
                                    record.setDate(jObj.getString("Date"));
                                    record.setOperator(jObj.getString("Operator"));
                                    record.setCustomerNo(jObj.getString("Subscriber"));
                                    record.setOpTid(jObj.getString("op_tid"));
                                    record.setStatus(jObj.getString("Status"));
                                    record.setResponse(jObj.getString("resp_msg"));
                                    record.setChannel(jObj.getString("Channel"));
                                    record.setSn(jObj.getInt("SN"));
                                    record.setTid(jObj.getInt("TID"));
                                    record.setAmount(jObj.getString("recharge_amount"));

                                    rows.add(record);
                                }

                                transactions = rows;
                                TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                                // A new adapter is set for each reply, so the list is rebuilt in
                                // full rather than updated in place.
                                transactionList.setAdapter(adapter);

                                //while the latest transaction is still processing, reload the report later
                                // An empty Table (no transactions yet) has no row 0, and
                                // Table1 below is still read.
                                JSONObject jObj = jAry.length() > 0 ? jAry.getJSONObject(0) : new JSONObject();
                                String statusReceived = jObj.optString("Status");
                                // contains is case-sensitive, so "Processing" matches but
                                // "processing" does not. Example: after a Recharge tap resets
                                // retryCount to 0, a reply whose row 0 is in process posts reload
                                // 1. Later replies still in process post reloads 2 and 3, 15
                                // seconds apart, and the fourth such reply posts nothing because
                                // retryCount is 3.
                                if (statusReceived.contains("Process") && retryCount < 3) {
                                    retryCount++;
                                    // Reaching this line means row 0 exists, because an empty
                                    // Table yields an empty status that cannot contain "Process".
                                    Log.d("mira trans status ", jAry.getJSONObject(0).getString("Status"));
                                    // pollHandler is made with the fragment on the main thread,
                                    // so the delayed reload is posted there too.
                                    pollHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadMiniReport();
                                        }
                                    }, 15000);
                                }
                            }
                            if (readObj.has("Table1")) {
                                // Table1 is read as in fetchBalance, with the last row's balances
                                // kept.
                                JSONArray jAry = readObj.getJSONArray("Table1");
                                for (int i = 0; i < jAry.length(); i++) {
                                    JSONObject jObj = jAry.getJSONObject(i);
                                    String bankBalance = "" + jObj.getString("balance");
                                    account.setBalance(bankBalance);
                                    String dmtBalance = "" + jObj.getString("Dmt_Balance");
                                    account.setDmtBalance(dmtBalance);
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("mira err", "" + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed report keeps the list shown and posts no further reload.
                        if (getActivity() != null) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", account.getUniqueToken());
                params.put("MemberID", account.getMemberId());
                // WalletID is fixed at "0" for this report.
                params.put("WalletID", "0");

                return params;
            }
        };

        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Receives the READ_CONTACTS answer that requestContactPick asked for and, on a grant, opens
     * the phone-number picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only READ_CONTACTS is requested under code 1; an interrupted request has no result.
                // Request code 2 marks the contact picker, whose result arrives in
                // onActivityResult.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 2);
                } else {
                    Toast.makeText(getActivity(), "You have to allow permission.", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                // Other request codes are ignored here.
                return;
        }
    }

    /**
     * Opens the phone picker under request code 2. Below Android 6.0 it opens the picker directly,
     * because permissions are granted at install there. From API 23 on, every branch requests
     * READ_CONTACTS under code 1, so the picker opens only from onRequestPermissionsResult.
     */
    public void requestContactPick() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 2);
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
            }
        }

    }

    /**
     * Turns the picked phone row into a 10-character number and writes it to the field chosen by
     * pickTarget. The row is looked up again by the last path segment of the returned URI, which
     * for a phone content URI is its _ID.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns null data, and nothing is changed.
        if (data == null) {
            return;
        }
        Uri uri = data.getData();
        Cursor cursor = getActivity().getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone._ID + "=?",
                        new String[]{uri.getLastPathSegment()},
                        null);
        // When moveToFirst returns true the count is at least 1. The cursor is closed after this
        // block on both paths.
        if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
            try {
                String contactNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Spaces and dashes are removed and the last 10 characters kept, which drops a
                // country prefix: "+91 98765-43210" becomes "+919876543210" and then "9876543210".
                String cleanContactNo = contactNo.trim().replaceAll(" ", "").replaceAll("-", "");
                int noLength = cleanContactNo.length();
                // A cleaned number shorter than 10 characters makes substring throw. The catch
                // below swallows that, and neither field changes.
                String clearNo = cleanContactNo.substring(noLength - 10);
                Log.d("mira", contactName + " " + clearNo);
                if (pickTarget == 1)
                    customerNumber.setText("" + clearNo);
                if (pickTarget == 2)
                    endUserNumber.setText("" + clearNo);
            } catch (Exception e) {

            }
        }
        cursor.close();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout and wires every handler, then starts the balance and report loads.
        // account is created here, before any listener can fire, because each request and each
        // balance check reads it.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.rechargedthfragment, container, false);
        operatorSpinner = (Spinner) rootLayout.findViewById(R.id.spRecharge);
        account = new PreferenceStore(getActivity().getApplication());
        transactionList = (ListView) rootLayout.findViewById(R.id.listTrans);
        amount = (EditText) rootLayout.findViewById(R.id.etAmount);
        customerNumber = (EditText) rootLayout.findViewById(R.id.etVcNumber);
        endUserNumber = (EditText) rootLayout.findViewById(R.id.etEndUserNumber);
        rechargeButton = (Button) rootLayout.findViewById(R.id.btnRecharge);
        contactButton = (ImageView) rootLayout.findViewById(R.id.ivContact);
        offerButton = (ImageView) rootLayout.findViewById(R.id.btnOffer);
        planButton = (ImageView) rootLayout.findViewById(R.id.btnPlan);
        heavyRefreshButton = (ImageView) rootLayout.findViewById(R.id.btnHeavyRefresh);
        // Done on the amount keyboard acts like a Recharge tap. Returning false leaves the event
        // unconsumed, so the keyboard's own Done handling still runs.
        amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    rechargeButton.callOnClick();
                return false;
            }
        });
        // Plan needs only a selected operator, not a customer number.
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int spinnerIndex = operatorSpinner.getSelectedItemPosition();
                if (spinnerIndex >= 0) {
                    String spinnerName = operatorSpinner.getSelectedItem().toString();
                    ServiceOperator operatorObj = operators.get(spinnerIndex);
                    String Keyword = "";
                    // Compares the stored description with the spinner text at the same index. On
                    // a mismatch the user gets a toast, and no plan is fetched.
                    if (operatorObj.getDescription().equals(spinnerName)) {
                        Keyword = operatorObj.getKeyword().trim();
                        fetchPlan(Keyword);
                    } else
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                }
            }
        });
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spinner check stops the handler while no operator list has loaded, when the
                // position is -1.
                if (isCustomerNumberFilled() && operatorSpinner.getSelectedItemPosition() >= 0) {
                    String customerno = customerNumber.getText().toString().trim();

                    boolean releaseForCall = true;
                    int spinnerIndex = operatorSpinner.getSelectedItemPosition();
                    String spinnerName = operatorSpinner.getSelectedItem().toString();
                    ServiceOperator operatorObj = operators.get(spinnerIndex);
                    String Keyword = "";
                    if (operatorObj.getDescription().equals(spinnerName))
                        Keyword = operatorObj.getKeyword().trim();
                    else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                    // Length is measured after leading zeros are dropped. With idLen 8 and idLen2
                    // 12, "0012345678" counts as 8 digits and passes, and fetchOffer receives that
                    // stripped form. Only this length check clears releaseForCall in this handler.
                    if (operatorObj.getIdLen() > customerno.replaceFirst("^0+", "").length()
                            || operatorObj.getIdLen2() < customerno.replaceFirst("^0+", "").length()) {
                        releaseForCall = false;
                        customerNumber.setError("Check Customer No Min" + operatorObj.getIdLen()
                                + " Digit and Maximum " + operatorObj.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + operatorObj.getIdLen()
                                + " Digit and Maximum " + operatorObj.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();

                    }

                    if (releaseForCall) {
                        fetchOffer(Keyword, customerno.replaceFirst("^0+", ""));
                    }
                }
            }
        });
        heavyRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs the same checks as the Offer button, ending in heavyRefresh instead of
                // fetchOffer.
                if (isCustomerNumberFilled() && operatorSpinner.getSelectedItemPosition() >= 0) {
                    String customerno = customerNumber.getText().toString().trim();

                    boolean releaseForCall = true;
                    int spinnerIndex = operatorSpinner.getSelectedItemPosition();
                    String spinnerName = operatorSpinner.getSelectedItem().toString();
                    ServiceOperator operatorObj = operators.get(spinnerIndex);
                    String Keyword = "";
                    if (operatorObj.getDescription().equals(spinnerName))
                        Keyword = operatorObj.getKeyword().trim();
                    else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                    if (operatorObj.getIdLen() > customerno.replaceFirst("^0+", "").length()
                            || operatorObj.getIdLen2() < customerno.replaceFirst("^0+", "").length()) {
                        releaseForCall = false;
                        customerNumber.setError("Check Customer No Min" + operatorObj.getIdLen()
                                + " Digit and Maximum " + operatorObj.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + operatorObj.getIdLen()
                                + " Digit and Maximum " + operatorObj.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();

                    }

                    if (releaseForCall) {
                        heavyRefresh(Keyword, customerno.replaceFirst("^0+", ""));
                    }
                }
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isRechargeValid() && operatorSpinner.getSelectedItemPosition() >= 0) {

                    // Resets the shared poll budget, so the report after this recharge can again
                    // reload up to three times.
                    retryCount = 0;
                    String customerno = customerNumber.getText().toString().trim();
                    String amt = amount.getText().toString().trim();
                    // The amount is compared as a double, so "99.5" is checked as 99.5 against the
                    // integer limits.
                    double amtValue = Double.parseDouble(amt);
                    boolean releaseForCall = true;
                    int spinnerIndex = operatorSpinner.getSelectedItemPosition();
                    String spinnerName = operatorSpinner.getSelectedItem().toString();
                    ServiceOperator operatorObj = operators.get(spinnerIndex);

                    int opStatus = operatorObj.getStatus();
                    String operatorLabel = operatorObj.getDescription();
                    // A closed operator ends the handler at once, before any other check or
                    // message.
                    if (opStatus != 1) {
                        Toast.makeText(getActivity(), "Temporary Operator Problem In \r\n" + operatorLabel + " Please try after sometime", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String Keyword = "";
                    if (operatorObj.getDescription().equals(spinnerName))
                        Keyword = operatorObj.getKeyword().trim();
                    else {
                        releaseForCall = false;
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                    // Both limits are inclusive. With minAmount 10 and maxAmount 500, 10 and 500
                    // pass, while 9.99 and 500.01 fail.
                    if (operatorObj.getMinAmount() > amtValue || operatorObj.getMaxAmount() < amtValue) {
                        releaseForCall = false;
                        amount.setError("Error minimum Amount " + operatorObj.getMinAmount() + " and Maximum Amount " + operatorObj.getMaxAmount());
                        Toast.makeText(getActivity(), "Error minimum Amount " + operatorObj.getMinAmount()
                                + " and Maximum Amount " + operatorObj.getMaxAmount(), Toast.LENGTH_LONG).show();

                    }
                    // Zeros are dropped only for this length check. The customerno passed to
                    // submitDthRecharge keeps them, unlike in the Offer and Heavy Refresh
                    // handlers.
                    if (operatorObj.getIdLen() > customerno.replaceFirst("^0+", "").length()
                            || operatorObj.getIdLen2() < customerno.replaceFirst("^0+", "").length()) {
                        releaseForCall = false;
                        customerNumber.setError("Check Customer No Min" + operatorObj.getIdLen()
                                + " Digit and Maximum " + operatorObj.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + operatorObj.getIdLen()
                                + " Digit and Maximum " + operatorObj.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();

                    }

                    // The main balance is read first and replaced by the DMT balance when walletId
                    // is 1. Both stored values come from the last Table1 seen by fetchBalance or
                    // loadMiniReport.
                    double balance = Double.parseDouble(account.getBalance());
                    if (operatorObj.getWalletId() == 1) {
                        // To Access Dmt Balance
                        balance = Double.parseDouble(account.getDmtBalance());
                        // A DmtAllow value of exactly "FALSE" blocks DMT operators. Any other
                        // value leaves the decision to the balance check.
                        if (account.getValue("DmtAllow").equals("FALSE")) {
                            Toast.makeText(getActivity(), "This service is not Active on your Account", Toast.LENGTH_LONG).show();
                            releaseForCall = false;
                        }
                    }

                    // Example: a balance of 250.0 with an amount of 300 sets the error and blocks.
                    // A balance of 300.0 with 300 passes, since only a smaller balance blocks.
                    if (balance < amtValue) {
                        amount.setError("insufficient funds to Recharge " + amount.getText());
                        releaseForCall = false;
                    }
                    // Each failed check above only cleared releaseForCall, so several errors can
                    // be marked in one tap. The recharge is sent only after Confirm in the dialog
                    // below.
                    if (releaseForCall) {
                        String msg = "Operator : " + spinnerName + "\nCustID : " + customerno + "\r\nAmount : " +
                                amt + "\r\nAlternate No. : " + endUserNumber.getText();
                        final AlertDialog.Builder dialogResult = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                        dialogResult.setTitle("Make Decision");
                        dialogResult.setMessage(msg);
                        // Keyword is reassigned above, and Java lets the anonymous listener
                        // capture only an effectively final variable, so a final copy is taken.
                        final String selectedKeyword = Keyword;
                        dialogResult.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitDthRecharge(selectedKeyword, customerno, amt);
                            }
                        });
                        dialogResult.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining still refreshes the transaction report.
                                loadMiniReport();
                            }
                        });

                        dialogResult.create().show();
                    }

                }

            }
        });
        // Tapping a row opens its details with Share and Close buttons. A row whose status is
        // "Processing" in any case also triggers a report reload, which may replace the list
        // behind the open dialog.
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // transactions and the adapter are swapped together in loadMiniReport, so position
                // indexes the rows being shown.
                TransactionRecord tr = transactions.get(position);

                if (tr.getStatus().equalsIgnoreCase("Processing"))
                    loadMiniReport();
                // Both static fields are set before the dialog opens, so Share sends the text of
                // this row.
                lastCustomerNo = tr.getCustomerNo();
                transactionDetails = "Status : " + tr.getStatus() + "\r\n" +
                        "TID : " + tr.getTid() + "\r\n" +
                        "Date : " + tr.getDate() + "\r\n" +
                        "Operator :" + tr.getOperator() + "\r\n" +
                        "Cust No :" + tr.getCustomerNo() + "\r\n" +
                        "Amount :" + tr.getAmount() + "\r\n" +
                        "Channel :" + tr.getChannel() + "\r\n" +
                        "\r\n" +
                        "Reply :" + tr.getResponse() + "\r\n";

                final AlertDialog.Builder transactionDetailsDailog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                transactionDetailsDailog.setTitle("Transaction Details");
                transactionDetailsDailog.setMessage(transactionDetails + "");
                transactionDetailsDailog.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // FLAG_ACTIVITY_NEW_DOCUMENT lets the share target open as its own entry
                        // in the recents list.
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + lastCustomerNo);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, transactionDetails);
                        startActivity(Intent.createChooser(sendIntent, "Share link!"));
                    }
                });

                transactionDetailsDailog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                transactionDetailsDailog.create().show();
            }
        });
        // Both loads start from worker threads, where each only enqueues a Volley request. Volley
        // delivers the replies on the main thread, where the views are updated.
        new Thread(new Runnable() {
            public void run() {
                fetchBalance();
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                loadMiniReport();
            }
        }).start();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes operators directly, relying on the spinner adapter being built
                // from the parallel operatorNames list.
                ServiceOperator serviceOperator = operators.get(position);
                int operatorStatus = serviceOperator.status;
                String operatorName = serviceOperator.description;
                // Position 0 never shows the warning, so the entry selected by default when the
                // adapter is set does not open a dialog.
                if (operatorStatus != 1 && position != 0) {
                    DialogHelper.showMessage(getContext(), operatorName, "Temporary Operator Problem in " + operatorName + " Please try after sometime");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContactPick();
                // This value is set after the request starts. The contact result arrives later, in
                // onActivityResult, which reads it at that point.
                pickTarget = 2;
            }
        });
        return rootLayout;
    }

    /**
     * A reload still pending would run on a fragment that has left; onCreateView loads the report
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token matches every callback and message on this handler, so all queued reloads
        // are dropped together.
        pollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Both required checks run before the results are combined, so neither is skipped by
     * short-circuiting. An invalid end-user number returns false whatever the other two show.
     */
    private boolean isRechargeValid() {
        boolean validAmount = InputValidator.validateRequired(amount);
        boolean validCustomerNumber = InputValidator.validateRequired(customerNumber);
        boolean valid = validCustomerNumber && validAmount;
        // checking end user number
        if (!InputValidator.validateMobileNumber(endUserNumber))
            return false;
        return valid;
    }

    /**
     * Offer and Heavy Refresh require only this field.
     */
    private boolean isCustomerNumberFilled() {
        return InputValidator.validateRequired(customerNumber);

    }

    /**
     * Caches a row's TextViews in the view's tag, so recycled rows skip findViewById. name shows
     * the customer number.
     */
    class ViewHolder {
        TextView tid, date, name, operator, cost, response, status;
    }

    /**
     * Binds TransactionRecord rows to the minitransaction layout for transactionList. It holds the
     * list it was given, and loadMiniReport replaces the whole adapter rather than changing that
     * list.
     */
    public class TransactionAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        ArrayList<TransactionRecord> items;

        public TransactionAdapter(Context context, ArrayList<TransactionRecord> items) {
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position, not the record. The row click handler reads records
            // from transactions instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            TransactionRecord item = items.get(position);
            View v = convertView;
            if (v == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the layout params of the row's root are not
                // taken from the list.
                v = inflater.inflate(R.layout.minitransaction, null);
                holder.name = (TextView) v.findViewById(R.id.tvName);
                holder.operator = v.findViewById(R.id.tvOperator);
                holder.cost = v.findViewById(R.id.tvCost);
                holder.date = v.findViewById(R.id.tvDate);
                holder.status = v.findViewById(R.id.tvStatus);
                holder.tid = v.findViewById(R.id.tvTid);
                holder.response = v.findViewById(R.id.tvResp);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            holder.name.setText(item.getCustomerNo());
            holder.operator.setText(item.getOperator());
            holder.cost.setText(item.getAmount());
            holder.date.setText(item.getDate());
            holder.status.setText(item.getStatus());

            holder.tid.setText("" + item.getTid());
            holder.response.setText("" + item.getResponse());
            // Only a status equal to "Success" in any case is drawn in colorPrimaryDark, and every
            // other status is red. The color is set on every bind, so a recycled row never keeps
            // the color of its last use.
            if (item.getStatus().equalsIgnoreCase("Success"))
                holder.status.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            else
                holder.status.setTextColor(Color.RED);
            return v;
        }
    }
}
