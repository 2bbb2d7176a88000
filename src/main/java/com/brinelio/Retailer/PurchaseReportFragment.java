/*
 * Credit report screen that lists the member's transactions for one wallet, regular or DMT, chosen
 * with a switch. The static WALLET_ID and walletType hold the chosen wallet. The switch listener
 * sets them and reloads, loadPurchases sends WalletID in its request, and the toolbar title uses
 * walletType. Each reply replaces the list, shown through TransactionAdapter, and a balance in the
 * reply is saved to the session. Tapping a row shows that transaction's details in an alert.
 */
package com.brinelio.Retailer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

public class PurchaseReportFragment extends Fragment {

    PreferenceStore session;
    ListView listView;
    LinearLayout rootView;
    ArrayList<Transaction> transactions;
    RequestQueue requestQueue;
    /**
     * Static, so a wallet chosen on one instance is still the WalletID for the next instance's
     * first load, whatever state the switch starts in.
     */
    public static String WALLET_ID = "0";
    Switch dmtSwitch;

    /**
     * Suffix for the toolbar title, kept in step with WALLET_ID by the switch listener (":REG"
     * with "0", ":DMT" with "1").
     */
    public static String walletType = ":REG";

    /**
     * Posts token, member id and WALLET_ID, then reads "Table" as transaction rows and "Table1" as
     * balance rows from one JSON object reply.
     */
    private void loadPurchases() {
        // A fresh list per load, so rows from the other wallet are never mixed in.
        // Row taps read it only once it is shown.
        final ArrayList<Transaction> loaded = new ArrayList<>();
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Purchase Data.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST, session.getServerUrl() + "PurchaseReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("alex purchase", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // When the screen has gone, the rows are skipped but "Table1" below is
                            // still read, so the balance is still saved.
                            if (jsonObject.has("Table") && isAdded()) { // the rows only while the screen is there
                                JSONArray object = jsonObject.getJSONArray("Table");
                                for (int i = 0; i < object.length(); i++) {
                                    JSONObject jo = object.getJSONObject(i);
                                    // A row carrying "OutputData" is a message and not a
                                    // transaction. It shows an alert, and the other rows in the
                                    // table are still added.
                                    if (jo.has("OutputData")) {
                                        DialogHelper.showAlert(getActivity(), "Error", jo.getString("OutputData"));
                                    } else {
                                        int sn = jo.getInt("SN");
                                        int tid = jo.getInt("TID");
                                        String date = jo.getString("Date");
                                        String mobile = jo.getString("Mobile");
                                        int amount = jo.getInt("Amount");
                                        String status = jo.getString("Status");
                                        String message = jo.getString("Message");
                                        Transaction transaction = new Transaction();
                                        transaction.setSn(sn);
                                        transaction.setTid(tid);
                                        transaction.setDate(date);
                                        transaction.setMobile(mobile);
                                        transaction.setAmount(amount);
                                        transaction.setStatus(status);
                                        transaction.setMessage(message);
                                        loaded.add(transaction);
                                    }
                                }
                                // The list and the adapter are replaced only after the whole table
                                // has parsed. A bad row leaves the previous list showing. If two
                                // loads overlap, whichever reply arrives last fills the list.
                                transactions = loaded;
                                TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                                listView.setAdapter(adapter);
                            }
                            // Each balance row is saved in turn, so with several rows the last one
                            // is the value that stays.
                            if (jsonObject.has("Table1")) {
                                JSONArray jtable = jsonObject.getJSONArray("Table1");
                                for (int j = 0; j < jtable.length(); j++) {
                                    JSONObject jbal = jtable.getJSONObject(j);
                                    String balance = "" + jbal.getString("balance");
                                    session.setBalance(balance);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged. The user sees the progress dialog
                            // close with no message.
                            Log.d("alex err", "" + e.getMessage());
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("alex err", "" + error.getMessage());
                if (isAdded()) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("WalletID", "" + WALLET_ID);
                return params;
            }

        };
        // Each attempt may take 30 seconds. With 5 retries and a backoff of 1.0 the timeout never
        // grows, so one load can make up to 6 attempts, about 3 minutes in total.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                5,
                1.0F));
        // One queue for this fragment, made on first use and stopped in onDestroy.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragement_purchase, container, false);
        // The title comes from the static walletType, for example "Credit Report:REG".
        DashboardActivity.toolbar.setTitle("Credit Report" + walletType);
        session = new PreferenceStore(getActivity());
        dmtSwitch = (Switch) rootView.findViewById(R.id.switchDMT);
        listView = (ListView) rootView.findViewById(R.id.gridMember);
        dmtSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.d("alex switchVoice State=", "" + isChecked);
                // Exactly one of these two branches runs for any state. Each toggle reloads at
                // once, so quick toggles start overlapping requests.
                if (isChecked) {
                    dmtSwitch.setText("DMT");
                    WALLET_ID = "1";
                    walletType = ":DMT";
                }
                if (!isChecked) {
                    walletType = ":REG";
                    WALLET_ID = "0";
                    dmtSwitch.setText("REG");
                }

                DashboardActivity.toolbar.setTitle("Credit Report" + walletType);
                loadPurchases();

            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes transactions, the same list the current adapter was built on.
                // Rows exist only once a load has set it.
                Transaction data = transactions.get(position);
                String msg = "Transaction Id : " + data.getTid() + "\nDate : " + data.getDate() + "\nSubscriber : " + data.getMobile() +
                        "\nAmount : " + data.getAmount() + "\nReply : " + data.getMessage() +
                        "\nStatus : " + data.getStatus() + "\n";
                DialogHelper.showAlert(getActivity(), "Transaction Details", "" + msg);
            }
        });
        loadPurchases();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }

    /**
     * One row of the "Table" array. The serial number is read from the reply but not kept.
     */
    class Transaction {
        int tid, amount;
        String date, status, mobile, message;

        public int getAmount() {
            return amount;
        }

        public String getDate() {
            return date;
        }

        public String getMessage() {
            return message;
        }

        public String getStatus() {
            return status;
        }

        public String getMobile() {
            return mobile;
        }

        public int getTid() {
            return tid;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        // the serial number is not kept
        public void setSn(int sn) {
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }
    }

    /**
     * Holds the five TextViews of one row view, stored as its tag, so a recycled row skips the
     * findViewById lookups.
     */
    class TransactionViewHolder {
        TextView nameText, amountText, dateText, statusText, tidText;

    }

    /**
     * Shows the list passed in. getItem and getItemId both return the position, and the click
     * handler reads the fragment's transactions field instead.
     */
    public class TransactionAdapter extends BaseAdapter {
        ArrayList<Transaction> items;

        public TransactionAdapter(Context c, ArrayList<Transaction> list) {
            items = list;
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final TransactionViewHolder holder;
            Transaction data = items.get(i);
            // A null view means a fresh row is inflated and tagged. Otherwise the recycled row's
            // holder is reused and only its texts are reset.
            if (view == null) {
                holder = new TransactionViewHolder();
                view = inflater.inflate(R.layout.transasction, null);
                holder.nameText = (TextView) view.findViewById(R.id.tvName);
                holder.amountText = (TextView) view.findViewById(R.id.tvCost);
                holder.dateText = (TextView) view.findViewById(R.id.tvDate);
                holder.statusText = (TextView) view.findViewById(R.id.tvStatus);
                holder.tidText = (TextView) view.findViewById(R.id.tvTid);
                view.setTag(holder);
            } else {
                holder = (TransactionViewHolder) view.getTag();
            }
            holder.nameText.setText(data.getMobile());
            holder.amountText.setText("" + data.getAmount());
            holder.dateText.setText(data.getDate());
            holder.statusText.setText(data.getStatus());
            holder.tidText.setText("" + data.getTid());
            // A "Success" status, in any case, gets the theme colour and anything else is red.
            // Both branches set a colour because a recycled row keeps the last one.
            if (data.getStatus().equalsIgnoreCase("Success")) {
                holder.statusText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.statusText.setTextColor(Color.RED);
            }
            return view;
        }
    }
}
