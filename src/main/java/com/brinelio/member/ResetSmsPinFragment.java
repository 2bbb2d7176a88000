/*
 * Loads this distributor's retailers from ViewRetailer, filtered by the text in the mobile field,
 * into a spinner of company names with a parallel list of mobiles. Picking an entry copies that
 * mobile into the field. Reset validates the field and asks for confirmation; only then does it
 * post RESETPIN for that mobile to Recharge, showing each reply row as Success or Fail.
 * onCreateView wires the buttons and spinner, then runs a first load with the field as laid out.
 */
package com.brinelio.member;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

/**
 * Second tab of Edit Retailer: resets the SMS PIN of a retailer of this distributor. The spinner
 * is filled by ViewRetailer, searched by the mobile field as in ChangeMobileFragment; picking a
 * retailer puts his mobile in the field. Reset sends Keyword RESETPIN through Recharge for that
 * mobile; the server makes a new PIN and sends it to the retailer.
 */
public class ResetSmsPinFragment extends Fragment {

    LinearLayout rootLayout;

    EditText mobileInput;

    Spinner retailerSpinner;

    Button goButton, resetButton;

    /**
     * Set in onCreateView before the first load. Gives the server URL, token and member ID; the ID
     * is sent as MemberID on reset and as ParentID on search.
     */
    PreferenceStore session;

    /** Mobile numbers, parallel to the company names in the spinner. */
    ArrayList<String> mobiles = new ArrayList<>();

    private void resetPin(final String mobile) {
        // Cancelable. Closing it leaves the request running, and the listener dismisses it again
        // when the reply or error comes.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "Recharge", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("reset pin", "" + response);
                try {
                    // Trimmed so whitespace around the array does not break parsing. A reply that
                    // is not a JSON array is only logged, with no message to the member.
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                            DialogHelper.show(getActivity(), "Success", jsonObject.getString("OutputData"));
                        } else {
                            // A failed row shows both a Fail toast and a dialog with the server's
                            // text.
                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                            DialogHelper.show(getActivity(), "Fail", jsonObject.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("reset pin err", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", "RESETPIN");
                // The trimmed field value captured when Reset was tapped. It is shown in the
                // confirm dialog and sent unchanged.
                params.put("CustomerMobile", mobile);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    public void confirmReset(final String mobile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle("Make Decision");
        builder.setMessage("Reset SMS PIN of Mobile " + mobile);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The request is sent only from Confirm. No has an empty handler and just closes
                // the dialog.
                resetPin(mobile);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Posts ParentID and the trimmed mobile field to ViewRetailer. The lists are replaced only
     * once the whole reply has parsed, so a pick always indexes what the spinner shows.
     */
    public void loadRetailers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "ViewRetailer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.trim());
                    ArrayList<String> companyNames = new ArrayList<>();
                    ArrayList<String> numbers = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // A row with OutputData is a message, not a retailer. It is shown in a
                        // dialog and kept out of both lists, so names and mobiles stay index for
                        // index. A reply made only of such rows leaves both lists, and the
                        // spinner, empty.
                        if (jsonObject.has("OutputData")) {
                            DialogHelper.show(getActivity(), "Result", jsonObject.getString("OutputData"));
                        } else {
                            companyNames.add(jsonObject.getString("CompanyName").trim());
                            numbers.add(jsonObject.getString("MobileNo"));
                        }
                    }
                    mobiles = numbers;
                    // Setting a non-empty adapter makes the spinner select its first entry. That
                    // calls onItemSelected, which puts that retailer's mobile in the field.
                    retailerSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.tv, companyNames));
                } catch (JSONException e) {
                    Log.d("reset pin err", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, the spinner and mobiles keep the previous load, so a pick still
                // matches what is shown.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("ParentID", session.getMemberId());
                // Read when the request body is built. After a pick, the field holds the picked
                // mobile, so a later Go narrows the list to that retailer.
                params.put("SearchString", mobileInput.getText().toString().trim());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_reset_pin, container, false);
        session = new PreferenceStore(getActivity());

        mobileInput = rootLayout.findViewById(R.id.etMobile);
        retailerSpinner = rootLayout.findViewById(R.id.spRetailor);
        goButton = rootLayout.findViewById(R.id.btnGo);
        resetButton = rootLayout.findViewById(R.id.btnReset);

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRetailers();
            }
        });

        retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mobiles, which loadRetailers assigned together with the
                // adapter, so both have the same length.
                mobileInput.setText(mobiles.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the field is checked, not the spinner. A number typed by hand is sent as
                // typed, whether or not it came from a pick.
                if (InputValidator.validateMobileNumber(mobileInput)) {
                    confirmReset(mobileInput.getText().toString().trim());
                }
            }
        });

        // The first load runs as the view is built; later loads come from Go.
        loadRetailers();
        return rootLayout;
    }
}
