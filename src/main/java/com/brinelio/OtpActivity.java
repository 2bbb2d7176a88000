/*
 * Second step of sign-in. The screen gets the mobile number in the "mobile" extra and shows it on
 * a tappable label that resends the code. Submitting posts the typed OTP to OTPVerification; on
 * success the member id, token and balances are saved in PreferenceStore. loginMember then posts
 * device, location and token data to Login, stores the returned profile and opens
 * InfoPageActivity. Along the way the screen builds a device identifier from telephony data, reads
 * location from LocationTracker and listens for a retriever SMS, while every Volley call uses a 30
 * second timeout with no retries and parses a JSON array of status objects.
 */
package com.brinelio;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity implements IncomingSms.SmsListener {
    /**
     * Static views, reassigned by each onCreate, so they point at the views of the most recently
     * created screen.
     */
    public static EditText mobileInput, otpInput;
    public static Button submitButton;
    /**
     * Static, so it is shared across instances. Armed in onCreate (a resend opens a new screen)
     * and cleared in verifyOtp.
     */
    public static boolean isOtpPending=true;
    /**
     * Number from the launching intent; sent as MobileNo by sendOtp and as MobileNumber by
     * verifyOtp, and passed on unchanged when a resend reopens this screen.
     */
    public static String mobileNumber;
    /**
     * Reported as Version by sendOtp; onCreate replaces the initial 1 with 7, the same literal
     * that loginMember sends.
     */
    public static int appVersion=1;
    /**
     * Coordinates stay 0 without a fix; loginMember rereads the tracker before sending, and if
     * that also fails the text 0.0 is sent.
     */
    double latitude = 0;
    double longitude = 0;
    /**
     * deviceId is the composite identifier saved as the session IMEI, built from the device id,
     * SIM operator and line number joined by hyphens.
     */
    String simOperator, phoneNumber, deviceId;
    TelephonyManager telephonyManager;
    LocationTracker locationTracker;
    PreferenceStore session;



    /**
     * Non-null only while registered; onSmsReceived and onDestroy both null it after
     * unregistering, so neither unregisters it a second time, which Android rejects with an
     * exception.
     */
    private IncomingSms smsReceiver ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_otp);


        mobileInput = (EditText) findViewById(R.id.etregNo);

        otpInput = (EditText) findViewById(R.id.etOtp);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        try{
            appVersion=7;
        }catch (Exception e){

        }

        isOtpPending=true;
        registerSmsRetriever();
        session= new PreferenceStore(OtpActivity.this);
        // Stores the current Firebase instance-ID token so loginMember can send it as FbToken.
        session.setFbToken(FirebaseInstanceId.getInstance().getToken());
        mobileNumber=getIntent().getStringExtra("mobile");
        // The mobile field doubles as a display label; the number actually sent to the server
        // comes from mobileNumber, not from this text.
        mobileInput.setText("Otp Recieved On "+mobileNumber);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verifyOtp runs only when the length check passes, so an invalid entry sends
                // nothing.
                if (isOtpInputValid()) {
                    verifyOtp();
                }
            }
        });
        // Tapping the label asks the server for a fresh OTP; see sendOtp for how the screen then
        // restarts.
        mobileInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOtp();
            }
        });


        // Reset on each open so the flag reads TRUE only after a successful Login response in
        // loginMember sets it.
        session.setValue("DmtAllow", "FALSE");
        locationTracker = new LocationTracker(OtpActivity.this);
        // Without a fix the user is sent to GPS settings, and the coordinates stay 0 until
        // loginMember reads the tracker again.
        if (locationTracker.isLocationAvailable()) {
            latitude = locationTracker.getLatitude();
            longitude = locationTracker.getLongitude();
        } else {
            locationTracker.showGpsSettingsDialog();
        }


        // Runs after session is created because it saves the identifier through session.setImei.
        loadDeviceInfo();

    }

    /**
     * Builds deviceId and saves it as the session IMEI. Below Android 6.0 the phone-state
     * permission is granted at install, so values are read at once. On newer versions without the
     * permission it only makes the request and the work moves to onRequestPermissionsResult. With
     * the permission it both requests again and reads now, so the result callback later overwrites
     * the saved value with its own format. A failure while reading telephony data returns before
     * anything is saved.
     */
    private void loadDeviceInfo() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Both branches make the same request with code 1, which
                // onRequestPermissionsResult handles.
                if (ActivityCompat.shouldShowRequestPermissionRationale(OtpActivity.this, Manifest.permission.READ_PHONE_STATE)) {

                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);

                } else {

                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);

                }
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                try {
                    telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    phoneNumber = telephonyManager.getLine1Number();
                    simOperator = telephonyManager.getSimOperatorName();
                    // A null from either telephony getter is concatenated as the text null, giving
                    // for example id-operator-null.
                    deviceId = getDeviceImei() + "-" + simOperator + "-" + phoneNumber;

                } catch (Exception e) {
                    return;
                }

                try {
                    // A failure while saving is ignored so the screen keeps loading.
                    session.setImei(deviceId);
                } catch (Exception e) {

                }
            }

        } else {

            try {
                telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                phoneNumber = telephonyManager.getLine1Number();
                simOperator = telephonyManager.getSimOperatorName();
                deviceId = getDeviceImei() + "-" + simOperator + "-" + phoneNumber;

            } catch (Exception e) {
                return;
            }

            try {
                session.setImei(deviceId);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Handles only request code 1. On grant it rebuilds deviceId with a shortened line number; on
     * denial the screen closes, so the OTP flow cannot go on without phone-state access.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String lineSuffix = "";
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        loadDeviceInfo();


                    }
                    try {
                        telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                        phoneNumber = telephonyManager.getLine1Number();
                        deviceId = getDeviceImei();
                        // Spaces are removed first so they don't count toward the last ten: "+1
                        // 555 012 3456" becomes "+15550123456", substring(2) keeps "5550123456",
                        // and with release 11 lineSuffix is "5550123456-11". A null line number or
                        // one shorter than ten characters throws and lands in the catch.
                        phoneNumber = phoneNumber.trim().replaceAll(" ", "");

                        // Last ten digits of the line number plus the OS release
                        lineSuffix = phoneNumber.substring(phoneNumber.length() - 10) + "-" + Build.VERSION.RELEASE;

                        simOperator = telephonyManager.getSimOperatorName();
                        deviceId = getDeviceImei() + "-" + simOperator + "-" + lineSuffix;

                    } catch (Exception e) {
                        // Fallback after any failure: the same placeholder getDeviceImei starts
                        // from, then operator and suffix with no hyphens; lineSuffix is still
                        // empty if the failure came before it was set, and simOperator may hold an
                        // earlier value or null.
                        deviceId = "00000000000000" + simOperator + lineSuffix + Build.VERSION.RELEASE;
                    }
                    session.setImei(deviceId);
                } else {
                    Toast.makeText(getApplicationContext(), "You have to allow permission.", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }


    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //--------------------------[ SMS Receiver ]--------------------------

    private void registerSmsRetriever() {
        // The receiver is registered before the retriever is started, so a message that arrives
        // right after the start is not missed; any exception is only printed.
        try{
            smsReceiver = new IncomingSms();
            smsReceiver.setListener(this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            registerReceiver(smsReceiver, intentFilter);

            // Start the SMS retriever; the matching SMS arrives through the receiver above
            Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

            // Both task listeners are empty, so a successful or failed start changes nothing on
            // screen.
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //--------------------------[ OTP Entry ]---------------------------
    private boolean isOtpInputValid() {
        // Delegates to InputValidator.validatePinLength on the OTP field; submit proceeds only
        // when it returns true.
        return InputValidator.validatePinLength(otpInput);
    }

    @Override
    public void onTimeout() {
        // Called by IncomingSms when the retriever times out; it only informs the user.
        showToast("OTP Time out");
    }

    @Override
    public void onSmsReceived(String message) {
       // The message is only shown; the OTP field is not filled, so the user still types the code
       // and presses submit.
       showToast("OTP Received: " + message);

        // After one message the receiver is dropped, so later retriever broadcasts are ignored by
        // this screen.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onSmsError(String message) {
    }

    @Override
    protected void onDestroy() {
        // Guarded because onSmsReceived may already have unregistered the receiver.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        if (locationTracker != null) {
            // Stops tracker updates when the screen goes away.
            locationTracker.stopUpdates();
        }
        super.onDestroy();
    }

    /**
     * Called by verifyOtp after a successful check. Posts device data to Login and reads a JSON
     * array. For each object with Status True it stores balances, alert, notice, member and
     * distributor details in the session, sets the role flags and opens InfoPageActivity.
     * Otherwise it shows OutputData and either offers the store dialog or returns to
     * LoginActivity. A missing field or malformed body raises JSONException, which only shows a
     * Fail toast.
     */
    public void loginMember() {


        final ProgressDialog dialog = new ProgressDialog(OtpActivity.this, R.style.CustomAlertDialog);
        dialog.setTitle("Authenticating.. ");
        dialog.setMessage("Please Wait..");
        dialog.setIcon(R.drawable.notification);
        // Cancelable, so the user can close the spinner; the request still completes and its
        // listener still runs.
        dialog.setCancelable(true);
        dialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                session.getServerUrl() + "Login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dialog.dismiss();
                        Log.d("tomas", response);


                        try {
                            JSONArray jsonarray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                String status = jsonobject.getString("Status");

                                if (status.equalsIgnoreCase("True")) {
                                    final String loginNotice = jsonobject.getString("Notice");
                                    final String loginBalance = "" + jsonobject.getString("balance");
                                    final String DmtBalance = "" + jsonobject.getString("Dmt_Balance");
                                    final String loginAlert = "" + jsonobject.getString("Alert");
                                    final String mobile = jsonobject.getString("Mobile");
                                    final String member_type = jsonobject.getString("member_type");
                                    final String company_name = jsonobject.getString("company_name");
                                    final String contactPerson = jsonobject.getString("contact_person");
                                    final String distributorName = jsonobject.getString("DistName");
                                    final String distributorMobile = jsonobject.getString("DistNumber");
                                    final String memberCode = jsonobject.getString("member_code");
                                    // getBoolean also accepts the strings true and false, and
                                    // throws for a missing key or any other value.
                                    final Boolean DmtAllow = jsonobject.getBoolean("DmtAllow");

                                    if (DmtAllow) {
                                        session.setValue("DmtAllow", "TRUE");
                                    } else {
                                        session.setValue("DmtAllow", "FALSE");
                                    }

                                    session.setLockAmount(jsonobject.getString("LockAmount"));
                                    session.setMemberId(jsonobject.getString("member_id"));
                                    session.setNotice(loginNotice);


                                    session.setAlert(loginAlert);

                                    session.setBalance(loginBalance);
                                    session.setMobile(mobile);
                                    session.setMemberName(contactPerson);
                                    session.setDistName(distributorName);
                                    session.setCompanyName(company_name);
                                    session.setDistNumber(distributorMobile);
                                    session.setMemberCode(memberCode);
                                    session.setDmtBalance(DmtBalance);

                                    // Any type other than Retailer, compared without regard to
                                    // case, is treated as a distributor and userChoose becomes
                                    // distri.
                                    if (member_type.equalsIgnoreCase("Retailer")) {
                                        session.setMemberType(member_type);
                                        session.setUserChoose("retailer");
                                    } else {
                                        session.setMemberType(member_type);
                                        session.setUserChoose("distri");
                                    }

                                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                                    // balance is read again as a double for the extra, so a value
                                    // of "250" is passed as "250.0"; a non-numeric balance throws
                                    // JSONException after the session has already been updated.
                                    startActivity(new Intent(getApplicationContext(), InfoPageActivity.class).putExtra("balance", jsonobject.getDouble("balance") + ""));
                                    // Finishing removes this screen so back does not return to OTP
                                    // entry.
                                    finish();
                                } else {

                                    // The check is case-sensitive; only text containing PlayStore
                                    // opens the store dialog, and any other failure sends the user
                                    // back to LoginActivity.
                                    if(jsonobject.getString("OutputData").contains("PlayStore")) {
                                        Toast.makeText(getApplicationContext(), "" + jsonobject.getString("OutputData"), Toast.LENGTH_LONG).show();
                                        showPlayStoreDialog(""+jsonobject.getString("OutputData"));
                                    }
                                    else {
                                        Toast.makeText(getApplicationContext(), "" + jsonobject.getString("OutputData"), Toast.LENGTH_LONG).show();
                                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                                        startActivity(loginIntent);
                                        finish();
                                    }

                                }
                            }

                        } catch (JSONException e) {
                            Log.d("tomas err", "" + e.getMessage());dialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("tomas err", "" + error.getMessage());
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                }) {
            // Volley calls this when it builds the request body, so coordinates are reread from
            // the tracker at send time; if that throws, the values from onCreate, or 0, are sent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                String phoneCompany, phoneModel;
                phoneCompany = Build.BRAND;
                phoneModel = Build.MODEL;

                try {
                    latitude = locationTracker.getLatitude();
                    longitude = locationTracker.getLongitude();
                } catch (Exception e) {

                }


                Log.d("tomas latitude", "" + latitude);
                Log.d("tomas longitude", "" + longitude);
                Log.d("tomas imei", session.getImei());
                Log.d("tomas phoneCompany", "" + phoneCompany);
                Log.d("tomas phoneModel", "" + phoneModel);
                Log.d("tomas MemberID", session.getMemberId());
                Log.d("tomas Version", "7");

                params.put("latitude", "" + latitude);
                params.put("longitude", "" + longitude);
                params.put("imei", session.getImei());
                params.put("phoneCompany", "" + phoneCompany);
                params.put("phoneModel", "" + phoneModel);
                params.put("MemberID", "" + session.getMemberId());
                // TokenNumber and MemberID come from what verifyOtp just stored, so this call
                // depends on a successful verification first.
                params.put("TokenNumber", "" + session.getUniqueToken());
                params.put("FbToken", "" + session.getFbToken());
                params.put("Version", "7");

                return params;
            }
        };

        // 30 second timeout with zero retries, so a timed-out POST is not resent automatically;
        // each call also creates its own request queue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        Volley.newRequestQueue(getApplication()).add(stringRequest);

    }

    /**
     * Asks the server to send a new OTP to mobileNumber. On Status True it starts a fresh
     * OtpActivity with the same number and finishes this one, so onCreate runs again: the
     * retriever is registered anew, isOtpPending is set again and the old receiver is released in
     * onDestroy. Other statuses show OutputData; a parse error is only logged.
     */
    public void sendOtp() {
        final ProgressDialog dialog = ProgressDialog.show(OtpActivity.this, "Authenticate",
                "Please Wait..", true);

        dialog.setCancelable(true);

        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                session.getServerUrl() + "SendOTP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("tomas", response);
                        dialog.dismiss();

                        try {
                            JSONArray jsonarray = new JSONArray(response);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                String status = jsonobject.getString("Status");

                                if (status.equalsIgnoreCase("True")) {

                                    Intent otpIntent = new Intent(getApplicationContext(), OtpActivity.class);

                                    otpIntent.putExtra("mobile", mobileNumber);
                                    startActivity(otpIntent);
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), "" + jsonobject.getString("OutputData"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("tomas err", "" + e.getMessage());dialog.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                        dialog.dismiss();}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Keys differ per endpoint: MobileNo here, MobileNumber in verifyOtp.
                params.put("MobileNo", mobileNumber);
                params.put("Version", "" + appVersion);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        Volley.newRequestQueue(getApplication()).add(stringRequest);
    }

    /**
     * Posts the typed OTP with the number to OTPVerification. Each returned object's OutputData is
     * shown before its status is checked. On True the member id, token, balances and lock amount
     * are saved and the session type is blanked, then loginMember is chained; otherwise a
     * PlayStore message opens the store dialog and anything else marks the field with Wrong OTP.
     */
    public void verifyOtp() {
        isOtpPending=false;
        final ProgressDialog dialog = ProgressDialog.show(OtpActivity.this, "Authenticating..",
                "Please Wait..", true);

        dialog.setCancelable(true);

        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                session.getServerUrl() + "OTPVerification",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dialog.dismiss();

                        JSONArray jsonarray = null;
                        try {
                            jsonarray = new JSONArray(response.trim());

                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);

                                Toast.makeText(getApplicationContext(), "" + jsonobject.getString("OutputData"), Toast.LENGTH_LONG).show();
                                String status = jsonobject.getString("Status");

                                if (status.equalsIgnoreCase("True")) {
                                    // Saved before loginMember is called, because its params read
                                    // MemberID and TokenNumber from the session.
                                    session.setMemberId(jsonobject.getString("member_id"));
                                    session.setUniqueToken(jsonobject.getString("TokenNumber"));
                                    session.setBalance(jsonobject.getString("balance"));
                                    session.setLockAmount(jsonobject.getString("LockAmount"));
                                    session.setDmtBalance(jsonobject.getString("Dmt_Balance"));
                                    session.setType("");

                                    loginMember();
                                } else {
                                    if(jsonobject.getString("OutputData").contains("PlayStore")) {
                                        Toast.makeText(getApplicationContext(), "" + jsonobject.getString("OutputData"), Toast.LENGTH_LONG).show();
                                        showPlayStoreDialog(""+jsonobject.getString("OutputData"));
                                    }
                                    else  otpInput.setError("Wrong OTP");
                                }


                            }

                        } catch (JSONException e) {

                            Log.d("tomas err", "" + e.getMessage());dialog.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                        dialog.dismiss();}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("MobileNumber", mobileNumber);


                // Read and trimmed when Volley builds the body, so the text present at send time
                // is what gets verified.
                params.put("OTP", otpInput.getText().toString().trim());
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        Volley.newRequestQueue(getApplication()).add(stringRequest);

    }

    /**
     * Confirm opens the app's store listing through ACTION_VIEW; No goes to PinActivity. Both
     * buttons finish this screen.
     */
    public void showPlayStoreDialog(String text){
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(OtpActivity.this,R.style.CustomAlertDialog);
        alertDialog.setTitle("Make Decision");
        alertDialog.setMessage(text);
        alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.brinelio"));
                startActivity(i);
                finish();
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i= new Intent( getApplicationContext(),PinActivity.class);
                startActivity(i);
                finish();
            }
        });

        alertDialog.create().show();

    }


    /**
     * Returns the device ID only when phone-state access is granted; otherwise, or if the call
     * throws, the initial placeholder is returned. getDeviceId can itself return null, which the
     * callers then concatenate as the text null.
     */
    public String getDeviceImei() {
        String deviceId = "00000000000000";
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {

        }
        return deviceId;
    }


}
