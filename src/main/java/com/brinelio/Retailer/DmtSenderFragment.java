/*
 * Drives the sender lookup and beneficiary list of a money-transfer screen. fetchBeneficiaries
 * posts the sender number, name and OTP to GetBenificiaryList, and each reply either reveals the
 * name or OTP input or fills the list. Those three values sit in static fields that the request
 * reads when it is sent, so they outlive the view and are shared by later fetches. Through
 * BeneficiaryAdapter each row can be shared, deleted by the same fetch with a keyword in the name
 * field, opened for transfer, or verified. Verification runs through VerifyAccountClickListener
 * and PasswordSubmitListener into verifyAccount, whose success dialog fetches the list again.
 */
package com.brinelio.Retailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brinelio.InputValidator;
import com.brinelio.PreferenceStore;
import com.brinelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DmtSenderFragment extends Fragment {

    TextView txtSenderName;
    TextView tvSenderNumber;
    EditText etSenderNumber;
    EditText etCustomerName;
    EditText etOtp;
    Button btnNext;
    LinearLayout layoutName;
    LinearLayout layoutOtp;
    LinearLayout layoutNext;
    LinearLayout rootView;
    LinearLayout layoutAddBeneficiary;
    LinearLayout layoutSenderMobile;
    LinearLayout scrollBeneficiaryList;
    ListView listViewBeneficiary;
    ImageView imgAddBeneficiary;
    PreferenceStore session;
    /**
     * These hold the details text and account number of the row last tapped or chosen for
     * deletion. They are static, so they keep the last value across fragment instances, and the
     * Share action reads them back.
     */
    public static String transactionDetails="";
    public static String selectedAccountNo="";

    /**
     * These are the sender inputs posted by fetchBeneficiaries. Because they are static,
     * onCreateView sees a 10-character number when this fragment is created again after a sender
     * was found, and fetches again at once. The delete flow briefly puts a keyword in senderName
     * and an account id in otp, and the request callbacks reset both to empty.
     */
    public static String senderNumber="";
    public static String senderName ="";
    public static String otp ="";
    /**
     * This is read from the stored DMT_PASSWORD_REQUIRE setting in onCreateView. Only the exact
     * value FALSE makes VerifyAccountClickListener hide the password field and prefill it.
     */
    String passwordRequired="TRUE";
    /**
     * This list backs both the item-click handler and the adapter. The Table1 branch clears and
     * refills this same instance, so list-view positions index straight into it.
     */
    ArrayList<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();

    public DmtSenderFragment(){ }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up before any listener is set or any fetch starts, because the
        // fetch's response handler writes to these fields.
        rootView = (LinearLayout)inflater.inflate(R.layout.fragment_dmt_sender, container,false);
        session = new PreferenceStore(getActivity());
        passwordRequired = session.getValue("DMT_PASSWORD_REQUIRE");
        etSenderNumber = (EditText)rootView.findViewById(R.id.etSender);
        etCustomerName = (EditText)rootView.findViewById(R.id.etCustName);
        etOtp = (EditText)rootView.findViewById(R.id.etOTP);
        btnNext = (Button)rootView.findViewById(R.id.btnNext);
        layoutNext=(LinearLayout)rootView.findViewById(R.id.LayoutNext);
        layoutName=(LinearLayout)rootView.findViewById(R.id.LayoutName);
        layoutOtp = (LinearLayout)rootView.findViewById(R.id.LayoutOTP);
        txtSenderName = (TextView)rootView.findViewById(R.id.txtSenderName);
        tvSenderNumber = (TextView)rootView.findViewById(R.id.tvSenderNumber);
        layoutAddBeneficiary = (LinearLayout)rootView.findViewById(R.id.layoutAddBenificiary);
        layoutSenderMobile = (LinearLayout)rootView.findViewById(R.id.LayoutSenderMobile);
        imgAddBeneficiary = (ImageView)rootView.findViewById(R.id.imgAddBeneficiary);
        listViewBeneficiary = (ListView)rootView.findViewById(R.id.listViewBeneficiary);
        scrollBeneficiaryList = (LinearLayout)rootView.findViewById(R.id.scrollBenificiaryList);

        // The number entry is shown again on every view creation. Only a reply that carries the
        // beneficiary list hides it.
        layoutSenderMobile.setVisibility(View.VISIBLE);
        // For example, returning to this screen after sender 9876543210 was loaded leaves
        // senderNumber at 10 characters, so the list is fetched without retyping. On a first visit
        // the field is empty and nothing is sent.
        if(senderNumber.length()==10){
            fetchBeneficiaries();
        }
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is the step button. Its label becomes Register or the OTP text depending on
                // the last reply, but each click sends the same request, now carrying whatever
                // name and OTP are typed. The trailing empty concatenations leave the values
                // unchanged.
                if (InputValidator.validateMobileNumber(etSenderNumber)) {
                    senderNumber = etSenderNumber.getText().toString().trim() + "";
                    senderName = etCustomerName.getText().toString().trim() + "";
                    otp = etOtp.getText().toString().trim() + "";
                    fetchBeneficiaries();
                }
            }
        });

        imgAddBeneficiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header views hold the sender found by the last list reply, so the add screen
                // gets the confirmed name and number rather than the typed ones.
                AddBeneficiaryFragment.senderName =txtSenderName.getText().toString().trim();
                AddBeneficiaryFragment.senderMobile =tvSenderNumber.getText().toString().trim();

                AddBeneficiaryFragment fragment = new AddBeneficiaryFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The add screen is added on top instead of replacing this one, and the
                // transaction goes on the back stack, so Back returns to this screen with its
                // views in place.
                fragmentTransaction.add(R.id.content_frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        etSenderNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lookup fires as soon as the field holds exactly ten characters, so a full
                // number needs no Next click. If the validator rejects those ten characters, the
                // sender header is cleared and the add icon hidden instead.
                if (!s.equals("")&& s.length() ==10 ) {
                    if (InputValidator.validateMobileNumber(etSenderNumber))
                        prepareAndFetchSender();
                    else {
                        layoutAddBeneficiary.setVisibility(View.INVISIBLE);
                        txtSenderName.setText("");
                        tvSenderNumber.setText("");
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        listViewBeneficiary.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list-view position indexes the fragment's beneficiaries list directly. This
                // matches the rows shown because the adapter was given that same list instance.
                Beneficiary beneficiary = beneficiaries.get(position);
                selectedAccountNo = beneficiary.getAccountNo();
                // CRLF breaks keep the four fields on separate lines, both in the dialog and in
                // the shared plain text.
                transactionDetails = "A/c.No.: " + beneficiary.getAccountNo()+"\r\n"+
                        "Name   : "+beneficiary.getName()+"\r\n"+
                        "IFSC   : "+beneficiary.getIfsc()+"\r\n"+
                        "Bank   : "+beneficiary.getBankName()+"\r\n";

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                alert.setTitle("Transaction Details");
                alert.setMessage(""+transactionDetails);
                // Share is wired to the negative button and Close to the positive one. Close's
                // empty handler just lets the dialog dismiss.
                alert.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:"+selectedAccountNo + "");
                        sendIntent.putExtra(Intent.EXTRA_TEXT,transactionDetails);
                        startActivity(Intent.createChooser(sendIntent, "Share link!"));
                    }});
                alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }});
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });

        return rootView;
    }
    private void prepareAndFetchSender()
    {
        // This path runs from the text watcher rather than the Next button. It loads the typed
        // number and the name and OTP fields into the shared statics, then fetches.
        senderNumber = etSenderNumber.getText().toString().toUpperCase().trim();
        if(etCustomerName.getText().toString().trim()!="")
            senderName = etCustomerName.getText().toString().trim();
        if(etOtp.getText().toString().trim()!="")
            otp = etOtp.getText().toString().trim();
        fetchBeneficiaries();
    }

    /**
     * One POST serves lookup, registration, OTP submission, list refresh and deletion; which one
     * the server performs depends only on the current senderNumber, senderName and otp. The reply
     * is a JSON object whose Table array carries status messages and whose Table1 array carries
     * beneficiary rows, and either array may be absent.
     */
    public void fetchBeneficiaries(){
        final String URL = session.getServerUrl() +"GetBenificiaryList";
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        progressDialog.setTitle("Fetching Data..");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // Cancelling the dialog does not cancel the request; the response handler still runs and
        // updates the views while this screen is still shown.
        progressDialog.setCancelable(true);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("ravo GetBenificiary",response);
                progressDialog.dismiss();
                // The delete keyword and account id are reset before the isAdded check, so they
                // are cleared even when the screen was left. Otherwise the next fetch would post
                // the keyword again.
                if ("DeleteAccount".equals(senderName)) { senderName = ""; otp = ""; }
                if (!isAdded()) return; // the screen was left before the reply came
                try {
                    JSONObject jObject = new JSONObject(response);
                    if(jObject.has("Table")){
                        JSONArray jresult = jObject.getJSONArray("Table");
                        for (int i = 0; i < jresult.length(); i++) {
                            JSONObject json = jresult.getJSONObject(i);
                            // OutputData is lower-cased so the phrase checks below ignore case,
                            // while the toasts still show the raw text.
                            String outputData = json.getString("OutputData").toLowerCase();
                            // A true status with the list-attached message means the sender
                            // exists. The number entry and the Next row are hidden, and the header
                            // shows the name and number the server returned, which later feed the
                            // add and transfer screens.
                            if (json.getString("Status").equalsIgnoreCase("True") && outputData.contains("benificiary list attached")) {
                                senderName = json.getString("SenderName");
                                senderNumber = json.getString("SenderNumber");
                                layoutSenderMobile.setVisibility(View.INVISIBLE);
                                layoutAddBeneficiary.setVisibility(View.VISIBLE);
                                scrollBeneficiaryList.setVisibility(View.VISIBLE);
                                txtSenderName.setText(senderName);
                                tvSenderNumber.setText(senderNumber);
                                layoutNext.setVisibility(View.INVISIBLE);
                                btnNext.setVisibility(View.INVISIBLE);


                            }
                            // The false-status messages pick the next step. An unregistered sender
                            // reveals the name field and turns Next into a register button, an OTP
                            // notice reveals the OTP field, and registration or an empty list
                            // opens the add-beneficiary screen. Any other false status only shows
                            // its message. In the first three cases the number field is locked, so
                            // later clicks post the same sender.
                            if (json.getString("Status").equalsIgnoreCase("False") && outputData.contains("sender is not registered")) {
                                Toast.makeText(getActivity(),"" + json.getString("OutputData"),Toast.LENGTH_LONG).show();
                                layoutName.setVisibility(View.VISIBLE);
                                etSenderNumber.setEnabled(false);
                                layoutNext.setVisibility(View.VISIBLE);
                                btnNext.setText("Register");
                            }
                            else if (json.getString("Status").equalsIgnoreCase("False") && outputData.contains("otp sent to sender mobile number")) {
                                Toast.makeText(getActivity(),"" + json.getString("OutputData"),Toast.LENGTH_LONG).show();
                                layoutOtp.setVisibility(View.VISIBLE);
                                etCustomerName.setEnabled(false);
                                etSenderNumber.setEnabled(false);
                                layoutNext.setVisibility(View.VISIBLE);
                                btnNext.setText("Submmit OTP");
                            }
                            else if (json.getString("Status").equalsIgnoreCase("False") && (outputData.contains("sender  registered successfully") ||outputData.contains("no benificiary found"))) {
                                Toast.makeText(getActivity(),"" + json.getString("OutputData"),Toast.LENGTH_LONG).show();
                                // The add screen gets the sender as the server reported it,
                                // because the header views are filled only by the list-attached
                                // branch.
                                AddBeneficiaryFragment.senderName = json.getString("SenderName");
                                AddBeneficiaryFragment.senderMobile = json.getString("SenderNumber");

                                AddBeneficiaryFragment fragment = new AddBeneficiaryFragment();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.content_frame, fragment);
                                fragmentTransaction.commit();


                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                ft.addToBackStack(null);
                                ft.commit();
                                layoutOtp.setVisibility(View.INVISIBLE);
                                etCustomerName.setEnabled(false);
                                etSenderNumber.setEnabled(false);

                            }
                            else if (json.getString("Status").equalsIgnoreCase("False")) {
                                Toast.makeText(getActivity(),"" + json.getString("OutputData"),Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // Table1 is handled separately from Table, so one reply can both update the
                    // step views and refresh the list. The list is cleared first so a refetch,
                    // such as after a delete or a verification, shows only the rows returned now.
                    // A reply without Table1 leaves the old rows in place.
                    if(jObject.has("Table1")) {
                        JSONArray jresult = jObject.getJSONArray("Table1");
                        beneficiaries.clear();
                        for (int i = 0; i < jresult.length(); i++) {
                            JSONObject json = jresult.getJSONObject(i);
                            Beneficiary beneficiary = new Beneficiary();
                            // AccountID is read only when the row's Status is true. Otherwise
                            // accountId keeps its default 0, and that is the value a delete of
                            // this row sends as the OTP.
                            if (json.getBoolean("Status"))
                                beneficiary.setAccountId(json.getInt("AccountID"));
                            beneficiary.setMemberId(json.getInt("MemberID"));
                            beneficiary.setSenderId(json.getInt("SenderID"));
                            beneficiary.setSenderMobile(json.getString("SenderMobile"));
                            beneficiary.setSenderName(json.getString("SenderName"));
                            beneficiary.setAccountNo(json.getString("AccountNo"));
                            beneficiary.setIfsc(json.getString("IfscCode"));
                            beneficiary.setBankName(json.getString("BankName").trim()); // removng extra spaces after or before
                            beneficiary.setName(json.getString("AccountHolder"));
                            beneficiary.setTransferAmount(json.getDouble("TransferAmount"));
                            beneficiary.setTransferCount(json.getInt("TransferCount"));
                            beneficiary.setVerified(json.getBoolean("Verified"));

                            beneficiaries.add(beneficiary);
                        }
                        // Setting a new adapter rebuilds every row, binding fresh delete, transfer
                        // and verify handlers to the newly parsed objects.
                        BeneficiaryAdapter adapter = new BeneficiaryAdapter(getActivity(), beneficiaries);
                        listViewBeneficiary.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                    // A malformed reply, or a row missing any key read above, stops parsing at
                    // that point and is only logged. Views already changed by earlier rows stay
                    // changed.
                    Log.d("ravo err",""+e.getMessage());
                }
            }


        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This is the same reset as on success, so a failed delete request does
                        // not leave the keyword behind for the next fetch.
                        if ("DeleteAccount".equals(senderName)) { senderName = ""; otp = ""; }
                        // isAdded guards the toast because getActivity returns null once the
                        // fragment is detached.
                        if (isAdded()) Toast.makeText(getActivity(),error.toString(),Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }){
            @Override
            protected Map<String,String > getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // Volley builds these parameters when it sends the request, not when the request
                // is created, so the statics are posted with the values they hold at that moment.
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("SenderNo", senderNumber);
                params.put("SenderName", senderName);
                params.put("OTP", otp);
                Log.d("ravo SenderNo",senderNumber);
                Log.d("ravo SenderName",senderName);
                return params;
            }
        };
        // The timeout is 30 seconds with zero retries, so a slow POST goes to onErrorResponse
        // instead of being sent again. The multiplier of 1 matters only for retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,0,1f));
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }



    /**
     * This is a plain holder for one row of the Table1 reply, filled field by field in
     * fetchBeneficiaries. Its member id decides whether the delete button acts.
     */
    class Beneficiary {

        private int accountId;
        private int memberId;
        private int senderId;
        private String senderMobile;
        private String senderName;
        private String name;
        private String accountNo;
        private String bankName;
        private boolean verified;
        private String ifsc;
        private double transferAmount;
        private int transferCount;



        public int getAccountId() {return accountId;}
        public String getName() {
            return name;
        }
        public String getAccountNo() {
            return accountNo;
        }
        public String getBankName() {
            return bankName;
        }
        public boolean isVerified() {
            return verified;
        }
        public String getIfsc(){
            return  ifsc;
        }
        public int getMemberId(){
            return  memberId;
        }


        public void setName(String name) {
            this.name = name;
        }
        public void setAccountId(int accountID) { this.accountId = accountID;}
        public void setAccountNo(String accountNo) {this.accountNo = accountNo;}
        public void setBankName(String bankName) {
            this.bankName = bankName;
        }
        public void setIfsc(String ifsc){
            this.ifsc = ifsc;}
        public void setVerified(boolean verified) {this.verified = verified;}

        public void setSenderId(int senderId) {this.senderId = senderId;}
        public void setSenderMobile(String senderMobile) {this.senderMobile = senderMobile;}
        public void setSenderName(String senderName) {this.senderName = senderName;}
        public void setTransferAmount(double transferAmount) {this.transferAmount = transferAmount;}
        public void setTransferCount(int transferCount) {this.transferCount = transferCount;}
        public void setMemberId(int memberID){ this.memberId=memberID;}

    }

    /**
     * This caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class BeneficiaryViewHolder {
        TextView nameView;
        TextView accountNoView;
        TextView ifscView;
        TextView bankNameView;
        ImageView verifyImage;
        ImageView verifiedImage;
        Button deleteButton;
        Button transferButton;
    }

    /**
     * The adapter presents the shared beneficiaries list. getItem and getItemId both return the
     * position, so callers look rows up by index in the list itself.
     */
    public class BeneficiaryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        ArrayList<Beneficiary> beneficiaries;

        public BeneficiaryAdapter(Context context, ArrayList<Beneficiary> beneficiaries) {
            this.beneficiaries = beneficiaries;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return beneficiaries.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            BeneficiaryViewHolder viewHolder = null;
            Beneficiary beneficiary = beneficiaries.get(position);
            // A null view means no recycled row is available. The new row gets a holder tag, and
            // both badges start hidden until the binding below picks one.
            if (view == null) {
                viewHolder = new BeneficiaryViewHolder();
                view = inflater.inflate(R.layout.listview_beneficiary, null);
                viewHolder.nameView = (TextView) view.findViewById(R.id.txtBenifName);
                viewHolder.accountNoView = (TextView) view.findViewById(R.id.txtAccNo);
                viewHolder.ifscView = (TextView) view.findViewById(R.id.txtIFSC);
                viewHolder.bankNameView = (TextView) view.findViewById(R.id.txtBankName);
                viewHolder.deleteButton = (Button)view.findViewById(R.id.btnDelete);
                viewHolder.transferButton = (Button)view.findViewById(R.id.btnTransfer);
                viewHolder.verifyImage = (ImageView)view.findViewById(R.id.imageVerify);
                viewHolder.verifiedImage = (ImageView)view.findViewById(R.id.imageVerified);
                viewHolder.verifyImage.setVisibility(View.INVISIBLE);
                viewHolder.verifiedImage.setVisibility(View.INVISIBLE);
                view.setTag(viewHolder);
            } else {
                viewHolder = (BeneficiaryViewHolder) view.getTag();
            }
            viewHolder.nameView.setText(beneficiary.getName());
            viewHolder.accountNoView.setText(beneficiary.getAccountNo());
            viewHolder.ifscView.setText(beneficiary.getIfsc());
            viewHolder.bankNameView.setText(beneficiary.getBankName());
            // Exactly one badge is made visible on every bind, which also resets a recycled row
            // that last showed the opposite state. Verified rows show the verified badge; the rest
            // show the verify badge, which starts verification.
            if (beneficiary.isVerified()) {
                viewHolder.verifiedImage.setVisibility(View.VISIBLE);
                viewHolder.verifyImage.setVisibility(View.INVISIBLE);
            } else if (!beneficiary.isVerified()) {
                viewHolder.verifiedImage.setVisibility(View.INVISIBLE);
                viewHolder.verifyImage.setVisibility(View.VISIBLE);
            }

            // Handlers are set again on every bind, so a recycled row acts on the beneficiary now
            // at its position, not the one it was first built for.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only beneficiaries whose MemberID equals the logged-in member id can be
                        // deleted. A stored member id that is not an integer throws here and lands
                        // in the catch, which shows the connection toast.
                        if(beneficiary.getMemberId()==Integer.parseInt(session.getMemberId())) {
                            // The delete confirmation reuses the shared detail fields, overwriting
                            // any text the last item tap left there.
                            selectedAccountNo = beneficiary.getAccountNo();
                            transactionDetails = "\nA/c. No : " + beneficiary.getAccountNo() + "\nA/c. Name : " + beneficiary.getName() + "\nIFSC : " + beneficiary.getIfsc() + "\nBank : " + beneficiary.getBankName() + "\n";

                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                            alert.setTitle("Account Details");
                            alert.setMessage("Are you sure to Delete " + transactionDetails);
                            alert.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    senderName = "DeleteAccount"; // set keyword Deleteacoount to fetchbeneficiary as sendername
                                    // The response clears the keyword and this account id
                                    // again, and refreshes the list.
                                    otp = String.valueOf(beneficiary.getAccountId());
                                    fetchBeneficiaries();
                                }
                            });
                            alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();
                        }
                        else{Toast.makeText(getContext(), "You are not authorised to Delete this Account ID "+beneficiary.getAccountId(), Toast.LENGTH_LONG).show();}
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            });


         viewHolder.transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All values are placed in TransferFragment's static fields before the new
                // instance is created. The sender comes from the header views filled by the last
                // list reply, and the beneficiary fields are trimmed.
                TransferFragment.senderName =txtSenderName.getText().toString().trim();
                TransferFragment.senderMobile =tvSenderNumber.getText().toString().trim();
                TransferFragment.beneficiaryName = beneficiary.getName().trim();
                TransferFragment.accountNumber = beneficiary.getAccountNo().trim();
                TransferFragment.ifscCode = beneficiary.getIfsc().trim();
                TransferFragment.bankName = beneficiary.getBankName().trim();

                TransferFragment fragment = new TransferFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();


                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.addToBackStack(null);
                ft.commit();
            }
        });


            // The verified badge only reports the stored state; no request is sent.
            viewHolder.verifiedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DialogHelper.showAlert(getContext(),"A/c." + beneficiary.getAccountNo(),"Account allready verified \nName:" + beneficiary.getName());
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            });


            // Unverified rows start verification through a listener that holds this fragment and
            // the row's beneficiary, because verification needs the fragment's session and
            // verifyAccount.
            viewHolder.verifyImage.setOnClickListener(new VerifyAccountClickListener(DmtSenderFragment.this,beneficiary));

            return view;
        }
    }

    /**
     * This posts one verification request to the verify endpoint with Keyword VERIFY. Mode, IFSC,
     * account, amount and password come from PasswordSubmitListener, and the sender is the current
     * senderNumber. The reply is a JSON array, unlike the object fetchBeneficiaries parses, and
     * each element is shown as a success or failure dialog.
     */
    final void verifyAccount( String mode,String ifsc, String account, String amount, String password)
    {

        final ProgressDialog mProgressDialog = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        mProgressDialog.setTitle("Processing.. ");
        mProgressDialog.setMessage("Please Wait..");
        mProgressDialog.setIcon(R.drawable.notification);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();

        final String URL = session.getServerUrl() + "verify";
        //  Creating volley string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        Log.d("ravo AccountVerify",""+response);
                        if (!isAdded()) return; // the screen was left before the reply came
                        try {
                            // The reply is trimmed and parsed as a top-level array; a reply that
                            // is not an array goes to the catch below.
                            JSONArray jresult = new JSONArray(response.trim());
                            for(int i=0; i<jresult.length();i++)
                            {
                                JSONObject json = jresult.getJSONObject(i);

                                if (json.getString("Status").equalsIgnoreCase("True")) {

                                    // When the reply names the account holder and the number field
                                    // still holds ten characters, the statics are reloaded from
                                    // the input fields, so the refetch after OK looks up the
                                    // sender currently typed.
                                    if(json.has("Name") && etSenderNumber.length() == 10) {
                                        senderNumber = etSenderNumber.getText().toString().trim() + "";
                                        senderName = etCustomerName.getText().toString().trim() + "";
                                        otp = etOtp.getText().toString().trim() + "";}

                                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                                    alert.setTitle("Account Details");
                                    alert.setMessage("" + json.getString("OutputData"));
                                    alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Closing the success dialog with OK fetches the list
                                            // again, so the rows reflect the server's state after
                                            // verification.
                                            fetchBeneficiaries();
                                        }
                                    });
                                    AlertDialog alertDialog = alert.create();
                                    alertDialog.show();


                                } else {
                                    // A false status shows the server message in a dialog plus a
                                    // short Fail toast, and the list is not fetched again.
                                    DialogHelper.showAlert(getActivity(), "Fail", "" + json.getString("OutputData"));
                                    Toast.makeText(getContext(), "Fail", Toast.LENGTH_LONG).show();
                                }

                            }
                        } catch (JSONException e) {
                            Log.d("ravo err",""+e.getMessage());
                            // A reply that fails to parse shows the parser message in a toast.
                            Toast.makeText(getContext(), "Fail "+e.getMessage(), Toast.LENGTH_LONG).show();
                            mProgressDialog.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) Toast.makeText(getContext(), String.valueOf(error), Toast.LENGTH_LONG).show();
                        mProgressDialog.dismiss();
                    }
                }
        ){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                // Remarks carries the logged-in user's mobile from the session, and Sender carries
                // the current senderNumber.
                params.put("Keyword",     "VERIFY");
                params.put("mode",        mode);
                params.put("ifsc",        ifsc);
                params.put("account",     account);
                params.put("amount",      amount);
                params.put("password",      password);
                params.put("Sender",      senderNumber);
                params.put("Remarks",    session.getMobile());
                return params;
            }

        };
        // This uses the same single-attempt, 30-second policy as the list fetch, so a verification
        // is never resent automatically.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,0,1f));
        Volley.newRequestQueue(getContext()).add(stringRequest);
    }

}
