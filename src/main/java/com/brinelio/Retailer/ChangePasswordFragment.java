/*
 * Validates the three password fields on each tap of Change. When they pass, it posts the old and
 * new password with the member's token and ID to ChangePassword. The reply is a JSON array of
 * status rows. A True row stores the new password locally, empties the form and shows the server's
 * text; any other row shows that text under Fail. onCreateView sets the session and the field
 * references, and it must run before any tap can reach changePassword.
 */
package com.brinelio.Retailer;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * Changes the transaction password that the DMT screens ask for and send as "password". The server
 * keeps it and checks the old one; on success the new one is also stored as DMT_PASSWORD, which
 * the DMT screens fill in when DMT_PASSWORD_REQUIRE is "FALSE".
 */
public class ChangePasswordFragment extends Fragment {
    LinearLayout rootView;
    EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    Button changeButton;
    /**
     * Created in onCreateView. Supplies the server URL, token and member ID, and holds the
     * DMT_PASSWORD value written on success.
     */
    PreferenceStore session;

    private void changePassword(final String oldPassword, final String newPassword) {
        // Cancelable, so the member can close it early. The request keeps running, and the
        // listener dismisses the dialog again when the reply or error arrives.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, session.getServerUrl() + "ChangePassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("alex password", "" + response);
                        try {
                            // Trimmed before parsing, so whitespace around the array does not
                            // break it. A reply that is not a JSON array goes to the catch and is
                            // only logged, leaving the form filled as it was.
                            JSONArray object = new JSONArray(response.trim());
                            for (int i = 0; i < object.length(); i++) {
                                JSONObject jo = object.getJSONObject(i);
                                // Case is ignored, so True, TRUE and true all count as success. A
                                // row missing Status or OutputData throws JSONException and ends
                                // the loop at that row.
                                if (jo.getString("Status").equalsIgnoreCase("True")) {
                                    // Stores the value captured when the request was built. The
                                    // saved password is therefore the one the server was sent,
                                    // even if the field was edited while waiting.
                                    session.setValue("DMT_PASSWORD", newPassword);
                                    oldPasswordInput.setText("");
                                    newPasswordInput.setText("");
                                    confirmPasswordInput.setText("");
                                    DialogHelper.showAlert(getActivity(), "Success", "" + jo.getString("OutputData"));
                                } else {
                                    DialogHelper.showAlert(getActivity(), "Fail", "" + jo.getString("OutputData"));
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("alex err", "" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure or the 30 second timeout. The Volley error text is toasted and
                // the fields keep their values, so the member can tap again.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Becomes the POST form body. Both passwords are the trimmed values handed in by
                // the click handler, not reread from the fields at send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("OldPassword", oldPassword);
                params.put("NewPassword", newPassword);
                return params;
            }
        };
        // 30 second timeout, no retries: a repeated change would fail on its old password.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * Every field is checked on each tap; the confirmation must equal the new password.
     */
    private boolean isFormValid() {
        boolean isValid = InputValidator.validatePassword(oldPasswordInput);
        // Each later check still runs after an earlier one fails, so every invalid field shows its
        // error at once. The ternary keeps isValid false once it has turned false.
        isValid = InputValidator.validatePassword(newPasswordInput) ? isValid : false;
        isValid = InputValidator.validatePassword(confirmPasswordInput) ? isValid : false;
        // Runs only when all three fields passed. It compares trimmed text, so "abc " and "abc"
        // are equal; these are the same trimmed values that get sent.
        if (isValid && !newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
            confirmPasswordInput.setError("Password does not match");
            isValid = false;
        }
        return isValid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_change_password, container, false);
        // The dashboard's shared toolbar is retitled every time this view is built.
        DashboardActivity.toolbar.setTitle("Change Password");
        session = new PreferenceStore(getActivity());
        oldPasswordInput = (EditText) rootView.findViewById(R.id.etOldPassword);
        newPasswordInput = (EditText) rootView.findViewById(R.id.etNewPassword);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.etConfirmPassword);
        changeButton = (Button) rootView.findViewById(R.id.btnChange);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFormValid()) {
                    changePassword(oldPasswordInput.getText().toString().trim(), newPasswordInput.getText().toString().trim());
                }
            }
        });
        return rootView;
    }
}
