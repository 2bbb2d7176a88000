/*
 * Takes a TID and an optional remark and asks the member to confirm them in a dialog. Only then
 * does it post them, with the member's token and ID, to DthReversal. The reply is parsed as a JSON
 * array of rows with Status and OutputData, and each row is shown in a Success or Fail dialog.
 * Control runs from the Submit tap through InputValidator to confirmReversal and, on Confirm
 * alone, to submitReversal. onCreateView sets the session and fields those steps read.
 */
package com.brinelio.Retailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
 * Asks for a wrong DTH recharge to be reversed. The member names the transaction by the TID shown
 * in his transaction report; the server records the request against it and answers.
 */
public class DthReversalFragment extends Fragment {
    LinearLayout rootView;
    EditText tidInput, remarkInput;
    Button submitButton;
    /**
     * Set in onCreateView. Gives the server URL, token and member ID, which are read when the
     * request body is built.
     */
    PreferenceStore session;

    private void submitReversal(final String tid, final String remark) {
        // Cancelable: closing it does not stop the request, and the listener dismisses it once the
        // reply or error arrives.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, session.getServerUrl() + "DthReversal",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("alex reversal", "" + response);
                        try {
                            // Trimmed so whitespace around the reply does not break parsing.
                            // Anything that is not a JSON array goes to the catch and is only
                            // logged; the progress dialog is already closed and no message is
                            // shown.
                            JSONArray object = new JSONArray(response.trim());
                            for (int i = 0; i < object.length(); i++) {
                                JSONObject jo = object.getJSONObject(i);
                                // Case is ignored, so True and TRUE both count. A row without
                                // Status or OutputData throws and ends the loop at that row.
                                if (jo.getString("Status").equalsIgnoreCase("True")) {
                                    // Cleared only on success, so a refused request can be sent
                                    // again without retyping.
                                    tidInput.setText("");
                                    remarkInput.setText("");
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
                // Network error or the 30 second timeout. The error text is toasted and both
                // fields keep their values for another try.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                // tid and remark are the trimmed values captured at Submit. Edits made while the
                // confirm dialog is open do not change what is sent.
                params.put("TID", tid);
                params.put("Remark", remark);
                return params;
            }
        };
        // 30 second timeout, no retries, so one tap records one request.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * Nothing is sent until Confirm is pressed; "No" only closes the dialog.
     */
    private void confirmReversal(final String tid, final String remark) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle("Make Decision");
        // Shows exactly the values that will be sent. An empty remark appears as "Remark : " with
        // nothing after it.
        builder.setMessage("Reverse DTH recharge\nTID : " + tid + "\nRemark : " + remark);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                submitReversal(tid, remark);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_dth_reversal, container, false);
        DashboardActivity.toolbar.setTitle("DTH Reversal");
        session = new PreferenceStore(getActivity());
        tidInput = (EditText) rootView.findViewById(R.id.etTid);
        remarkInput = (EditText) rootView.findViewById(R.id.etRemark);
        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The remark is optional; the TID is required.
                if (InputValidator.validateRequired(tidInput)) {
                    // Both values are trimmed once here and passed on, so the dialog text and the
                    // request carry identical strings.
                    confirmReversal(tidInput.getText().toString().trim(), remarkInput.getText().toString().trim());
                }
            }
        });
        return rootView;
    }
}
