/*
 * Lets a retailer add a bank beneficiary for a sender whose name and mobile are placed in static
 * fields before the screen is created. On creation it loads the live bank list into an
 * autocomplete box. Picking a bank fills the IFSC field, and an 11-character IFSC that passes
 * validation triggers a lookup that shows the bank, branch, address, city and state. The verify
 * button checks the balance and a password, then posts an account verification whose reply can
 * fill and lock the beneficiary name. The add button posts the beneficiary; a reply may ask for an
 * OTP, which is stored in a field and sent with the next add request, and a success relabels the
 * button so the next press opens the transfer screen.
 */
package com.brinelio.Retailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.io.UnsupportedEncodingException;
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
 * Holds the form views, the shared sender details, the bank list and the pending OTP, and wires
 * them together in onCreateView. All network replies update these views only while the fragment is
 * still attached.
 */
public class AddBeneficiaryFragment extends Fragment {

    LinearLayout detailLayout,rootLayout;
    /**
     * Static, so every instance shares them. Callers set them before creating the fragment, and
     * addBeneficiary rewrites them from a reply before opening a fresh instance, which copies them
     * into the disabled sender fields.
     */
    public static String senderName="",senderMobile="";
    EditText senderNameInput,senderMobileInput,beneficiaryNameInput,accountNumberInput,ifscInput;
    TextView bankNameView,branchNameView,addressView,cityView,stateView;
    AutoCompleteTextView bankNameInput;
    Button verifyButton,addButton;
    PreferenceStore session;
    /**
     * bankItems and bankNames are filled together in loadBankList, so the same index names the
     * same bank in both; the bank pick handler relies on that pairing.
     */
    ArrayList<BankItem> bankItems;
    ArrayList<String> bankNames;
   /**
    * passwordRequired is overwritten from preferences in onCreateView. otp holds the code typed in
    * the OTP dialog and is sent as the OTP parameter of every add request until it is cleared
    * again.
    */
   String passwordRequired="TRUE",otp="";
    /**
     * Finds the views, fills and locks the sender fields, attaches the add, verify, IFSC and
     * bank-pick listeners, then starts the bank list download. The inflated root layout is
     * returned as the fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootLayout= (LinearLayout)inflater.inflate(R.layout.activity_add_dmt_benificiary, container, false);
        session=new PreferenceStore(getActivity());
        // Only the exact value "FALSE" makes the verify dialog hide its password field and use the
        // stored password; any other value, including an absent one, keeps the field visible.
        passwordRequired=session.getValue("DMT_PASSWORD_REQUIRE");
        detailLayout=(LinearLayout)rootLayout.findViewById(R.id.DetailLayout);
        senderNameInput=(EditText)rootLayout.findViewById(R.id.etSenderName);
        senderMobileInput=(EditText)rootLayout.findViewById(R.id.etSenderMobile);
        beneficiaryNameInput=(EditText)rootLayout.findViewById(R.id.etBenifName);
        accountNumberInput=(EditText)rootLayout.findViewById(R.id.etAccountNo);
        ifscInput=(EditText)rootLayout.findViewById(R.id.etIFSC);
        bankNameView=(TextView)rootLayout.findViewById(R.id.tvBankName);
        addressView=(TextView)rootLayout.findViewById(R.id.tvAddress);
        branchNameView=(TextView)rootLayout.findViewById(R.id.tvBranchName);
        cityView=(TextView)rootLayout.findViewById(R.id.tvCity);
        stateView=(TextView)rootLayout.findViewById(R.id.tvState);

        verifyButton=(Button)rootLayout.findViewById(R.id.btnVerify);
        addButton=(Button)rootLayout.findViewById(R.id.btnAdd);
        EditText otpInput = (EditText) rootLayout.findViewById(R.id.etOTP);


        bankNameInput=(AutoCompleteTextView)rootLayout.findViewById(R.id.etBankName);
        senderNameInput.setText(senderName);

                cityView=(TextView)rootLayout.findViewById(R.id.tvCity);
                stateView=(TextView)rootLayout.findViewById(R.id.tvState);
        senderNameInput.setText(senderName);
        senderMobileInput.setText(senderMobile);

        // The sender fields are for display only, because the requests read the static sender
        // values rather than these inputs.
        senderNameInput.setEnabled(false);
        senderMobileInput.setEnabled(false);
        Log.d("nilo SenderName",senderName);
        Log.d("nilo SenderMobile",senderMobile);


        // The add button serves three states: sending straight after a verify, opening the
        // transfer screen after a successful add, and otherwise validating and sending the add
        // request.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pairs with the labels set elsewhere: verifyAccount sets "Verified" and the add
                // success branch sets "Transfer". This shortcut sends the add request without
                // running the field checks again.
                if(verifyButton.getText()=="Verified"&& addButton.getText()!="Transfer")
                {
                    addBeneficiary();
                    return;
                }
                // The checks short-circuit, so a press stops at the first failing field and the
                // later ones are not validated on that press.
                if(InputValidator.validateName(beneficiaryNameInput) && InputValidator.validateAccountNumber(accountNumberInput) && InputValidator.validateIfsc(ifscInput))
                {
                    // Clearing the stored OTP means a new add request
                    // goes out without an OTP.
                    AddBeneficiaryFragment.this.otp="";
                    // The "Transfer" label is set by addBeneficiary after an "added successfully"
                    // reply, so this path runs only once the beneficiary exists on the server.
                    if(addButton.getText()=="Transfer")
                    {
                        // TransferFragment reads its inputs from static fields, so they must be
                        // set before it is created. The bank name comes from the view filled by
                        // the IFSC lookup, not from the autocomplete box.
                        TransferFragment.senderName = senderName;
                        TransferFragment.senderMobile = senderMobile;
                        TransferFragment.beneficiaryName = beneficiaryNameInput.getText().toString().trim();
                        TransferFragment.accountNumber = accountNumberInput.getText().toString().trim();
                        TransferFragment.ifscCode = ifscInput.getText().toString().trim();
                        TransferFragment.bankName = bankNameView.getText().toString().trim();
                        TransferFragment transferFragment = new TransferFragment();
                        androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // The transfer screen is added on top instead of replacing this one. The
                        // back stack entry is recorded by a second, otherwise empty transaction
                        // committed right after.
                        fragmentTransaction.add(R.id.content_frame, transferFragment);
                        fragmentTransaction.commit();

                        FragmentTransaction backStackTransaction = fragmentManager.beginTransaction();
                        backStackTransaction.addToBackStack(null);
                        backStackTransaction.commit();
                        return;
                    }
                    addBeneficiary();
                }
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(InputValidator.validateName(beneficiaryNameInput) && InputValidator.validateAccountNumber(accountNumberInput) && InputValidator.validateIfsc(ifscInput)) {
                    // The stored balance text is parsed as a number. For example, "9.5" stops here
                    // with a toast, while "10" continues to the dialog.
                    double bal = Double.parseDouble(session.getDmtBalance());
                    if (bal < 10) {
                        Toast.makeText(getActivity(), "DMT Balance is not enough, Current balance is " + bal + " Minimum Bal 10 is require", Toast.LENGTH_LONG).show();
                        return;
                    }


                    // The notice shows the account number, then the IFSC on the next line,
                    // followed by the charges note.
                    String message="Account "+accountNumberInput.getText().toString()+"\r\n"+ifscInput.getText().toString()+" Verification charges may be apply";
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getLayoutInflater();
                    final View dialogView;
                    dialogView = inflater.inflate(R.layout.enter_password_layout, null);
                    dialogBuilder.setView(dialogView);
                    TextView notice=(TextView)dialogView.findViewById(R.id.tvNotice);
                    EditText enterPassword=(EditText)dialogView.findViewById(R.id.etPassword);
                    Button cancil=(Button)dialogView.findViewById(R.id.btnCancil);
                    Button transfer=(Button)dialogView.findViewById(R.id.btnPTransfer);

                    final AlertDialog alertDialog = dialogBuilder.create();
                         // Hiding the field and prefilling it with the stored password means
                         // validatePassword still sees a value, so the Verify button works without
                         // typing.
                         if ("FALSE".equals(passwordRequired)) {
                             // The stored password is used and the field is hidden
                             enterPassword.setVisibility(View.INVISIBLE);
                             enterPassword.setText(session.getValue("DMT_PASSWORD"));

                         }
                    // The password layout is reused from the transfer flow, so its action button
                    // is relabelled for verification.
                    transfer.setText("Verify");
                    notice.setText(message);
                    // Pressing Done on the keyboard runs the same click as the button. Returning
                    // false leaves the keyboard's default handling in place.
                    enterPassword.setOnEditorActionListener(
                            new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        transfer.callOnClick();
                                    }
                                    return false;
                                }
                            });
                    cancil.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                    transfer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The request goes out only when the password validates. The dialog is
                            // closed first so that only the progress dialog stays on screen.
                            if(InputValidator.validatePassword(enterPassword)) {
                                alertDialog.dismiss();
                                // Sends the mode "IFSC-Account", the upper-cased IFSC, the account
                                // number as typed, the fixed amount string "4" and the entered or
                                // stored password.
                                verifyAccount("IFSC-Account",ifscInput.getText().toString().toUpperCase(),accountNumberInput.getText().toString(),"4",enterPassword.getText().toString());
                            }
                        }
                    });
                    // Touching outside does not close the dialog, so it ends only through Cancel
                    // or a valid Verify.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            }
        });
        // Only onTextChanged does work. It runs on each edit, so bank lookups follow typing as
        // well as the IFSC filled in by a bank pick.
        ifscInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                String ifsc=ifscInput.getText().toString().toUpperCase();
                // Any length other than 11 returns early, so a lookup fires only once the code is
                // complete. For example, typing the 11th character sends one request, and further
                // edits that keep 11 characters send more.
                if (s.equals("")||s.length()!=11)
                    return;
                // Only the trimmed, upper-cased value is looked up, and only when the optional
                // IFSC validator accepts the field.
                if(InputValidator.validateIfscOptional(ifscInput)) {
                    Log.d("nilo IFSC vali",""+ifsc);
                    loadIfscDetails(ifsc.trim());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

// Finds the picked name's position in bankNames and reads the bank at the same index in bankItems.
// Setting its IFSC fires the text watcher, which loads the branch details when the code has 11
// characters and validates.
bankNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index=bankNames.indexOf(bankNameInput.getText().toString().trim());
       BankItem  bankItem=bankItems.get(index);
       ifscInput.setText(bankItem.getIfsc());
    }
});
// The list is downloaded again each time the view is created, because loadBankList starts from
// empty lists.
loadBankList();

        return rootLayout;
    }
    /**
     * Shows a cancelable progress dialog and posts the verification form. Each object in the JSON
     * array reply is handled in turn, so a reply with several entries shows several alerts.
     */
    private  void verifyAccount(final String mode,final String ifsc,final String account,final String amount,final String password)
    {
        final ProgressDialog progress = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        progress.setTitle("Processing.. ");
        progress.setMessage("Please Wait..");
        progress.setIcon(R.drawable.notification);
        progress.setCancelable(true);
        progress.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl()+"verify",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        Log.d("nilo AccountVerify",""+response);
                        // The progress dialog is closed first, then UI work is skipped if the
                        // fragment has been detached, because getActivity and the views are no
                        // longer usable then.
                        if (!isAdded()) return; // the screen was left before the reply came

                        try {
                            // The reply is trimmed before parsing. Anything that is not a JSON
                            // array goes to the catch below and shows the parser's message.
                            JSONArray jsonarray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);

                                String status = jsonobject.getString("Status");
                                // Status is compared without case, so "TRUE" or "true" both count.
                                // Only a successful entry that carries a Name fills and locks the
                                // beneficiary name and sets the "Verified" label that the add
                                // button checks.
                                if(status.equalsIgnoreCase("True"))
                                {
                                    Toast.makeText(getActivity(),"Success" , Toast.LENGTH_SHORT).show();
                                    if (jsonobject.has("Name")) {
                                        beneficiaryNameInput.setText(jsonobject.getString("Name"));
                                        beneficiaryNameInput.setEnabled(false);

                                        verifyButton.setText("Verified");
                                    }
                                    DialogHelper.showAlert(getContext(),"Success" , ""+jsonobject.getString("OutputData"));


                                }
                                else {
                                    // A failed entry shows its OutputData in an alert, plus a
                                    // short "Fail" toast.
                                    DialogHelper.showAlert(getActivity(),"Fail" , ""+jsonobject.getString("OutputData"));
                                    Toast.makeText(getContext(),"Fail" , Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            Log.d("nilo err",""+e.getMessage());
                            Toast.makeText(getContext(),"Fail "+e.getMessage() , Toast.LENGTH_LONG).show();
                            progress.dismiss();

                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The toast needs an attached fragment, but the progress dialog is closed
                        // in every case.
                        if (isAdded()) Toast.makeText(getContext(),String.valueOf(error) , Toast.LENGTH_LONG).show();
                        progress.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword","VERIFY");

                    params.put("mode",mode);

                        params.put("ifsc", ifsc);
                params.put("account",account);
                params.put("amount", amount);
                params.put("password", password);
                params.put("Sender", senderMobile);
                // Remarks carries the mobile value kept in the session, not the sender's mobile.
                params.put("Remarks",session.getMobile());


                return params;
            }};
        // A 30 second timeout with zero retries, so a slow verification is not posted a second
        // time. The backoff multiplier has no effect when there are no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                1.0F));

        // A new request queue is created for each call, not shared.
        Volley.newRequestQueue(getContext()).add(stringRequest);



    }
    /**
     * Requests ifscApiUrl with the code appended. A reply whose IMPS flag is true fills the five
     * detail views and shows the detail layout; otherwise the raw reply is shown in a toast.
     */
    private void loadIfscDetails(String ifsc)
    {
        Log.d("nilo IFSC vali2",""+ifsc);
        final ProgressDialog progress = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        progress.setTitle("Loading Bank Data ");
        progress.setMessage("Please Wait..");
        progress.setIcon(R.drawable.notification);
        progress.setCancelable(true);
        progress.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUrls.ifscApiUrl +ifsc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("nilo IFSC RESPONCE",""+response);
                        progress.dismiss();
                        if (!isAdded()) return; // the screen was left before the reply came
                        try {
                            JSONObject  jsonobject = new JSONObject(response.trim());

                                // If IMPS or any of the five text keys is missing, a JSONException
                                // goes to the catch, and the details stay as they were.
                                if (jsonobject.getBoolean("IMPS")) {
                                    bankNameView.setText(jsonobject.getString("BANK"));
                                    addressView.setText(jsonobject.getString("ADDRESS"));
                                    branchNameView.setText(jsonobject.getString("BRANCH"));
                                    cityView.setText(jsonobject.getString("CITY"));
                                    stateView.setText(jsonobject.getString("STATE"));
                                    // The detail layout is made visible only here, after every
                                    // field has been filled.
                                    detailLayout.setVisibility(View.VISIBLE);

                                }
                                else
                                    Toast.makeText(getActivity(),"Fail:"+response , Toast.LENGTH_LONG).show();

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            Log.d("nilo err",""+e.getMessage());
                            progress.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorStr="";
                        // Only an error that carries a response body is reported. The body is
                        // decoded as UTF-8 and shown as the error on the IFSC field. Timeouts and
                        // other body-less errors only close the progress dialog.
                        if(error!=null && error.networkResponse!=null && error.networkResponse.data!=null)
                            {
                                try {
                                    errorStr = new String(error.networkResponse.data, "UTF8");
                                } catch (UnsupportedEncodingException e) {

                                }
                            ifscInput.setError(errorStr);
                                    Log.d("nilo err",""+errorStr);

                        }


                        progress.dismiss();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/json; charset=utf-8");

                return params;
            }
        };
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }
/**
 * Posts the sender, beneficiary and stored OTP. The reply is a JSON object whose "Table" array
 * holds rows; each row's Status and lower-cased OutputData choose what happens. Matching is by
 * phrase, so the server wording drives the flow.
 */
public void addBeneficiary()
{
    final ProgressDialog progress = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
    progress.setTitle("Fetching Data..");
    progress.setMessage("Please Wait..");
    progress.setIcon(R.drawable.notification);
    progress.setCancelable(true);
    progress.show();
    Request<String> stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl()+"AddBenificiary",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("nilo AddBenificiary",response);
                    progress.dismiss();
                    if (!isAdded()) return; // the screen was left before the reply came
                    try {

                        JSONObject reply=new JSONObject(response);

                        // A reply without "Table" is dropped silently after the progress dialog
                        // closes.
                        if(!reply.has("Table"))
                            return;
                        JSONArray jsonarray = reply.getJSONArray("Table");

                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            String outputData = jsonobject.getString("OutputData");
                            // Lower-casing lets the phrase checks ignore case. For example, "OTP
                            // Sent To Sender Mobile Number" matches "otp sent to sender mobile
                            // number".
                            String lowerOutput=outputData.toLowerCase();
                            if(jsonobject.getString("Status").equalsIgnoreCase("True")) {
                                 if(lowerOutput.contains("benificiary list attached")) {
                                }
                            }
                            // The chain below only acts on rows whose Status is "False", and the
                            // first matching phrase wins. A "True" row passes through with no
                            // message.
                            if(jsonobject.getString("Status").equalsIgnoreCase("False")&&lowerOutput.contains("sender is not registered")) {
                                Toast toast = Toast.makeText(getActivity(),""+jsonobject.getString("OutputData"),Toast.LENGTH_LONG);
                                toast.show();

                            }
                            else if(jsonobject.getString("Status").equalsIgnoreCase("False")&&lowerOutput.contains("otp sent to sender mobile number")) {
                                // The OTP dialog stores the typed code in otp and calls
                                // addBeneficiary again, so the next request carries it.
                                showOtpDialog(jsonobject.getString("OutputData"));
                            }
                            else if(jsonobject.getString("Status").equalsIgnoreCase("False")&&lowerOutput.contains("allready added")) {
                                // The alert shows the lower-cased text, while the toast shows the
                                // reply's original wording.
                                DialogHelper.showAlert(getContext(),"Success" , ""+lowerOutput);
                                Toast toast = Toast.makeText(getActivity(),""+jsonobject.getString("OutputData"),Toast.LENGTH_LONG);
                                toast.show();
                            }
                            else if(jsonobject.getString("Status").equalsIgnoreCase("False")&&(lowerOutput.contains("sender  registered successfully")||lowerOutput.contains("no benificiary found"))) {
                                Toast toast = Toast.makeText(getActivity(),""+jsonobject.getString("OutputData"),Toast.LENGTH_LONG);
                                toast.show();
                                // The sender details in the reply overwrite the static fields, and
                                // the fresh instance below reads them in onCreateView.
                                senderName = jsonobject.getString("SenderName");
                                senderMobile = jsonobject.getString("SenderNumber");


                                Fragment fragment = new AddBeneficiaryFragment();
                                androidx.fragment.app.FragmentManager fragmentManager=getFragmentManager();
                                FragmentTransaction fragmentTransaction =fragmentManager.beginTransaction();
                                // Replaces this screen with a new instance, then records a back
                                // stack entry through a separate, otherwise empty transaction.
                                fragmentTransaction.replace(R.id.content_frame, fragment);
                                fragmentTransaction.commit();
                                FragmentTransaction backStackTransaction = fragmentManager.beginTransaction();
                                backStackTransaction.addToBackStack(null);

                                backStackTransaction.commit();

                            }
                             // Part of the chain above, so a reply handled there gets no second
                             // toast from the else below.
                             else if(jsonobject.getString("Status").equalsIgnoreCase("False")&&lowerOutput.contains("added successfully"))
                            {
                                // After this label change, the next add press passes the field
                                // checks and opens the transfer screen instead of posting again.
                                addButton.setText("Transfer");

                                try {
                                    DialogHelper.showAlert(getContext(),"Success" , ""+lowerOutput);
                                } catch (Exception e) {
                                }

                            }

                            else if(jsonobject.getString("Status").equalsIgnoreCase("False"))
                            {
                                Toast toast = Toast.makeText(getActivity(),""+jsonobject.getString("OutputData"),Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        // Parse errors are only logged, and the user sees nothing beyond the
                        // closed progress dialog.
                        Log.d("nilo err",""+e.getMessage());
                    }
                }
            },

            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (isAdded()) Toast.makeText(getActivity(),error.toString(),Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            }
    ) {
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("uniqueToken", session.getUniqueToken());
            params.put("MemberID", session.getMemberId());
            params.put("SenderNo", senderMobile);
            params.put("SenderName", senderName);
            params.put("Account", accountNumberInput.getText().toString().trim());
            params.put("IFSC", ifscInput.getText().toString().trim());
            params.put("BenName", beneficiaryNameInput.getText().toString().trim());
            params.put("BankName", bankNameView.getText().toString().trim());
            params.put("OTP", otp);
            Log.d("nilo SenderNo",senderMobile);
            return params;
        }
    };
    // Same policy as verifyAccount: 30 seconds and no retries, so a slow add is not posted twice.
    stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
            1.0F));
    Volley.newRequestQueue(getActivity()).add(stringRequest);
}
    /**
     * Shows the server's message with an OTP field and two buttons. Both buttons close the dialog
     * and call addBeneficiary again; they differ only in what they leave in otp.
     */
    public void showOtpDialog(String msg)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.otp_dialog, null);
        final EditText otpInput=(EditText)dialogView.findViewById(R.id.editOTP);
        final Button resend=(Button) dialogView.findViewById(R.id.btnResend);
        final Button submit=(Button) dialogView.findViewById(R.id.btnSubmit);
        TextView notice=(TextView) dialogView.findViewById(R.id.editNotice);

        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        notice.setText(msg);
        otpInput.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Done on the keyboard acts like pressing Submit.
                            submit.callOnClick();
                        }
                        return false;
                    }
                });
        // Clearing otp makes the resend the same request as a first add, which starts the OTP step
        // again.
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                AddBeneficiaryFragment.this.otp="";
                addBeneficiary();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The OTP is checked with the password validator. Only a code that passes is
                // stored before the add request is sent again.
                if(InputValidator.validatePassword(otpInput))
                {
                    AddBeneficiaryFragment.this.otp=otpInput.getText().toString();
                    alertDialog.dismiss();
                    addBeneficiary();
                }
            }
        });
        // Touching outside does not close it, so the user must resend or submit.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
/**
 * Resets both lists before loading, so a reload starts from empty and does not duplicate banks. It
 * posts only the session credentials and builds the autocomplete from the reply.
 */
public void loadBankList()
{
    bankItems=new ArrayList<>();
    bankNames=new ArrayList<>();
final ProgressDialog progress = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
progress.setTitle("Loading Bank List.. ");
progress.setMessage("Please Wait..");
progress.setIcon(R.drawable.notification);
progress.setCancelable(true);
progress.show();
Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.aboutApiUrl + "BankList",
        new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            progress.dismiss();
                Log.d("nilo",response);
                if (!isAdded()) return; // the screen was left before the reply came
                try {
                    JSONArray jsonarray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        // An entry with OutputData is a message, not a bank, so it is shown as an
                        // alert and left out of the lists.
                        if (jsonobject.has("OutputData"))
                        {
                            DialogHelper.showAlert(getActivity(),"Result" , ""+jsonobject.getString("OutputData"));
                        }
                        else {
                            BankItem bankItem=new BankItem();

                            bankItem.setBankId(jsonobject.getInt("BankID"));
                            bankItem.setBankName(jsonobject.getString("BankName"));
                            bankItem.setIfsc(jsonobject.getString("IfscCode"));
                            bankItem.setRemarks(jsonobject.getString("Remarks"));
                            bankItem.setAlive(jsonobject.getBoolean("IsAlive"));
                            // Only alive banks are added, and to both lists in the same step,
                            // which keeps the indexes aligned. For example, with banks A alive, B
                            // not alive and C alive, both lists hold A then C, so index 1 is C in
                            // each.
                            if(bankItem.isAlive) {
                                bankItems.add(bankItem);
                                // The name is trimmed here so that it matches the trimmed text the
                                // bank pick handler searches for.
                                bankNames.add(jsonobject.getString("BankName").trim());
                            }
                        }

                    }
                    // The adapter is set only after the whole array parses. A parse error leaves
                    // the autocomplete without the new list.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_item_autocomplete,R.id.tvItemName, bankNames);
                    bankNameInput.setAdapter(adapter);
                }
                catch (JSONException e)
                {
                    Log.d("nilo err",""+e.getMessage());
                    progress.dismiss();
                }
            }
        },

        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (isAdded()) Toast.makeText(getActivity(),String.valueOf(error) , Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        }
) {
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();


        params.put("uniqueToken", session.getUniqueToken());
        params.put("MemberID", session.getMemberId());


        return params;
    }};
// A 30 second timeout with no retries, the same as the other posts.
stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
        1.0F));

Volley.newRequestQueue(getActivity()).add(stringRequest);

}

/**
 * Keeps the IFSC used to fill the code field on a bank pick and the alive flag used to filter the
 * list.
 */
class BankItem
{
    public String getIfsc() {
        return ifsc;
    }

    String ifsc;
    /**
     * Boxed Boolean: the check in loadBankList unboxes it, and setAlive is always given a value
     * there before that check runs.
     */
    Boolean isAlive;

    public void setBankId(int bankId) {

    }

    public void setBankName(String bankName) {
    }

    public void setIfsc(String ifsc) {
        this.ifsc=ifsc;
    }

    public void setAlive(Boolean alive) {
        isAlive=alive;
    }

    public void setRemarks(String remarks) {
    }
}
}
