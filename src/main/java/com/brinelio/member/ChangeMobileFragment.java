/*
 * Lets a member find a retailer, change its mobile number, or update its owner and shop names, all
 * through POST requests that carry the session's token and member id. loadRetailers searches
 * ViewRetailer with the old-mobile text, fills the retailer and company-name lists, and gives the
 * names to the spinner; picking an entry copies that retailer's fields into the inputs. The change
 * button validates both numbers, asks for confirmation and posts Recharge with keyword CHANGE; on
 * success the new number moves into the old field and the list reloads. The update button
 * validates, requires a space in the shop name, asks for confirmation, posts UpdateRetailer and
 * reloads at once.
 */
package com.brinelio.member;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.brinelio.InputValidator;
import com.brinelio.PreferenceStore;
import com.brinelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileFragment extends Fragment {

    Button changeButton;

    LinearLayout rootLayout;

    EditText oldMobileInput, newMobileInput, ownerNameInput, shopInput;

    /**
     * Created in onCreateView before the first load; it supplies the server URL, token and member
     * id for every request, so no request may be built before onCreateView has run.
     */
    PreferenceStore session;

    /**
     * Mobile of the retailer last picked in the spinner; it is used only to build changeMessage at
     * pick time.
     */
    String selectedMobile;

    Spinner retailerSpinner;

    /**
     * Parallel to retailers: entry i is the trimmed CompanyName of retailers.get(i), so a spinner
     * position indexes retailers directly. Both lists are replaced together, by a load's new ones,
     * just before the spinner takes its new adapter.
     */
    ArrayList<String> companyNames;

    /**
     * Written both by a spinner pick and by the change button; the button recomputes it from the
     * current inputs just before passing it to confirmChange, so the pick's value is never shown.
     */
    String changeMessage;

    /**
     * Replaced together with companyNames by each parsed ViewRetailer reply; a spinner position is
     * used directly as an index into it.
     */
    ArrayList<RetailerInfo> retailers;

    Button updateButton, goButton;

    /**
     * Posts the given mobile, person name and counter name along with the session token and member
     * id; the reply is read as a JSON array whose elements each carry Status and OutputData.
     */
    private void updateRetailer(final String mobile, final String personName, final String counterName) {
        final ProgressDialog progressDialog = new ProgressDialog(
                getActivity(),
                R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);

        // Back can dismiss the dialog, but nothing cancels the request, so its listener still runs
        // when the reply arrives.
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                session.getServerUrl() + "UpdateRetailer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before the activity check, so the dialog also closes when the
                        // screen has already been left.
                        progressDialog.dismiss();
                        // The screen was left before the reply came: there is nothing to show it on.
                        if (getActivity() == null) {
                            return;
                        }
                        Log.d("jdoe create", "" + response);
                        try {
                            // Each array element is handled on its own: a reply with two elements
                            // shows two dialogs, and an empty array shows nothing once the
                            // progress dialog is gone.
                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // The comparison ignores case, so "true" and "TRUE" both count as
                                // success; a missing Status key throws and ends in the catch
                                // below.
                                if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                                    Toast.makeText(getActivity(), jsonObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                                    // On success all four inputs are cleared, so the next update
                                    // starts from an empty form.
                                    ownerNameInput.setText("");
                                    shopInput.setText("");
                                    newMobileInput.setText("");
                                    oldMobileInput.setText("");
                                    DialogHelper.show(getActivity(), "Success", jsonObject.getString("OutputData"));
                                } else {
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                    DialogHelper.show(getActivity(), "Fail", jsonObject.getString("OutputData"));
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not a JSON array, or an element without Status or
                            // OutputData, is only logged; the user gets no message.
                            Log.d("jdoe err", "" + e.getMessage());
                            progressDialog.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Volley failures such as a timeout or an HTTP error show the error's text
                        // as a toast.
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams to build the form-encoded POST body; every endpoint here
                // gets the session token first.
                params.put("uniqueToken", session.getUniqueToken());
                // the POST parameters:
                params.put("MemberID", session.getMemberId());
                params.put("Mobile", mobile);
                params.put("PersonName", personName);
                params.put("CounterName", counterName);

                return params;
            }
        };
        // 30-second timeout, zero retries and a backoff multiplier of 1: a timeout is reported
        // once through onErrorResponse, and the update is not posted again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1));
        // Each call builds a new request queue instead of sharing one.
        Volley.newRequestQueue(getActivity())
                .add(stringRequest);
    }

    /**
     * Posts the number change to the Recharge endpoint with keyword CHANGE: the old number goes as
     * CustomerMobile and the new number in the Amount parameter, both read from the inputs.
     */
    private void sendRechargeRequest() {
        final ProgressDialog progressDialog = new ProgressDialog(
                getActivity(),
                R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);

        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                session.getServerUrl() + "Recharge",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        Log.d("jdoe recharge", "" + response);
                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // As in updateRetailer, each element is judged on its own Status,
                                // and a missing key ends in the catch.
                                if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                                    String data = "" + jsonObject.getString("OutputData");

                                    DialogHelper.show(getActivity(), "Success", "" + data);
                                    // The new number becomes the old one before the new field is
                                    // cleared. For example, old "111" and new "222" leave old
                                    // showing "222" and new empty, so the reload below searches
                                    // for "222".
                                    oldMobileInput.setText("" + newMobileInput.getText().toString().trim());
                                    newMobileInput.setText("");
                                    // Reloads with the updated old-mobile field, so the spinner
                                    // lists the retailer under its new number.
                                    loadRetailers();
                                } else {
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                    DialogHelper.show(getActivity(),
                                            "Fail", "" + jsonObject.getString("OutputData"));
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("jdoe err", "" + e.getMessage());
                            progressDialog.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                // the POST parameters:
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", "CHANGE");
                // The inputs are read when Volley asks for the body, after the dialog was
                // confirmed, so the text present at that moment is what is sent.
                params.put("CustomerMobile", oldMobileInput.getText().toString().trim());
                params.put("Amount", newMobileInput.getText().toString().trim());
                return params;
            }
        };
        // No retries, so a change that timed out is not sent a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1));
        Volley.newRequestQueue(getActivity())
                .add(stringRequest);
    }

    /**
     * Both checks always run, with no short-circuit, so the new number is still checked when the
     * old one fails; the result is true only when both pass.
     */
    private boolean validateMobiles() {
        boolean valid = true;
        if (!InputValidator.validateMobileNumber(oldMobileInput)) {
            valid = false;
        }
        if (!InputValidator.validateMobileNumber(newMobileInput)) {
            valid = false;
        }
        return valid;
    }

    /**
     * An update needs a valid old mobile and a filled owner and shop; the new-number field plays
     * no part in it.
     */
    private boolean validateDetails() {
        boolean valid = true;
        if (!InputValidator.validateMobileNumber(oldMobileInput)) {
            valid = false;
        }
        if (!InputValidator.validateRequired(ownerNameInput)) {
            valid = false;
        }
        if (!InputValidator.validateRequired(shopInput)) {
            valid = false;
        }
        return valid;
    }

    /**
     * The dialog shows exactly the values that will be sent. Confirm queues the update and a
     * reload back to back, and the reload does not wait for the update's reply. No only closes the
     * dialog.
     */
    public void confirmUpdate(final String mobile, final String name, final String companyName) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle("Make Decision");
        builder.setMessage("Confirm update Name " + name + "\n Company Name " + companyName + "\n Mobile " + mobile);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                updateRetailer(mobile, name, companyName);
                loadRetailers();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The message is built by the change button from the current inputs; Confirm here is the only
     * path into sendRechargeRequest.
     */
    public void confirmChange(final String message) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle("Make Decision");
        builder.setMessage(message);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendRechargeRequest();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Searches retailers under this member by the old-mobile text, then swaps in new parallel
     * lists and a new spinner adapter. When the reply cannot be parsed, the previous lists and
     * spinner stay as they were.
     */
    public void loadRetailers() {
        // Filled by the reply; the fields keep the lists of the spinner shown until then.
        final ArrayList<String> companyNames = new ArrayList<>();
        final ArrayList<RetailerInfo> retailers = new ArrayList<>();

        // Indeterminate progress dialog; it is cancelable, like the others, without cancelling the
        // request.
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                session.getServerUrl() + "ViewRetailer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        Log.d("jdoe", response);
                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // An element carrying OutputData is treated as a message, for
                                // example a search with no match, and is shown instead of being
                                // added as a retailer; all other elements are read as retailer
                                // rows.
                                if (jsonObject.has("OutputData")) {
                                    String data = "" + jsonObject.getString("OutputData");
                                    DialogHelper.show(getActivity(),
                                            "Result", data);
                                } else {
                                    RetailerInfo retailerInfo = new RetailerInfo();
                                    retailerInfo.setName(jsonObject.getString("Name"));
                                    retailerInfo.setCompanyName(jsonObject.getString("CompanyName"));
                                    // getInt and getDouble throw on missing or non-numeric values,
                                    // which drops the whole reply into the catch before the fields
                                    // below are replaced.
                                    retailerInfo.setSn(jsonObject.getInt("SN"));
                                    retailerInfo.setMemberId(jsonObject.getInt("member_id"));
                                    retailerInfo.setMobile(jsonObject.getString("MobileNo"));
                                    retailerInfo.setType(jsonObject.getString("Type"));
                                    retailerInfo.setStatus(jsonObject.getString("Status"));
                                    retailerInfo.setBalance(jsonObject.getDouble("balance"));

                                    retailers.add(retailerInfo);
                                    // The spinner gets the trimmed company name, while
                                    // RetailerInfo keeps it untrimmed; the preselection below
                                    // compares against the trimmed names.
                                    companyNames.add(jsonObject.getString("CompanyName").trim());
                                }
                            }

                            // The fields are assigned before setAdapter, so any selection callback
                            // that the new adapter triggers indexes the new retailers list.
                            ChangeMobileFragment.this.companyNames = companyNames;
                            ChangeMobileFragment.this.retailers = retailers;
                            retailerSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.tv, companyNames));

                            // Preselects the company held in the static
                            // ViewRetailerFragment.selectedCompanyName, but only when it is
                            // in the list (setSelection(-1) would pick nothing and crash the pick).
                            if (companyNames.contains(ViewRetailerFragment.selectedCompanyName.trim())) {
                                int spinnerPosition = companyNames.indexOf(ViewRetailerFragment.selectedCompanyName.trim());
                                retailerSpinner.setSelection(spinnerPosition);
                            }
                        } catch (JSONException e) {
                            Log.d("jdoe err", "" + e.getMessage());
                            progressDialog.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("ParentID", session.getMemberId());
                // Uses the old-mobile input as the search text; on the load made while the screen
                // is being built, this field is still empty.
                params.put("SearchString", "" + oldMobileInput.getText().toString().trim());

                return params;
            }

        };
        // Same policy as the other requests: 30-second timeout and no retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1));
        Volley.newRequestQueue(getActivity())
                .add(stringRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, wires the inputs and buttons, starts the first retailer load, and
        // then attaches the spinner listener.
        rootLayout = (LinearLayout) inflater.inflate(
                R.layout.fragment_chgmobile, container, false);
        // Sets the title through a static toolbar on DashboardActivity, so that activity must
        // already have set it up.
        DashboardActivity.toolbar.setTitle("Edit Member");

        session = new PreferenceStore(getActivity());

        oldMobileInput = (EditText) rootLayout.findViewById(R.id.etOldMobile);
        newMobileInput = (EditText) rootLayout.findViewById(R.id.etNewMobile);
        changeButton = (Button) rootLayout.findViewById(R.id.btnChange);
        updateButton = (Button) rootLayout.findViewById(R.id.btnUpdate);
        retailerSpinner = (Spinner) rootLayout.findViewById(R.id.spRetailor);
        goButton = (Button) rootLayout.findViewById(R.id.btnGo);
        ownerNameInput = (EditText) rootLayout.findViewById(R.id.tvOwnerName);
        shopInput = (EditText) rootLayout.findViewById(R.id.tvShop);

        // Pressing Done on the new-number keyboard acts like tapping the change button.
        newMobileInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    changeButton.callOnClick();
                }
                // Returning false leaves the action unconsumed, so the keyboard still does its
                // default Done handling.
                return false;
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateMobiles()) {
                    // Recomputed from the inputs at click time, which replaces whatever a spinner
                    // pick left in changeMessage.
                    changeMessage = "Old Number : " + oldMobileInput.getText().toString().trim() + "\nNew Number : " + newMobileInput.getText().toString().trim();
                    confirmChange(changeMessage);
                }
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateDetails()) {
                    String name = ownerNameInput.getText().toString().trim();
                    String mobile = oldMobileInput.getText().toString().trim();
                    String company = shopInput.getText().toString().trim();
                    // The shop name must contain a space after trimming: "Star Traders" splits
                    // into 2 parts and goes to confirmUpdate, while "Star" gives 1 part and only
                    // shows the toast.
                    String[] parts = company.split(" ");
                    if (parts.length > 1)
                        confirmUpdate(mobile, name, company);
                    else
                        Toast.makeText(getActivity(), "Company name should have space", Toast.LENGTH_LONG).show();
                }
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRetailers();
            }
        });

        // The first load starts here, but its reply arrives on a later main-thread turn, after
        // this method has attached the spinner listener below.
        loadRetailers();


        retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("jdoe", retailerSpinner.getSelectedItem().toString());
                // Spinner positions match retailers because both lists come from the same loop and
                // are assigned together.
                RetailerInfo retailerInfo = retailers.get(position);
                selectedMobile = retailerInfo.getMobile();
                changeMessage = "Old Number : " + selectedMobile + "\nNew Number : " + newMobileInput.getText().toString().trim();
                Log.d("jdoe", selectedMobile);
                // Both number fields get the picked mobile, so a change starts from the current
                // number and only the new field needs editing.
                oldMobileInput.setText("" + selectedMobile);
                newMobileInput.setText("" + selectedMobile);
                ownerNameInput.setText("" + retailerInfo.getName());
                // The untrimmed company name from the reply fills the shop field.
                shopInput.setText("" + retailerInfo.getCompanyName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootLayout;
    }


    // Only name, company name and mobile are kept; the other setters ignore their values.
    class RetailerInfo {
        /**
         * Filled from the reply's Name, CompanyName and MobileNo keys in loadRetailers; these
         * three are all that the pick handler reads.
         */
        String name, companyName, mobile;

        public String getCompanyName() {
            return companyName;
        }

        public void setSn(int sn) {
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public void setBalance(double balance) {
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setMemberId(int memberId) {
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(String status) {
        }

        public void setType(String type) {
        }
    }
}
