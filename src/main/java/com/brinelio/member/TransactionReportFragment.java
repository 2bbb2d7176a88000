/*
 * Shows a transaction report fetched by POST from the server's FullReport endpoint and lets the
 * user open any row as a text summary and share it. The member is the one last tapped in
 * RetailerFragment when its selectedMobile is non-empty, otherwise the logged-in member. The date
 * range and the fallback search text come from TransactionListFragment's static fields, and the
 * wallet comes from reportType. loadReport runs when the view is created and again on each search
 * press; it replaces the list and adapter only after a reply parses completely.
 */
package com.brinelio.member;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

import com.brinelio.DashboardActivity;
import com.brinelio.DialogHelper;
import com.brinelio.PreferenceStore;
import com.brinelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionReportFragment extends Fragment {
    LinearLayout rootLayout;
    ListView reportList;
    ArrayList<Transaction> transactions = new ArrayList<>();
    EditText searchInput;
    Button searchButton;
    /**
     * Static so the Share button, which runs later in its own listener, sends the same text the
     * dialog showed.
     */
    public static String reportDetails = "";
    /**
     * Used as part of the share subject, "Transaction Details:" followed by the subscriber.
     */
    public static String selectedSubscriber = "";
    /**
     * The wallet of the report, sent as WalletID: "0" (main) from the grid and drawer, "1" (DMT)
     * from the Statement tab. Set by the caller before the fragment is created.
     */
    public static String reportType = "0";
    PreferenceStore session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_view_report, container, false);
        session = new PreferenceStore(getActivity());
        reportList = (ListView) rootLayout.findViewById(R.id.gridMember);
        searchInput = (EditText) rootLayout.findViewById(R.id.etSearch);
        searchButton = (Button) rootLayout.findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadReport();
            }
        });
        // selectedMobile is static and stays set after a retailer is tapped, so the title and the
        // member sent stay on that retailer until another tap changes them.
        if (RetailerFragment.selectedMobile.length() > 0) {
            DashboardActivity.toolbar.setTitle(RetailerFragment.selectedCompanyName);
        }
        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Indexes the transactions field, which is swapped together with the adapter, so
                // position and row always refer to the same list.
                Transaction transaction = transactions.get(position);
                selectedSubscriber = transaction.getSubscriber();
                // Built as labeled lines, for example "Status : Success" then "TID : 42" and so
                // on, with a blank line before the reply text.
                reportDetails =
                        "Status : " + transaction.getStatus()
                                + "\nTID : " + transaction.getTid()
                                + "\nDate : " + transaction.getDate()
                                + "\nOperator :" + transaction.getOperator()
                                + "\nCust No : " + transaction.getSubscriber()
                                + "\nAmount :" + transaction.getAmount()
                                + "\nBalance : " + transaction.getBalance()
                                + "\nChannel :" + transaction.getChannel()
                                + "\n\nReply :" + transaction.getResponseMessage() + "\n";
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                builder.setTitle("" + transaction.getSubscriber());
                builder.setMessage(reportDetails);
                // The negative slot holds Share and the positive slot holds Close; the labels, not
                // the slots, define what each button does.
                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + selectedSubscriber);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, reportDetails);
                        // Wraps the ACTION_SEND intent in a chooser so the user picks the app that
                        // receives the plain-text details.
                        Intent shareIntent = Intent.createChooser(sendIntent, "Share link!");
                        startActivity(shareIntent);

                    }
                });
                // An empty listener is enough: an AlertDialog button dismisses the dialog after
                // its listener runs.
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        loadReport();
        return rootLayout;
    }

    /**
     * Shows a progress dialog, posts the report request and fills the list from the reply; each
     * path through the listeners dismisses the dialog.
     */
    private void loadReport() {
        // A new list, put in this field only with its adapter: the tap handler reads the field, so
        // until a reply sets the new adapter it keeps reading the list that is shown.
        final ArrayList<Transaction> transactions = new ArrayList<>();
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Fetching Reports.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // Cancelable lets the user close the dialog with Back; the request still runs, and its
        // reply still updates the list if the screen remains.
        progressDialog.setCancelable(true);
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST, session.getServerUrl() + "FullReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before the activity check, so the dialog is closed even when the reply
                // arrives after the screen was left.
                progressDialog.dismiss();
                // The screen was left before the reply came: there is nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                Log.d("alex trans", response);
                try {
                    // The reply must be a top-level JSON array; a non-array body throws and ends
                    // in the catch below.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // A row with OutputData carries a server message instead of a transaction.
                        // It is shown in a dialog, and the loop keeps going with the remaining rows.
                        if (jsonObject.has("OutputData")) {
                            DialogHelper.showMessage(getActivity(), "Error", jsonObject.getString("OutputData"));
                        } else {
                            Transaction transaction = new Transaction();
                            transaction.setDate(jsonObject.getString("Date"));
                            transaction.setOperator(jsonObject.getString("Operator"));
                            transaction.setSubscriber(jsonObject.getString("Subscriber"));
                            transaction.setOpTid(jsonObject.getString("op_tid"));
                            transaction.setStatus(jsonObject.getString("Status"));
                            transaction.setResponseMessage(jsonObject.getString("resp_msg"));
                            transaction.setChannel(jsonObject.getString("Channel"));
                            transaction.setBalance(jsonObject.getString("rBalance"));
                            transaction.setSn(jsonObject.getInt("SN"));
                            // SN and TID are read with getInt, so a value that is not an integer
                            // throws, abandons the parse and leaves the previous rows shown.
                            transaction.setTid(jsonObject.getInt("TID"));
                            transaction.setAmount(jsonObject.getString("recharge_amount"));
                            transactions.add(transaction);
                        }
                    }
                    // Rows carrying OutputData are not added, so a reply made only of messages
                    // installs an empty list.
                    TransactionReportFragment.this.transactions = transactions;
                    TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                    reportList.setAdapter(adapter);
                } catch (JSONException ex) {
                    // Only logged: no message reaches the user and the old list and adapter
                    // remain.
                    Log.d("alex err", ex.getMessage() + "");
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed only after this check, so when the screen was left
                // before an error arrived the progress dialog is not dismissed here.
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
                String searchString = searchInput.getText().toString().trim();
                // An empty or whitespace-only search box falls back to the search text held by
                // TransactionListFragment.
                if (searchString.length() <= 0) {
                    searchString = TransactionListFragment.searchText;
                }
                params.put("uniqueToken", session.getUniqueToken());
                // The test is on selectedMobile, but the value sent is selectedMemberId: when no
                // retailer was tapped, selectedMobile is "" and the session's member id is sent
                // instead.
                params.put("MemberID", RetailerFragment.selectedMobile.length() > 0 ? RetailerFragment.selectedMemberId + "" : session.getMemberId());
                Log.d("alex MemberID VDFR", RetailerFragment.selectedMemberId + "");
                Log.d("alex MemberID", session.getMemberId());
                // The dates come from TransactionListFragment's static fields; concatenation with
                // "" sends "null" when one is null.
                params.put("frmDate", TransactionListFragment.fromDate + "");
                Log.d("alex frmDate", TransactionListFragment.fromDate + "");
                params.put("toDate", TransactionListFragment.toDate + "");
                Log.d("alex toDate", TransactionListFragment.toDate + "");
                params.put("OperatorID", "");
                params.put("SearchString", searchString + "");
                // WalletID is reportType: "0" from the grid, "1" from the Statement tab.
                // OperatorID is always empty here.
                params.put("WalletID", reportType);
                Log.d("alex searchString", searchString + "");
                return params;
            }
        };

        // 30-second timeout with one retry; the 1.0 multiplier doubles the timeout, so a second
        // attempt waits up to 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(30*1000, 1, 1.0F));
        Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * Caches a row's six TextViews so recycled views skip findViewById; stored on the row with
     * setTag.
     */
    class TransactionViewHolder {
        TextView nameView;
        TextView operatorView;
        TextView costView;
        TextView dateView;
        TextView statusView;
        TextView tidView;
    }

    /**
     * Binds a fixed list of Transaction rows to the report ListView; getItem returns the position,
     * so taps read rows from the fragment's own list.
     */
    public class TransactionAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        ArrayList<Transaction> transactions;

        public TransactionAdapter(Context context, ArrayList<Transaction> trans) {
            transactions = trans;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TransactionReportFragment.TransactionViewHolder holder = null;
            // first time when the list is rendered the convert view has no view to repeat
            // as soon as there will be a view in the list
            // it will not be null and will go into else
            if (convertView == null) {
                holder = new TransactionReportFragment.TransactionViewHolder();
                view = inflater.inflate(R.layout.transasction, null);
                holder.nameView = (TextView) view.findViewById(R.id.tvName);
                holder.operatorView = (TextView) view.findViewById(R.id.tvOperator);
                holder.costView = (TextView) view.findViewById(R.id.tvCost);
                holder.dateView = (TextView) view.findViewById(R.id.tvDate);
                holder.statusView = (TextView) view.findViewById(R.id.tvStatus);
                holder.tidView = (TextView) view.findViewById(R.id.tvTid);
                view.setTag(holder);
            } else {
                holder = (TransactionReportFragment.TransactionViewHolder) convertView.getTag();
            }
            Transaction item = transactions.get(position);
            holder.nameView.setText(item.getSubscriber());
            // This view shows the row's balance (rBalance from the reply), not the operator.
            holder.operatorView.setText(item.getBalance());
            holder.costView.setText(item.getAmount() + "");
            holder.dateView.setText(item.getDate());
            holder.statusView.setText(item.getStatus());
            holder.tidView.setText(item.getTid() + "");
            // Status is compared case-insensitively for "Success", so "SUCCESS" or "success" also
            // count as a success row.
            if (position % 2 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.tab));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.gray));
            }
            // The status text color is set in several steps: Success gives colorPrimaryDark,
            // anything else gives red, and a status containing "Process" ends as colorPrimaryDark,
            // so "In Process" first turns red and then colorPrimaryDark.
            if (item.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            if (!item.getStatus().equalsIgnoreCase("Success")) {
                view.setBackgroundColor(getResources().getColor(R.color.rose));
                holder.statusView.setTextColor(Color.RED);
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.trans));
            }
            if (item.getStatus().contains("Process")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                view.setBackgroundColor(getResources().getColor(R.color.yellow));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.trans));
            }
            return view;
        }
    }

    /**
     * One row of the FullReport reply; every field except tid is kept as the string the reply
     * carried, so amounts and balances are shown unformatted.
     */
    class Transaction {
        String date;
        String subscriber;
        String operator;
        String amount;
        String status;
        String responseMessage;
        String balance;
        String channel;
        /**
         * Filled with getInt from the reply's TID and shown both in the row and in the detail
         * dialog.
         */
        int tid;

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

        public String getResponseMessage() {
            return responseMessage;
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

        public String getBalance() {
            return balance;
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

        public void setResponseMessage(String responseMessage) {
            this.responseMessage = responseMessage;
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

        public void setBalance(String balance) {
            this.balance = balance;
        }
    }
}
