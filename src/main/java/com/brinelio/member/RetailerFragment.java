/*
 * Lists the members under one parent account, fetched by POST from the server's ViewRetailer
 * endpoint, and lets the user act on a tapped member. onCreateView takes the parent id from the
 * session, replaces it with ViewRetailerFragment.viewParentId when that is set, and then calls
 * loadRetailers, which the Go button also calls. A tap copies the member's fields into public
 * static fields that other screens read, for example TransactionReportFragment reading
 * selectedMobile and selectedMemberId, and then opens an options dialog that navigates by
 * replacing content_frame. RetailerAdapter draws each row through a RetailerViewHolder.
 */
package com.brinelio.member;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.fragment.app.FragmentTransaction;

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
 * The screen state lives partly in instance fields, which are rebuilt on each onCreateView, and
 * partly in static fields that outlive the fragment and are shared with other screens.
 */
public class RetailerFragment extends Fragment {
    LinearLayout rootLayout;
    EditText searchInput;
    Button searchButton;
    ListView retailerList;
    ArrayList<Retailer> retailers;
    /**
     * These selected* statics keep the last tapped member until another tap overwrites them, so
     * they stay set after this screen is left.
     */
    public static String selectedCompanyName = "";
    public static String selectedName = "";
    public static String selectedMobile = "";
    public static String selectedMemberId = "";
    public static String selectedType = "";
    /**
     * Static because getParams reads it when the request body is built; whatever value it holds at
     * that moment is sent as ParentID.
     */
    public static String parentId = "";
    /**
     * The balance as a double, shown raw in the dialog: a balance of 1500 prints as "Rs.1500.0".
     */
    public static double selectedBalance;
    ArrayList<String> companyNames;
    PreferenceStore session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_view, container, false);
        DashboardActivity.toolbar.setTitle("View Retailer");
        session = new PreferenceStore(getActivity());
        // Reset to the logged-in member on every view creation, so a distributor picked on a
        // previous visit does not carry over unless lines below override it.
        parentId = session.getMemberId();
        retailerList = (ListView) rootLayout.findViewById(R.id.listRetailer);
        searchButton = (Button) rootLayout.findViewById(R.id.btnGo);
        searchInput = (EditText) rootLayout.findViewById(R.id.etSearchString);
        // viewMemberName is filled by the "Show Member" button, so a non-empty value means this
        // screen was opened to list a distributor's members and takes that distributor's company
        // name as its title.
        if (ViewRetailerFragment.viewMemberName.length() > 0) {
            DashboardActivity.toolbar.setTitle(ViewRetailerFragment.viewTitle);
        }
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRetailers();
            }
        });

        retailerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the retailers field, which onResponse assigns together with
                // the adapter, so the list tapped and the list read stay the same.
                Retailer selected = retailers.get(position);
                selectedCompanyName = selected.getCompanyName();
                selectedName = selected.getName();
                selectedMobile = selected.getMobile();
                // String concatenation turns a null member id into the text "null" instead of
                // throwing.
                selectedMemberId = "" + selected.getMemberId();
                selectedType = selected.getType();
                // A substring test, so any type containing "Distribu" counts. The member then
                // becomes the parent, and the next loadRetailers call, such as pressing Go, posts
                // its id as ParentID.
                if (selectedType.contains("Distribu")) {
                    parentId = selected.getMemberId();
                }
                selectedBalance = selected.getBalance();
                // "Active" does not contain "In-Active", so only rows whose status includes that
                // exact text are blocked from the options dialog.
                if (!selected.status.contains("In-Active")) {
                    showRetailerOptions();
                } else {
                    Toast.makeText(getActivity(), "Operation cannot performed " + selectedMobile + " is In-Active status", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Runs after the tap listener is set but before the first load, so the initial request
        // already uses the drilled-down parent.
        if (ViewRetailerFragment.viewParentId.length() > 0) {
            parentId = ViewRetailerFragment.viewParentId.trim();
        }
        loadRetailers();
        return rootLayout;
    }

    /**
     * Builds a dialog for the member chosen last, reading only the static selected* fields the tap
     * handler has just written.
     */
    private void showRetailerOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle(selectedCompanyName);
        // Lines are split with \r\n, giving the name, then "RMN: <mobile>", then "Balance:
        // Rs.<balance>".
        builder.setMessage(selectedName + "\r\nRMN: " + selectedMobile + "\r\nBalance: Rs." + selectedBalance);
        builder.setPositiveButton("Bal Transfer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The target fragment is created with no arguments; the member id and name reach
                // it through ViewRetailerFragment's static fields, which must be written before
                // the replace is committed.
                ViewRetailerFragment.selectedRetailerId = selectedMemberId;
                ViewRetailerFragment.selectedRetailerName = selectedName;
                Fragment fragment = new BalanceTransferFragment();
                androidx.fragment.app.FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Replacing content_frame removes this fragment's view; its static selected*
                // fields stay as they are for the next screen.
                ft.replace(R.id.content_frame, fragment);
                ft.commit();
                FragmentTransaction tran = fm.beginTransaction();
                tran.addToBackStack(null);
                tran.commit();
            }
        });
        builder.setNegativeButton("Show Transaction", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Nothing is passed here: the selected* statics written on the tap remain
                // available to the transaction screens, which read selectedMobile and
                // selectedMemberId from this class.
                Fragment fragment = new TransactionListFragment();
                androidx.fragment.app.FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.commit();
                FragmentTransaction tran = fm.beginTransaction();
                tran.addToBackStack(null);
                tran.commit();
            }
        });
        // Only members whose type contains "Distribu" get the third button, so the dialog has two
        // buttons for every other member.
        if (selectedType.contains("Distribu")) {
            builder.setNeutralButton("Show Member", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The new screen lists the members whose parent is this distributor.
                    ViewRetailerFragment.viewParentId = selectedMemberId;
                    ViewRetailerFragment.viewMemberName = selectedName;
                    ViewRetailerFragment.viewTitle = selectedCompanyName;
                    Fragment fragment = new ViewRetailerFragment();
                    androidx.fragment.app.FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.commit();
                    FragmentTransaction tran = fm.beginTransaction();
                    tran.addToBackStack(null);
                    tran.commit();
                }
            });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Posts uniqueToken, ParentID and SearchString to ViewRetailer and fills the list from the
     * reply. Volley calls the listener on the main thread, and every failure path leaves the old
     * list and adapter in place.
     */
    public void loadRetailers() {
        // New lists, put in the fields only with their adapter: the click handler reads the
        // fields, so until a response sets the new adapter it keeps reading the list shown.
        final ArrayList<String> companyNames = new ArrayList<>();
        final ArrayList<Retailer> retailers = new ArrayList<>();
        // The URL is the session's server base followed by "ViewRetailer"; the base must therefore
        // end so that the two join into a valid path.
        Request<String> request = new StringRequest(Request.Method.POST, session.getServerUrl() + "ViewRetailer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The screen was left before the reply came: there is nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                try {
                    // The trimmed reply must be a top-level JSON array. Any row missing one of the
                    // keys read below throws JSONException, which abandons the whole parse before
                    // the fields are replaced.
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Retailer retailer = new Retailer();
                        retailer.setName(jsonObject.getString("Name"));
                        retailer.setCompanyName(jsonObject.getString("CompanyName"));
                        retailer.setSn(jsonObject.getInt("SN"));
                        retailer.setMemberId(jsonObject.getString("member_id"));
                        retailer.setMobile(jsonObject.getString("MobileNo"));
                        retailer.setType(jsonObject.getString("Type"));
                        retailer.setStatus(jsonObject.getString("Status"));
                        retailer.setBalance(jsonObject.getDouble("balance"));
                        retailer.setBalance2(jsonObject.getDouble("balance2"));
                        retailer.setMemberCode(jsonObject.getString("member_code"));
                        retailer.setAllowWallet2(jsonObject.getBoolean("allow_wallet2"));
                        retailers.add(retailer);
                        // companyNames runs parallel to retailers, one trimmed name per row, in
                        // the same order.
                        companyNames.add(jsonObject.getString("CompanyName").trim());
                    }
                    // Both lists and the adapter are swapped at the same point, so the tap handler
                    // and the adapter see the new rows together.
                    RetailerFragment.this.companyNames = companyNames;
                    RetailerFragment.this.retailers = retailers;
                    RetailerAdapter adapter = new RetailerFragment.RetailerAdapter(getActivity(), retailers);
                    retailerList.setAdapter(adapter);
                    // The same reply is parsed a second time as an object; when it has a "Table1"
                    // array, each entry's balance is written to the session in turn, so with three
                    // entries the third entry's balance is the one that remains.
                    JSONObject objBal = new JSONObject(response);
                    if (objBal.has("Table1")) {
                        JSONArray array = objBal.getJSONArray("Table1");
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object = array.getJSONObject(j);
                            String retailerBalance = "" + object.getString("balance");
                            session.setBalance(retailerBalance);
                        }
                    }
                } catch (JSONException ex) {
                    // Only logged: the user sees no message and the previous list stays on screen.
                    Log.d("alex err", ex.getMessage() + "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A reply arriving after the screen was left has no activity to show a toast on,
                // so it is dropped.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("ParentID", parentId);
                Log.d("alex MemberID frm VDLF", "" + parentId);
                // An empty search box sends an empty SearchString.
                params.put("SearchString", "" + searchInput.getText().toString().trim());
                Log.d("alex SearchStri frmVDLF", "" + searchInput.getText().toString().trim());
                return params;
            }
        };

        // 30-second timeout with up to 5 retries; with a backoff multiplier of 1.0 Volley doubles
        // the timeout on each retry, giving 30 s, then 60 s, 120 s and so on.
        request.setRetryPolicy(new DefaultRetryPolicy(30*1000, 5, 1.0F));
        Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * One row of the ViewRetailer reply, filled field by field in onResponse through the setters
     * below.
     */
    class Retailer {
        String companyName;
        String memberId;
        String name;
        String mobile;
        /**
         * balance is shown as "BAL:" and balance2 as "DMT:" in each row.
         */
        double balance, balance2;
        String memberCode;
        String type;
        /**
         * When false, the row shows "In-Active" in place of the balance2 value.
         */
        boolean allowWallet2;

        public double getBalance() {
            return balance;
        }

        public double getBalance2() {
            return balance2;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getMemberCode() {
            return memberCode;
        }

        public String getMemberId() {
            return memberId;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        /**
         * The tap handler reads this field directly instead of through getStatus; both give the
         * same value.
         */
        String status;

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setBalance2(double balance2) {
            this.balance2 = balance2;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setMemberCode(String memberCode) {
            this.memberCode = memberCode;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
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
            this.type = type;
        }

        public boolean isAllowWallet2() {
            return allowWallet2;
        }

        public void setAllowWallet2(boolean allowWallet2) {
            this.allowWallet2 = allowWallet2;
        }
    }

    /**
     * Binds a fixed list of Retailer rows to the ListView. getItem returns the position, not the
     * row, so callers take the row from the fragment's retailers list instead.
     */
    public class RetailerAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        ArrayList<Retailer> retailers;

        public RetailerAdapter(Context context, ArrayList<Retailer> retailers) {
            this.retailers = retailers;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            // The count comes from the list given to the constructor; the fragment replaces the
            // whole adapter when new data arrives.
            return retailers.size();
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
            RetailerFragment.RetailerViewHolder holder = null;
            // first time when the list is rendered the convert view has no view to repeat
            // as soon as there will be a view in the list
            // it will not be null and will go into else
            if (convertView == null) {
                holder = new RetailerFragment.RetailerViewHolder();
                view = inflater.inflate(R.layout.retailer, null);
                holder.nameView = (TextView) view.findViewById(R.id.tvName);
                holder.mobileView = (TextView) view.findViewById(R.id.tvMobile);
                holder.counterView = (TextView) view.findViewById(R.id.tvCounter);
                holder.balanceView = (TextView) view.findViewById(R.id.tvBalance);
                holder.balance2View = (TextView) view.findViewById(R.id.tvBalance2);
                holder.memberIdView = (TextView) view.findViewById(R.id.tvMemberID);
                view.setTag(holder);
            } else {
                holder = (RetailerFragment.RetailerViewHolder) convertView.getTag();
            }
            // Recycled row views keep the texts and colors of their previous row, so every text is
            // set on each bind and the colors below are set in both branches.
            Retailer item = retailers.get(position);
            holder.balance2View.setText("DMT:" + item.getBalance2());
            holder.memberIdView.setText(item.getMemberCode() + "");
            holder.nameView.setText(item.getName() + "");
            holder.mobileView.setText(item.getMobile() + "");
            holder.balanceView.setText("BAL:" + item.getBalance());
            holder.counterView.setText(item.getCompanyName() + "");
            // Checked before status, so the In-Active status branch wins: a row with status
            // "In-Active" shows "In-Active" for both balances whatever allowWallet2 holds.
            if (!item.isAllowWallet2()) {
                holder.balance2View.setText("In-Active");
            }
            // Example: status "Active" with allowWallet2 false gives "BAL:<value>" in
            // colorPrimaryDark and "In-Active" in blue for balance2, with the name in black.
            if (item.getStatus().contains("In-Active")) {
                holder.balanceView.setText("In-Active");
                holder.balance2View.setText("In-Active");
                holder.counterView.setTextColor(Color.RED);
                holder.balance2View.setTextColor(Color.RED);
                holder.nameView.setTextColor(Color.RED);
                holder.balanceView.setTextColor(Color.RED);

            } else {
                // These four views are set back to normal colors here because a recycled view may
                // still be red from an In-Active row; the mobile and member-id views are never
                // recolored.
                holder.counterView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                holder.balanceView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                holder.nameView.setTextColor(Color.BLACK);
                holder.balance2View.setTextColor(Color.BLUE);
            }
            return view;
        }
    }

    /**
     * Caches a row's six TextViews, looked up once when the row is inflated and stored with
     * setTag, so later binds of that view skip findViewById.
     */
    class RetailerViewHolder {
        TextView nameView;
        TextView memberIdView;
        TextView mobileView;
        TextView counterView;
        TextView balanceView;
        TextView balance2View;
    }
}
