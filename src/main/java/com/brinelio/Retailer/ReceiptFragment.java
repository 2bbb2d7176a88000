/*
 * Posts the member's token, ID and WalletID 1 to MiniReport when the view is built. It turns the
 * reply's Table array into Receipt rows and lists them through ReceiptAdapter. Tapping a row
 * builds a plain-text receipt from that row and shows it in a dialog; Share hands the same text to
 * the system share chooser. After each load, the receipts field and the adapter's list are one
 * object, which is what lets the click handler index receipts by the tapped position.
 */
package com.brinelio.Retailer;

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
import com.brinelio.PreferenceStore;
import com.brinelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receipts of the member's money transfers (bottom bar "Reciept"). The transfers are the DMT
 * wallet's transactions from MiniReport with WalletID 1; a tap shows the receipt of one, with Share.
 */
public class ReceiptFragment extends Fragment {
    LinearLayout rootView;
    ListView receiptList;
    /**
     * Created in onCreateView before loadReceipts runs. Supplies the server URL, token, member ID
     * and the company name printed at the top of each receipt.
     */
    PreferenceStore userSession;
    /**
     * Starts empty, so until a load finishes the list shows nothing and there is no row to tap.
     * Each successful load replaces it with a new list.
     */
    ArrayList<Receipt> receipts = new ArrayList<>();

    private void loadReceipts() {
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
                        Log.d("veer receipt", res);
                        try {
                            // Here the reply is a JSON object holding Table, not an array. Without
                            // a Table key nothing changes, and the previous list stays on screen.
                            JSONObject response = new JSONObject(res);
                            if (response.has("Table")) {
                                JSONArray array = response.getJSONArray("Table");
                                // Filled apart and swapped in with its adapter, so a tap always
                                // reads the list on screen.
                                ArrayList<Receipt> list = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    Receipt receipt = new Receipt();
                                    receipt.date = object.getString("Date");
                                    receipt.operator = object.getString("Operator");
                                    receipt.subscriber = object.getString("Subscriber");
                                    receipt.opTid = object.getString("op_tid");
                                    receipt.status = object.getString("Status");
                                    receipt.reply = object.getString("resp_msg");
                                    // TID is read as an int and every other field as a string. A
                                    // row missing any of these keys, or with a TID that is not an
                                    // integer, throws. The whole load is then dropped with a Fail
                                    // toast, because the partial list is never assigned.
                                    receipt.tid = object.getInt("TID");
                                    receipt.amount = object.getString("recharge_amount");
                                    list.add(receipt);
                                }
                                receipts = list;
                                // A new adapter is set instead of notifying the old one, because
                                // the old adapter still holds the previous list object.
                                receiptList.setAdapter(new ReceiptAdapter(getActivity(), receipts));
                            }
                        } catch (JSONException e) {
                            Log.d("veer err", "" + e.getMessage());
                            Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure or timeout shows the error text and leaves the previous list in
                // place.
                Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("WalletID", "1");
                return params;
            }
        };
        // 30 second timeout and no retries, so a slow reply fails once instead of being requested
        // again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        Volley.newRequestQueue(getActivity()).add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_receipt, container, false);
        DashboardActivity.toolbar.setTitle("Receipt");
        userSession = new PreferenceStore(getActivity());
        receiptList = (ListView) rootView.findViewById(R.id.listViewReceipt);

        receiptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the ListView and matches receipts, because the list and its
                // adapter were set together in onResponse.
                final Receipt receipt = receipts.get(position);
                // Lines are joined with CRLF, with blank lines after the title and before Reply.
                // The same string is both the dialog message and the shared text. For a row with
                // tid 1042, the dialog shows "TID : 1042" and the share subject is "Receipt
                // TID:1042".
                final String receiptText = userSession.getCompanyName() + "\r\n"
                        + "Money Transfer Receipt\r\n\r\n"
                        + "Date : " + receipt.date + "\r\n"
                        + "TID : " + receipt.tid + "\r\n"
                        + "Mode :" + receipt.operator + "\r\n"
                        + "A/c / Cust No : " + receipt.subscriber + "\r\n"
                        + "Amount :" + receipt.amount + "\r\n"
                        + "Bank Ref :" + receipt.opTid + "\r\n"
                        + "Status :" + receipt.status + "\r\n\r\n"
                        + "Reply :" + receipt.reply + "\r\n";

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                builder.setTitle("Receipt");
                builder.setMessage(receiptText);
                // Share is the negative button and Close the positive one. Either button closes
                // the dialog, Share after starting the chooser.
                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Receipt TID:" + receipt.tid);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, receiptText);
                        // createChooser makes the system list the apps that accept plain text,
                        // titled "Share Receipt", instead of opening a default app.
                        startActivity(Intent.createChooser(shareIntent, "Share Receipt"));
                    }
                });
                builder.setPositiveButton("Close", null);
                builder.create().show();
            }
        });

        // Called from onCreateView, so the transfers are fetched again each time the view is
        // rebuilt.
        loadReceipts();
        return rootView;
    }

    /**
     * One MiniReport row. tid comes from TID, opTid from op_tid (shown as Bank Ref), reply from
     * resp_msg and amount from recharge_amount; the rest come from keys of the same name.
     */
    class Receipt {
        int tid;
        String date, operator, subscriber, opTid, amount, status, reply;
    }

    class ReceiptAdapter extends BaseAdapter {
        /**
         * The same list object the fragment holds in receipts when this adapter is set. The
         * adapter only reads it.
         */
        ArrayList<Receipt> receipts;
        private LayoutInflater inflater;

        ReceiptAdapter(Context context, ArrayList<Receipt> receipts) {
            this.receipts = receipts;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return receipts.size();
        }

        @Override
        public Object getItem(int position) {
            return receipts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when the ListView has none to reuse.
            // Every field is set again below, so no text from an earlier row remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.minitransaction, null);
            }
            Receipt receipt = receipts.get(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(receipt.subscriber);
            ((TextView) convertView.findViewById(R.id.tvOperator)).setText(receipt.operator);
            ((TextView) convertView.findViewById(R.id.tvCost)).setText(receipt.amount);
            ((TextView) convertView.findViewById(R.id.tvDate)).setText(receipt.date);
            ((TextView) convertView.findViewById(R.id.tvTid)).setText("" + receipt.tid);
            ((TextView) convertView.findViewById(R.id.tvResp)).setText(receipt.reply);
            TextView statusView = (TextView) convertView.findViewById(R.id.tvStatus);
            statusView.setText(receipt.status);
            // Only a status equal to Success, in any case, is drawn in the primary dark colour;
            // every other status is red. The colour is set on every call because a recycled row
            // still carries its last colour.
            statusView.setTextColor(receipt.status.equalsIgnoreCase("Success")
                    ? getResources().getColor(R.color.colorPrimaryDark) : Color.RED);
            return convertView;
        }
    }
}
