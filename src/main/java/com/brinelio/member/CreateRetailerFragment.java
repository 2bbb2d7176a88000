/*
 * Collects a new retailer's first name, last name, mobile number and company name, checks them,
 * asks for confirmation and then posts them to the server's CreateRetailer endpoint. onCreateView
 * binds the fields and wires the create button and the company field's done key. The button runs
 * isFormValid, then checks that the company name has more than one word, then calls confirmCreate,
 * whose Confirm button calls submitRetailer. submitRetailer sends the session token and member id
 * with the form values and reads the reply as a JSON array of status objects. The session and
 * field references are only set in onCreateView, so the other methods rely on it having run.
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

public class CreateRetailerFragment extends Fragment {
    /**
     * Bound in onCreateView and read again from the reply callback, which empties them after a
     * successful create.
     */
    EditText mobileField, firstNameField, lastNameField, companyField;
    Button createButton;
    LinearLayout layout;
    PreferenceStore session;

    private void submitRetailer(final String name, final String mobile, final String companyName) {
        // Each call makes its own progress dialog, which the reply or error callback dismisses.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // A cancelled progress dialog only disappears; the request is not cancelled and its reply
        // is still handled, unless the screen was left by then.
        progressDialog.setCancelable(true);
        progressDialog.show();


        // The endpoint name is appended directly to the stored server URL, with no separator added
        // between them.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "CreateRetailer", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissed before the activity check, so the dialog is closed even when the
                // screen has already been left.
                progressDialog.dismiss();
                // The screen was left before the reply came: there is nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                Log.d("alex create", "" + response);
                try {

                    // Surrounding whitespace is trimmed before parsing. A reply that is not a JSON
                    // array lands in the catch below and is only logged, so the user sees no
                    // message.
                    JSONArray jsonArray = new JSONArray(response.trim());

                    // Each element is handled on its own: a two-element array shows two toasts and
                    // two dialogs, and an empty array shows nothing.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // The status comparison ignores case, so "true" and "TRUE" both count as
                        // success. A missing Status or OutputData key throws JSONException and
                        // stops the loop.
                        if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), jsonObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                            // The fields are cleared only on success, so a failed attempt keeps
                            // the input for another try.
                            firstNameField.setText("");
                            lastNameField.setText("");
                            mobileField.setText("");
                            companyField.setText("");
                            DialogHelper.showDialog(getActivity(), "Success", jsonObject.getString("OutputData"));
                        } else {
                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                            DialogHelper.showDialog(getActivity(), "Fail", jsonObject.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("alex err", "" + e.getMessage());
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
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
                // Volley calls this when it builds the request body, so the token and member id
                // are read at send time, not when submitRetailer is called.
                Map<String, String> params = new HashMap<>();
                String uniqueToken = session.getUniqueToken();
                String memberID = session.getMemberId();
                params.put("uniqueToken", uniqueToken);
                params.put("MemberID", memberID);
                params.put("Mobile", mobile);
                // PersonName receives the first and last name that the click handler joined with
                // one space, and CounterName receives the company name.
                params.put("PersonName", name);
                params.put("CounterName", companyName);

                return params;
            }
        };

        // 30 second timeout, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        // A new request queue is created for every submission.
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Each validator is called even after an earlier one has failed, because the results are
     * combined without short-circuiting, so every field gets checked. The result is true only when
     * all four pass; for example, a bad mobile number with an empty company gives false after all
     * four calls.
     */
    private boolean isFormValid() {
        boolean isValid = InputValidator.validateMobileNumber(mobileField);
        isValid = InputValidator.validateRequired(firstNameField) ? isValid : false;
        isValid = InputValidator.validateRequired(companyField) ? isValid : false;
        isValid = InputValidator.validateRequired(lastNameField) ? isValid : false;
        return isValid;
    }

    /**
     * Only the Confirm button sends the request; No has an empty handler, so the dialog just
     * closes and nothing is sent.
     */
    public void confirmCreate(final String name, final String mobile, final String companyName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle("Make Decision");
        builder.setMessage("Confirm New Account of " + name + "\n Company Name " + companyName + "\n Mobile " + mobile);

        String positiveText = "Confirm";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        submitRetailer(name, mobile, companyName);
                    }
                });
        String negativeText = "No";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (LinearLayout) inflater.inflate(R.layout.fragment_retailer, container, false);
        // The title is set through a static toolbar field of DashboardActivity, not through this
        // fragment's own activity.
        DashboardActivity.toolbar.setTitle("Create Member");

        createButton = layout.findViewById(R.id.btnCreate);
        createButton.setText("Create Retailer");

        mobileField = layout.findViewById(R.id.etMobile);
        firstNameField = layout.findViewById(R.id.etName);
        companyField = layout.findViewById(R.id.etThird);
        lastNameField = layout.findViewById(R.id.etLast);

        // Created here and used later by submitRetailer to build the URL and the token parameters.
        session = new PreferenceStore(getActivity());

        // The "done" key on the company field submits the form
        companyField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The done key reuses the create button's click path. Returning false leaves
                    // the action unconsumed, so the editor's default handling still runs.
                    createButton.callOnClick();
                }
                return false;
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isFormValid()) {

                    // Values are trimmed, so leading and trailing spaces count neither toward the
                    // name nor toward the word count below.
                    String name = firstNameField.getText().toString().trim();
                    String lastName = lastNameField.getText().toString().trim();
                    String mobile = mobileField.getText().toString().trim();
                    String companyName = companyField.getText().toString().trim();
                    // The split is on single spaces: "Acme Traders" gives 2 parts and passes,
                    // while "Acme" gives 1 part and is rejected.
                    String[] splitCompanyName = companyName.split(" ");

                    // The company name must consist of more than one word
                    if (splitCompanyName.length > 1) {
                        // First and last name are joined with one space into the single name used
                        // by the dialog and the request.
                        confirmCreate(name + " " + lastName, mobile, companyName);
                    } else {
                        Toast.makeText(getActivity(), "Company name should have space", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        return layout;
    }
}
