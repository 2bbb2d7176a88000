/*
 * Collects a new user's registration details, checks them, asks for confirmation and POSTs them
 * with Volley to ApiUrls.aboutApiUrl + "Register". The register button runs validateForm, then
 * confirmDetails, then submitRegistration only on Confirm. The response must be a JSON array whose
 * items carry Status and OutputData, and a true status swaps the register button for a back button
 * to LoginActivity. onCreate prefills the mobile field from the launching intent and the email
 * from device accounts, and starts a LocationTracker whose coordinates go into the request;
 * onDestroy stops its updates.
 */
package com.brinelio;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    Button registerButton;
    Button backButton;
    TextView infoText;
    EditText mobileInput;
    EditText emailInput;
    EditText nameInput;
    EditText shopInput;
    EditText addressInput;
    EditText panInput, aadharInput;
    PreferenceStore session;
    /**
     * Both start at 0 and are sent as text, so with no location fix the request carries "0.0" for
     * Lat and Long.
     */
    double latitude = 0;
    double longitude = 0;

    LocationTracker location;

    /**
     * The progress dialog is cancelable, but nothing here cancels the request, so the response
     * handlers below may still run after the user dismisses it.
     */
    private void submitRegistration() {
        final ProgressDialog progress = new ProgressDialog(this, R.style.CustomAlertDialog);
        progress.setTitle("Processing.. ");
        progress.setMessage("Please Wait..");
        progress.setIcon(R.drawable.notification);
        progress.setCancelable(true);
        progress.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.aboutApiUrl + "Register",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        Log.d("veer recharge", "" + response);
                        try {
                            // The body must be a JSON array of objects that each hold "Status" and
                            // "OutputData". A non-array body or a missing key throws
                            // JSONException, which is logged and shown as a toast here.
                            JSONArray jsonArray = new JSONArray(response.trim());


                            // Every element is handled in turn, so an array with two items would
                            // show two dialogs and leave infoText holding the second item's
                            // OutputData.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String status = jsonObject.getString("Status");
                                // The match ignores case, so "True", "true" and "TRUE" all count
                                // as success; any other value, including "False", takes the
                                // failure branch.
                                if (status.equalsIgnoreCase("True")) {
                                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
                                    // Hiding register and showing back leaves the user with only
                                    // the way out to login after a successful sign-up.
                                    registerButton.setVisibility(View.INVISIBLE);
                                    backButton.setVisibility(View.VISIBLE);
                                    mobileInput.setText("");
                                    emailInput.setText("");
                                    nameInput.setText("");
                                    shopInput.setText("");
                                    addressInput.setText("");
                                    infoText.setText("" + jsonObject.getString("OutputData"));
                                    infoText.setVisibility(View.VISIBLE);
                                    DialogHelper.showInfoDialog(RegisterActivity.this, "Success", "" + jsonObject.getString("OutputData"));

                                } else {
                                    DialogHelper.showInfoDialog(RegisterActivity.this, "Fail", "" + jsonObject.getString("OutputData"));
                                    Toast.makeText(RegisterActivity.this, "" + jsonObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                                    infoText.setText("" + jsonObject.getString("OutputData"));
                                    infoText.setVisibility(View.VISIBLE);
                                }

                            }

                        } catch (JSONException e) {
                            Log.d("veer err", "" + e.getMessage());
                            Toast.makeText(getApplicationContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                            progress.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network, timeout and HTTP error status failures all arrive here, and the dialog
                // is dismissed without touching the form.
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // If reading the tracker throws, the exception is swallowed and the last stored
                // coordinates are sent, either the onCreate values or 0.
                try{
                    latitude    = location.getLatitude();
                    longitude   = location.getLongitude();
                }catch(Exception e){

                }

                // Prefixing with "" turns a null into the text "null"; Imei and MyIP have no
                // prefix and go into the map exactly as their getters return them.
                params.put("Mobile", "" + mobileInput.getText().toString().trim());
                params.put("Pan", "" + panInput.getText().toString().trim());
                params.put("Aadhar", "" + aadharInput.getText().toString().trim());
                params.put("Email", "" + emailInput.getText().toString().trim());
                params.put("Name", "" + nameInput.getText().toString().trim());
                params.put("ShopName", "" + shopInput.getText().toString().trim());
                params.put("Address", "" + addressInput.getText().toString().trim());
                params.put("Lat", "" + latitude);
                params.put("Long", "" + longitude);
                params.put("Imei", session.getImei());
                params.put("PhoneCompany", "" + Build.BRAND);
                params.put("PhoneModel", "" + Build.MODEL);
                params.put("MyIP", IpAddressFinder.getLocalIpAddress());
                params.put("FbToken", "" + session.getFbToken());
                params.put("Version", "7");

                return params;
            }
        };


        // A new request queue is created for each submission instead of being shared across calls.
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }


    /**
     * Each loop keeps only the last account name it sees, e.g. accounts a@x and b@y leave b@y. The
     * first pass reads Google-type accounts and always writes the field; the second reads all
     * accounts and overwrites only if the field holds fewer than four characters. Failures in
     * either pass are logged and skipped, and the returned value is the last name either pass
     * found.
     */
    private String prefillEmail() {

        String mails = "";

        try {
            Account[] accounts = AccountManager.get(RegisterActivity.this).getAccountsByType("com.google");

            for (Account account : accounts) {

                mails = account.name;
            }

            emailInput.setText(mails);

        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }

        try {

            Account[] accounts = AccountManager.get(RegisterActivity.this).getAccounts();

            for (Account account : accounts) {

                mails = account.name;
            }

            if (emailInput.getText().length() < 4) {
                emailInput.setText(mails);
            }

        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }


        Log.i("Exception", "mails:" + mails);


        return mails;
    }

    /**
     * Every validator runs with no early return, so all seven fields are checked even after one
     * fails; the result is false if any check fails. Shop and address use the same full-name check
     * as the name field.
     */
    private boolean validateForm() {
        boolean result = true;
        if (!InputValidator.validateMobileNumber(mobileInput))
            result = false;
        if (!InputValidator.validatePan(panInput))
            result = false;
        if (!InputValidator.validateAadhar(aadharInput))
            result = false;
        if (!InputValidator.validateEmail(emailInput))
            result = false;
        if (!InputValidator.validateFullName(nameInput))
            result = false;
        if (!InputValidator.validateFullName(shopInput))
            result = false;
        if (!InputValidator.validateFullName(addressInput))
            result = false;
        return result;
    }

    /**
     * Only the Confirm button sends the request; the No button's empty handler just lets the
     * dialog close with the form left as it is.
     */
    public void confirmDetails(String details) {

        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this, R.style.CustomAlertDialog);
        builder.setTitle("Confirmation");
        builder.setMessage(details);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                submitRegistration();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        session = new PreferenceStore(this);

        mobileInput = (EditText) findViewById(R.id.etMobile);
        panInput = (EditText) findViewById(R.id.etPAN);
        aadharInput = (EditText) findViewById(R.id.etAADHAR);
        emailInput = (EditText) findViewById(R.id.etEmail);
        nameInput = (EditText) findViewById(R.id.etName);
        shopInput = (EditText) findViewById(R.id.etShop);
        addressInput = (EditText) findViewById(R.id.etAddress);
        registerButton = (Button) findViewById(R.id.btnRegister);
        infoText = (TextView) findViewById(R.id.tvInfo);
        backButton = (Button) findViewById(R.id.btnBack);

        Intent intent = getIntent();
        // If the launching intent has no "mobile" extra, getStringExtra returns null and the field
        // is shown empty.
        mobileInput.setText(intent.getStringExtra("mobile"));


        addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the address keyboard goes through the same validate-and-confirm
                // path as tapping register; returning false leaves the action unconsumed for
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerButton.callOnClick();
                }
                return false;
            }
        });


        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        registerButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override

            public void onClick(View v) {

                if (validateForm()) {
                    // The summary lists mobile, email, name, shop and address only, separated by
                    // CRLF line breaks.
                    String details = "Please Confirm Details: " +
                            "\r\nMobile:" + mobileInput.getText().toString() +
                            "\r\nEmail: " + emailInput.getText().toString() +
                            "\r\nName:" + nameInput.getText().toString() +
                            "\r\nShop: " + shopInput.getText().toString() +
                            "\r\nAddress:" + addressInput.getText().toString();

                    confirmDetails(details);
                }
            }
        });

        // Email prefill runs after the views are bound, since it writes into emailInput.
        prefillEmail();

        location = new LocationTracker(this);

        // With a fix, coordinates are stored now as a fallback for getParams; without one, the
        // user is sent to the GPS settings dialog and the stored values stay at 0.
        if(location.isLocationAvailable()){
            latitude    = location.getLatitude();
            longitude   = location.getLongitude();
        }else{
            location.showGpsSettingsDialog();
        }
        
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity destroyed before onCreate reached the tracker's
        // creation; updates are stopped before the superclass teardown.
        if (location != null) {
            location.stopUpdates();
        }
        super.onDestroy();
    }
}
