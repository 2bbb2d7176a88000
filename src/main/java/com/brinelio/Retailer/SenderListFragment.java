/*
 * Shows the retailer's list of money-transfer senders and hands a chosen sender, or a blank new
 * one, to DmtSenderFragment. fetchSenders posts the member's token, member ID and the typed number
 * to the GetSenderList endpoint, then rebuilds the list from the reply's "Table" rows. It runs
 * once when the view is created, on each search tap, and whenever the number field reaches exactly
 * 10 characters. SenderAdapter draws each SenderItem through a view holder with a coloured initial
 * badge. Navigation passes data through DmtSenderFragment's static fields, which are set before
 * the new fragment is created and committed.
 */
package com.brinelio.Retailer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brinelio.DialogHelper;
import com.brinelio.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SenderListFragment extends Fragment {
    /**
     * Replaced by a fresh list on each reply; the adapter keeps its own reference to it, and the
     * item-click handler reads rows through that reference.
     */
    ArrayList<SenderItem> senders = new ArrayList<>();
    FrameLayout rootView;
    /**
     * Created in onCreateView; fetchSenders reads the server URL, token and member ID from it, so
     * fetchSenders cannot run before the view has been created.
     */
    PreferenceStore sessionManager;
    EditText senderNumberInput;
    Button searchButton, addSenderButton;
    ListView senderListView;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    /**
     * Shows a cancelable progress dialog, then queues a POST. The dialog is dismissed on either a
     * reply or an error. Closing it early only hides it; the request still completes and its reply
     * is still handled.
     */
    public void fetchSenders() {
        final ProgressDialog pd = new ProgressDialog(getActivity(),com.brinelio.R.style.CustomAlertDialog);
        pd.setTitle("Fetching Data..");
        pd.setMessage("Please Wait..");
        pd.setIcon(com.brinelio.R.drawable.notification);
        pd.setCancelable(true);
        pd.show();
        // The endpoint name is appended straight onto the stored server URL with no separator
        // added.
        String url = sessionManager.getServerUrl() + "GetSenderList";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("taro GetBenificiary", response);
                pd.dismiss();
                if (!isAdded()) return; // the screen was left before the reply came
                // The field is reset before parsing. A reply without a "Table" array therefore
                // leaves the field empty while the list view keeps its previous adapter.
                senders = new ArrayList<>();
                try {
                    JSONObject respObj = new JSONObject(response);
                    if (respObj.has("Table")) {
                        JSONArray jsonArray = respObj.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = jsonArray.getJSONObject(i);
                            SenderItem senderItem = new SenderItem();
                            // A row carrying OutputData is treated as a server message: it is
                            // shown in an alert and is not added. Every other row must hold all
                            // the fields read below, or the JSONException ends parsing before the
                            // list is refreshed.
                            if (row.has("OutputData")) {
                                DialogHelper.showAlert(getActivity(), "Error", row.getString("OutputData"));
                            } else {
                                senderItem.setMemberId(row.getInt("MemberID"));
                                senderItem.setMobileNumber(row.getString("MobileNumber"));
                                senderItem.setSenderName(row.getString("SenderName"));
                                senderItem.setTime(row.getString("Time").trim());
                                senderItem.setStatus(row.getBoolean("Status"));
                                senderItem.setSenderId(row.getInt("SenderID"));
                                senderItem.setMemberId(row.getInt("MemberID"));
                                senders.add(senderItem);
                            }
                        }
                        // The adapter is rebuilt even when no rows were added, so a reply made
                        // only of message rows clears the visible list.
                        SenderAdapter adapter = new SenderAdapter(getActivity(), senders);
                        senderListView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged; the user sees no message and the list keeps
                    // its previous content.
                    Log.d("taro err", e.getMessage() + "");
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts only close the dialog, leaving the list as it was.
                pd.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the number sent is the
                // field's trimmed text at that moment. An empty field sends an empty SenderNo.
                Log.d("taro etSenderNumber", senderNumberInput.getText().toString() + "");
                String senderPhone = senderNumberInput.getText().toString().trim();
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", sessionManager.getUniqueToken());
                params.put("MemberID", sessionManager.getMemberId());
                params.put("SenderNo", senderPhone);
                return params;
            }
        };

        // 30 000 ms timeout with zero retries, so a slow server produces one error callback rather
        // than a repeated post.
        int socketTimeout = 30000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        // A new request queue is created on each call.
        Volley.newRequestQueue(getActivity()).add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and the preference store are set up first because the listeners, and the
        // fetchSenders call at the end, depend on them.
        rootView = (FrameLayout) inflater.inflate(com.brinelio.R.layout.fragment_dmt_home, container, false);
        sessionManager = new PreferenceStore(getActivity());
        searchButton = (Button) rootView.findViewById(com.brinelio.R.id.btnSearchSender);
        addSenderButton = (Button) rootView.findViewById(com.brinelio.R.id.fabAddSender);
        senderNumberInput = (EditText) rootView.findViewById(com.brinelio.R.id.etSenderNumber);
        senderListView = (ListView) rootView.findViewById(com.brinelio.R.id.listViewSender);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchSenders();

            }
        });
        addSenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a sender clears the static hand-off fields before DmtSenderFragment is
                // created, so it opens blank instead of showing the previous sender.
                DmtSenderFragment.senderNumber = "";
                DmtSenderFragment.senderName = "";
                DmtSenderFragment.otp = "";
                DmtSenderFragment dmtSenderFragment = new DmtSenderFragment();
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(com.brinelio.R.id.content_frame, dmtSenderFragment, "dmtsender");
                // Added to the back stack, so Back returns to this list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });
        senderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the sender from the adapter's own list because getItem returns only the
                // position. Only the mobile number is passed; the name and OTP are cleared.
                String senderNumber = ((SenderAdapter) parent.getAdapter()).senders.get(position).getMobileNumber();
                DmtSenderFragment.senderNumber = senderNumber;
                DmtSenderFragment.senderName = "";
                DmtSenderFragment.otp = "";
                DmtSenderFragment dmtSenderFragment = new DmtSenderFragment();
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(com.brinelio.R.id.content_frame, dmtSenderFragment, "dmtsender");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        senderNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Fires each time the text becomes exactly 10 characters long, for example when the
            // tenth digit is typed or an eleventh is deleted. No other length starts a search.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Search as soon as a full 10-digit number has been typed
                if (!s.equals("") && s.length() == 10) {
                    fetchSenders();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // Initial load when the view is created, sending whatever the number field holds at that
        // time.
        fetchSenders();
        return rootView;
    }

    /**
     * List adapter over a SenderItem list. getItem and getItemId both return the position, so
     * callers reach row data through the senders field.
     */
    public class SenderAdapter extends BaseAdapter {
        ArrayList<SenderItem> senders = new ArrayList<>();
        private LayoutInflater inflater;


        public SenderAdapter(Context context, ArrayList<SenderItem> senders) {

            this.senders = senders;

            try {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {

            }
        }

        @Override
        public int getCount() {
            return senders.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates sender_list only when no recycled view is given, and stores its three TextViews
         * in a SenderViewHolder tag. Recycled rows reuse that holder, so only their text and badge
         * colour are rewritten.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SenderViewHolder viewHolder;
            SenderItem sender = senders.get(position);
            if (convertView == null) {
                viewHolder = new SenderViewHolder();
                convertView = inflater.inflate(com.brinelio.R.layout.sender_list, null);
                viewHolder.initialView = (TextView) convertView.findViewById(com.brinelio.R.id.imageName);
                viewHolder.mobileView = (TextView) convertView.findViewById(com.brinelio.R.id.tvSenderNo);
                viewHolder.nameView = (TextView) convertView.findViewById(com.brinelio.R.id.tvSenderName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SenderViewHolder) convertView.getTag();
            }

            // The badge shows the upper-cased first letter only for names longer than two
            // characters. For example, "abc" gives "A", while "ab" or an empty name keeps the
            // default "M".
            String firstLetter = "M";
            if (    sender.getSenderName().length()>2)
            {
                firstLetter = sender.getSenderName().toUpperCase().substring(0, 1);
            }

            viewHolder.mobileView.setText(sender.getMobileNumber());
            viewHolder.nameView.setText(sender.getSenderName());
            ShapeDrawable drawable;
            viewHolder.initialView.setText(firstLetter);
            Log.d("taro senderClass",""+sender.getSenderName());
            // Give the initial badge a random background colour
            Random rnd = new Random();
            // A new random opaque colour is picked on every bind, so a row's badge colour changes
            // each time the row is scrolled back into view.
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            // The colour is applied according to the background's drawable type; a background of
            // any other type keeps its own colour.
            Drawable mDrawable = viewHolder.initialView.getBackground();
            if (mDrawable instanceof ShapeDrawable) {
                drawable =(ShapeDrawable) viewHolder.initialView.getBackground();
                drawable.getPaint().setColor(color);
            } else if (mDrawable instanceof GradientDrawable) {
                ((GradientDrawable) mDrawable).setColor(color);
            } else if (mDrawable instanceof ColorDrawable) {
                ((ColorDrawable) mDrawable).setColor(color);
            }



            return convertView;


        }


    }

    /**
     * Holder for one parsed row. Only the name and mobile number have getters, and only those two
     * are shown by the list.
     */
    class SenderItem {
        int SenderID;
        int MemberID;
        String MobileNumber;
        String SenderName;
        boolean Status;
        String Time;

        public String getSenderName() {
            return SenderName;
        }

        public String getMobileNumber() {
            return MobileNumber;
        }

        public void setSenderName(String senderName) {
            this.SenderName = senderName;
        }

        public void setMobileNumber(String mobileNumber) {
            this.MobileNumber = mobileNumber;
        }

        public void setStatus(boolean status) {
            this.Status = status;
        }

        public void setTime(String time) {
            this.Time = time;
        }

        public void setSenderId(int senderId) {
            this.SenderID = senderId;
        }

        public void setMemberId(int memberId) {
            this.MemberID = memberId;
        }
    }

    /**
     * Stored in each row's tag so getView finds the three text views without calling findViewById
     * again.
     */
    class SenderViewHolder {
        TextView initialView;
        TextView mobileView;
        TextView nameView;


    }


}
