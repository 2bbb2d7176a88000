/*
 * Fetches the DMT slab chart with a Volley POST and lists each slab's minimum amount, maximum
 * amount and charge. onCreateView sets up the row click handler and then calls loadSlabRates. That
 * method fills slabs from the response's Table array and sets the adapter only afterwards, so rows
 * can be tapped only once data has arrived. A Table1 array in the same response updates the stored
 * balance. Tapping a row writes its details into two static strings and shows a dialog that can
 * share them as plain text.
 */
package com.brinelio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlabRateFragment extends Fragment {

    /**
     * Holds one row's three TextViews. It is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    class SlabViewHolder
    {
        TextView minAmountView;
        TextView maxAmountView;
        TextView chargesView;


    }

    /**
     * One slab row. The amounts and charge are kept as the strings the server sent, without
     * numeric parsing.
     */
    class SlabRate{

        String minAmount;
        String maxAmount;
        String charges;


        public String getCharges() {
            return charges;
        }

        public String getMaxAmount() {
            return maxAmount;
        }

        public String getMinAmount() {
            return minAmount;
        }

        public void setCharges(String charges) {
            this.charges = charges;
        }

        public void setMaxAmount(String maxAmount) {

            this.maxAmount = maxAmount;
        }

        public void setMinAmount(String minAmount) {
            this.minAmount = minAmount;
        }

        /**
         * Accepts the SN value but stores nothing, so the serial number read from each row is
         * dropped.
         */
        public void setSn(int sn) {
        }
    }

    LinearLayout rootLayout;
    PreferenceStore session;
    ListView slabList;
    /**
     * Replaced with a new list on each loadSlabRates call before the request is sent. The click
     * listener indexes it by position.
     */
    ArrayList<SlabRate> slabs;
    /**
     * Static, so the last tapped slab's text outlives this fragment. The Share button reads this
     * field and selectedCharges instead of the row.
     */
    public static String slabDetails = "";
    public static String selectedCharges = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout=(LinearLayout) inflater.inflate(R.layout.fragement_dmt_slab_rate,container,false);
        DashboardActivity.toolbar.setTitle("DMT Slab Chart");

        session=new PreferenceStore(getActivity());


        slabList=(ListView) rootLayout.findViewById(R.id.gridMember);


        slabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes slabs directly, because SlabAdapter shows the list in order.
                SlabRate slabRate=slabs.get(position);
                selectedCharges = slabRate.getCharges();
                // For a row with MinAmount 100, MaxAmount 1000 and Charge 10, this gives three
                // lines, Amount From : 100, Amount To : 1000 and Charges : 10, each ending in a
                // newline.
                slabDetails =
                        "Amount From : "+slabRate.getMinAmount()+"\n"+
                                "Amount To : "+slabRate.getMaxAmount()+"\n"+
                                "Charges : "+slabRate.getCharges()+"\n";

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                builder.setTitle("DMT Slab Rates");
                builder.setMessage(slabDetails);

                // Share sits in the negative button slot. It sends slabDetails as plain text, with
                // the charge in the subject, through the system chooser.
                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + selectedCharges);
                        intent.putExtra(Intent.EXTRA_TEXT, slabDetails);
                        startActivity(Intent.createChooser(intent, "Share link!"));
                    }
                });
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User closed the dialog
                    }
                });

                // Create the AlertDialog
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        // Runs after the click listener is set. The list stays empty until the response arrives.
        loadSlabRates();

        return  rootLayout;
    }




    private void loadSlabRates()
    {
        slabs=new ArrayList<SlabRate>();
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Purchase Data");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // Cancelable, so the user can close the wait dialog while the request keeps running.
        progressDialog.setCancelable(true);
        progressDialog.show();




        // The endpoint name is appended directly to the stored base URL.
        String url = session.getServerUrl() + "DmtSlabRate";

        Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("nilo purchase", response);
                try {

                    JSONObject responseObject = new JSONObject(response);

                    // When the fragment is no longer attached, the rows are skipped, but Table1
                    // below is still applied to the stored balance.
                    if (responseObject.has("Table") && isAdded()) { // the rows only while the screen is there


                        JSONArray slabRows = responseObject.getJSONArray("Table");


                        for (int i = 0; i < slabRows.length(); i++) {

                            JSONObject row = slabRows.getJSONObject(i);

                            // A row with OutputData is a server message, not a slab: it is shown
                            // in an error dialog and not added. Any other row must carry SN,
                            // MinAmount, MaxAmount and Charge, or getInt or getString throws
                            // JSONException.
                            if(row.has("OutputData"))
                            {
                                String msg = row.getString("OutputData");
                                DialogHelper.show(getActivity(), "Error", msg);
                            }
                            else
                            {


                                SlabRate slabRate = new SlabRate();
                                slabRate.setSn(row.getInt("SN"));
                                slabRate.setMinAmount(row.getString("MinAmount"));
                                slabRate.setMaxAmount(row.getString("MaxAmount"));
                                slabRate.setCharges(row.getString("Charge"));

                                slabs.add(slabRate);

                            }

                        }

                        // Built after the loop, so the adapter gets every slab from this response
                        // at once.
                        SlabAdapter adapter = new SlabRateFragment.SlabAdapter(getActivity(), slabs);
                        slabList.setAdapter(adapter);

                    }
                    if (responseObject.has("Table1")) {


                        JSONArray balances = responseObject.getJSONArray("Table1");

                        // Each row overwrites the stored balance, so with several rows the last
                        // one's value stays.
                        for (int i = 0; i < balances.length(); i++)
                        {

                            JSONObject row = balances.getJSONObject(i);
                            String balance = "" + row.getString("balance");
                            session.setBalance(balance);

                        }


                    }


                } catch (JSONException e) {
                    // A failure inside the Table loop leaves the rows added so far in slabs, but
                    // no adapter is set, so the list shows nothing new.
                    Log.d("nilo err", "" + e.getMessage());
                    Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged and the dialog closed. The list stays empty and
                // no message is shown.
                Log.d("nilo err", "" + error.getMessage());
                progressDialog.dismiss();
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();

                // Sent as form fields, with WalletID fixed at 0 for this request.
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("WalletID","0");


                return params;
            }
        };

        //Adding request to the queue
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // Creates a new request queue for this one call. The retry policy above gives a single
        // 30,000 ms attempt with no retries and a backoff multiplier of 1.
        Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * Shows slabs in list order with cells from R.layout.dmt_slab_grid, reusing recycled cells
     * through the SlabViewHolder tag.
     */
    public class SlabAdapter  extends BaseAdapter {
        private LayoutInflater inflater;
        ArrayList<SlabRate> slabs;



        public SlabAdapter(Context context, ArrayList<SlabRate> slabs) {
            this.slabs = slabs;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }



        @Override
        public int getCount() {
            return slabs.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the SlabRate.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SlabRate rate = slabs.get(position);

            SlabViewHolder holder;

            if (convertView == null) {
                holder = new SlabViewHolder();
                convertView = inflater.inflate(R.layout.dmt_slab_grid, null);
                holder.minAmountView = (TextView) convertView.findViewById(R.id.tvMinAmount);
                holder.maxAmountView = convertView.findViewById(R.id.tvMaxAmount);
                holder.chargesView = (TextView) convertView.findViewById(R.id.tvCharges);


                convertView.setTag(holder);
            } else {
                holder = (SlabViewHolder) convertView.getTag();
            }

            // All three views are set on every call, because a recycled row still shows the
            // previous slab.
            holder.minAmountView.setText(rate.getMinAmount());
            holder.maxAmountView.setText(""+ rate.getMaxAmount());
            holder.chargesView.setText(rate.getCharges());


            return convertView;

        }
    }
}
