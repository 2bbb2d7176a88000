/*
 * A create-member form for distributors: four inputs are validated, the shop name must contain a
 * space, first and last names are joined into one person name, and a confirmation dialog leads to
 * a POST to CreateDistributor. The request carries the session's token and member id with the
 * mobile, person name and counter name. A successful reply clears the form, and every reply
 * element is reported both as a toast and in a dialog. It reuses the retailer form layout and
 * relabels its button.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateDistributorFragment extends Fragment {

    Button createButton;

    LinearLayout rootLayout;

    /**
     * Created in onCreateView; it provides the server URL, token and member id that the request
     * needs.
     */
    PreferenceStore session;

    EditText mobileInput, nameInput, lastNameInput, companyInput;

    /**
     * Posts the new distributor with the session's token and member id; the reply is a JSON array
     * whose elements each carry Status and OutputData.
     */
    private void createDistributor(final String name, final String mobile, final String companyName) {
        final ProgressDialog progressDialog = new ProgressDialog(
                getActivity(),
                R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);

        // Back can close the dialog, but the request keeps running and its listener still fires.
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                session.getServerUrl() + "CreateDistributor",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("jdoe create", "" + response);
                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            // Each element gets its own toast and dialog; an empty array shows
                            // nothing once the progress dialog is gone.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Case-insensitive match, so "true" also counts as success; a
                                // missing Status key throws into the catch.
                                if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                                    Toast.makeText(getActivity(), jsonObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                                    // On success all four inputs, including last name, are
                                    // cleared, ready for the next account.
                                    nameInput.setText("");
                                    lastNameInput.setText("");
                                    mobileInput.setText("");
                                    companyInput.setText("");
                                    DialogHelper.show(getActivity(), "Success", jsonObject.getString("OutputData"));
                                } else {
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                    DialogHelper.show(getActivity(), "Fail", jsonObject.getString("OutputData"));
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed replies are only logged, and the user sees no message.
                            Log.d("jdoe err", "" + e.getMessage());
                            progressDialog.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures show Volley's error text as a toast.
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
                params.put("Mobile", mobile);
                // PersonName holds first and last name joined with one space by the create button.
                params.put("PersonName", name);
                params.put("CounterName", companyName);

                return params;
            }
        };
        // 30-second timeout with no retries, so a timed-out create is not posted a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1));
        // A fresh request queue is made for each create.
        Volley.newRequestQueue(getActivity())
                .add(stringRequest);
    }

    /**
     * All four checks always run with no short-circuit, so every invalid field is checked in one
     * pass; the result is true only when all pass.
     */
    private boolean validateInputs() {
        boolean valid = true;
        if (!InputValidator.validateMobileNumber(mobileInput)) {
            valid = false;
        }
        if (!InputValidator.validateRequired(nameInput)) {
            valid = false;
        }
        if (!InputValidator.validateRequired(companyInput)) {
            valid = false;
        }
        if (!InputValidator.validateRequired(lastNameInput)) {
            valid = false;
        }
        return valid;
    }

    /**
     * The dialog shows exactly what will be sent; only Confirm calls createDistributor, and No
     * just closes the dialog.
     */
    public void confirmCreate(final String name, final String mobile, final String companyName) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle("Make Decision");
        builder.setMessage("Confirm New Account of " + name + "\n Company Name " + companyName + "\n Mobile " + mobile);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                createDistributor(name, mobile, companyName);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(
                R.layout.fragment_retailer, container, false);
        DashboardActivity.toolbar.setTitle("Create Member");

        createButton = (Button) rootLayout.findViewById(R.id.btnCreate);
        // The layout is shared with the retailer form, so only the button label marks this screen
        // as creating a distributor.
        createButton.setText("Create Distributor");

        mobileInput = (EditText) rootLayout.findViewById(R.id.etMobile);
        nameInput = (EditText) rootLayout.findViewById(R.id.etName);
        // The layout's third field holds the company name here.
        companyInput = (EditText) rootLayout.findViewById(R.id.etThird);
        lastNameInput = (EditText) rootLayout.findViewById(R.id.etLast);

        session = new PreferenceStore(getActivity());

        // Done on the company field, the last input, acts like tapping the create button;
        // returning false lets the keyboard still apply its default handling.
        companyInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    createButton.callOnClick();
                }
                return false;
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    String name = nameInput.getText().toString().trim();
                    String lastName = lastNameInput.getText().toString().trim();
                    String mobile = mobileInput.getText().toString().trim();
                    String company = companyInput.getText().toString().trim();
                    // The trimmed company name must contain a space: "Blue Mart" gives 2 parts and
                    // proceeds, while "BlueMart" gives 1 part and only shows the toast.
                    String[] parts = company.split(" ");
                    if (parts.length > 1)
                        confirmCreate(name + " " + lastName, mobile, company);
                    else
                        Toast.makeText(getActivity(), "Company name should have space", Toast.LENGTH_LONG).show();
                }
            }
        });

        return rootLayout;
    }

}
