/*
 * Collects the user's mobile number, asks the server to send an OTP, and routes on the reply. The
 * number can come from three places: the static mobileNumber left by an earlier visit, the device
 * line number when phone-state permission is held, or the credentials hint picker. The picker's
 * result arrives in onActivityResult and may send the OTP at once. sendOtp steps requestCounter
 * through up to five server URLs, calling itself again on a network error or an unparsable reply.
 * Each reply element leads to OtpActivity, RegisterActivity or a store-update dialog. onCreate
 * also rewrites several PreferenceStore settings each time the screen opens.
 */
package com.brinelio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    EditText mobileInput;
    Button loginButton;
    /**
     * Static, so the last number found outlives this activity and prefills the field when the
     * screen opens again in the same process.
     */
    public static String mobileNumber = "";
    PreferenceStore prefs;
    /**
     * True while a tap on the number field may open the hint picker. It is cleared after one
     * picker request or result, and set again by each login tap.
     */
    Boolean hintPending = true;
    TextView termsView;
    TextView versionView;
    CheckBox termsCheckBox;

    /** The picker's client, disconnected when the next one is made and when this screen goes. */
    GoogleApiClient mGoogleApiClient;

    /**
     * The old client is disconnected before a new one replaces it, so repeated calls keep a single
     * live client. The picker runs under request code 1011, which onActivityResult matches.
     */
    private void requestPhoneHint() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(Auth.CREDENTIALS_API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        mGoogleApiClient = builder.build();
        mGoogleApiClient.connect();
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), 1011, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    //requesting sim mobile number
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1011) {
            if (resultCode == Activity.RESULT_OK) {
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                if (credential != null) {
                    mobileNumber = credential.getId();
                    // Normalises the picked id to ten digits: "+91 12345-67890" loses the prefix,
                    // then the spaces, then the dashes, giving "1234567890". Longer results keep
                    // their last ten digits, and shorter ones stay as they are.
                    mobileNumber = mobileNumber.replace("+91", "");
                    mobileNumber = mobileNumber.trim().replaceAll(" ", "");
                    mobileNumber = mobileNumber.replaceAll("-", "");
                    if (mobileNumber.length() >= 10) {
                        mobileNumber = mobileNumber.substring(mobileNumber.length() - 10);
                    }
                    mobileInput.setText(mobileNumber);

                    hintPending = false;
                    // A valid number with the terms accepted starts a fresh send round at once,
                    // without a login tap.
                    if (isMobileValid())if(termsCheckBox.isChecked()){
                        requestCounter = 0;
                        sendOtp();
                    }
                } else {
                    // A RESULT_OK without a credential extra only shows a short toast and leaves
                    // the field unchanged.
                    Toast.makeText(this, "err", Toast.LENGTH_SHORT).show();

                }


            }
        }
    }


    //for initial server reuused counters
    int requestCounter = 0;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Reports the Play services failure reason in a toast; no reconnect is attempted.
        Toast.makeText(this, "err: " + connectionResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    //app logo animated view
    ImageView logoView;

    private boolean isMobileValid() {
        return InputValidator.validateMobileNumber(mobileInput);
    }

    //server folder access request
    String serverUrl = ApiUrls.aboutApiUrl;

    // sends the OTP request, moving to the next server url on every retry
    public void sendOtp() {
        // Each call is one attempt: calls 1 to 4 pick the first to fourth server, call 5 picks
        // ApiUrls.aboutApiUrl, and a sixth call only shows the customer-care toast, so a round
        // ends after five requests. Code that starts a round sets requestCounter to 0 first.
        requestCounter = requestCounter + 1;
        Log.d("devlog", "serverreqcounter" + requestCounter);
        if (requestCounter == 1) {
            serverUrl = ApiUrls.firstServerUrl;
        }
        if (requestCounter == 2) {
            serverUrl = ApiUrls.secondServerUrl;
        }
        if (requestCounter == 3) {
            serverUrl = ApiUrls.thirdServerUrl;
        }
        if (requestCounter == 4) {
            serverUrl = ApiUrls.fourthServerUrl;
        }
        if (requestCounter == 5) {
            serverUrl = ApiUrls.aboutApiUrl;
        } else if (requestCounter > 5) {
            Toast.makeText(getApplicationContext(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
            return;
        }

        Log.d("devlog", "Called Url" + serverUrl);

        // A new dialog is made per attempt; the callbacks below dismiss this one through the final
        // local, not whichever dialog a retry opens.
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        progressDialog.setTitle("Authenticating..");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Posts to the chosen base URL with "SendOTP" appended; Volley runs both callbacks on the
        // main thread.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, serverUrl + "SendOTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("devlog", "URL" + ApiUrls.aboutApiUrl + "SendOTP");
                Log.d("devlog", response);

                progressDialog.dismiss();
                try {
                    // The URL is recorded, both in ApiUrls.aboutApiUrl and in the store, before
                    // the body is parsed. So any server that answers becomes the saved server and
                    // the fifth-attempt fallback for later rounds.
                    ApiUrls.aboutApiUrl = serverUrl;
                    prefs.setServerUrl(serverUrl);
                    JSONArray jsonArray = new JSONArray(response);
                    // Every element is acted on in order. A missing Status or OutputData key
                    // throws JSONException and, like a body that is not a JSON array, moves on to
                    // the next server.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        if (jobj.getString("Status").equalsIgnoreCase("True")) {

                            Intent intent = new Intent(getApplicationContext(), OtpActivity.class);
                            intent.putExtra("mobile", mobileInput.getText().toString().trim());
                            startActivity(intent);
                            finish();
                        } else if (jobj.getString("OutputData").contains("PlayStore")) {

                            Toast.makeText(getApplicationContext(), jobj.getString("OutputData") + "", Toast.LENGTH_LONG).show();
                            showPlayStoreDialog(jobj.getString("OutputData") + "");

                        } else if (jobj.getString("Status").equalsIgnoreCase("False") &
                                jobj.getString("OutputData").toLowerCase().contains("member not found")) {
                            // A "False" status whose text mentions member not found, in any letter
                            // case, treats the number as new and opens registration with it.
                            Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                            intent.putExtra("mobile", mobileInput.getText().toString().trim());
                            startActivity(intent);
                            finish();


                        } else {
                            Toast.makeText(getApplicationContext(), jobj.getString("OutputData") + "", Toast.LENGTH_LONG).show();

                        }
                    }
                } catch (JSONException e) {

                    Log.d("devlog err", e.getMessage() + "");
                    // Parsing failures move on to the next server within this round.
                    sendOtp();
                    progressDialog.dismiss();


                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // Network errors and timeouts also move on to the next server. sendOtp runs first,
                // so its new dialog appears before this attempt's dialog is dismissed.
                sendOtp();
                Toast.makeText(getApplicationContext(), error.toString() + "", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("MobileNo", mobileInput.getText().toString().trim());
                // Sends the same version number that onCreate shows as "App Ver: 7".
                params.put("Version", "7");

                return params;
            }
        };

        // A 30 s timeout with zero Volley retries, so each failure reaches the error listener and
        // the server rotation above does all the retrying.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        // Adding String request to request queue
        Volley.newRequestQueue(getApplication()).add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        this.setContentView(R.layout.activity_login);

        mobileInput = findViewById(R.id.etMobile);
        loginButton = findViewById(R.id.btnLogin);
        logoView = findViewById(R.id.imgLogo);
        versionView = findViewById(R.id.AppVer);
        termsCheckBox = findViewById(R.id.Terms_checkbox);

        versionView.setText("App Ver: 7");
        termsView = findViewById(R.id.termsOfAgreement);
        versionView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        //logo animation implementation
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );

        rotateAnimation.setDuration(3000);

        // The hint picker is requested as soon as the screen is created; hintPending stays true,
        // so the first tap on the field may open it again.
        requestPhoneHint();
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // A number kept from an earlier visit prefills the field; values of five characters or
        // fewer are ignored.
        if (mobileNumber.length() > 5) {
            mobileInput.setText(mobileNumber);
        }

        Log.d("devlog Mobile", mobileNumber);

        // These are overwritten every time this screen opens, unlike MainActivity, which only
        // fills missing keys. The DMT, voice and biometric settings therefore return to these
        // values at each login; DMT_PASSWORD, which ChangePasswordFragment stores, is only filled
        // when missing.
        prefs = new PreferenceStore(this);
        prefs.setValue("DMT_PASSWORD_REQUIRE", "TRUE");
        if (!prefs.hasKey("DMT_PASSWORD")) {
            prefs.setValue("DMT_PASSWORD", "1234");
        }
        prefs.setValue("VOICE", "TRUE");
        prefs.setValue("DmtAllow", "FALSE");
        prefs.setValue("BIOMATRIC_LOGIN", "FALSE");
        // InfoPageActivity later shows this alert and raises it as a dialog, since it is longer
        // than five characters.
        prefs.setAlert("Welcome to Recharge Application..");

        logoView.startAnimation(rotateAnimation);

        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(),termsContiditionActivity.class);
                startActivity(intent);

            }
        });
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Tapping the version line opens the app's store listing; the catch covers a
                    // device with nothing to handle the view intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.brinelio"));
                    startActivity(intent);
                }catch (Exception ex){
                    Toast.makeText(getApplicationContext(),"Unable to Connect Try Again...",Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }

            }
        });
        mobileInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hintPending) {
                    requestPhoneHint();
                    hintPending = false;
                }
            }
        });

        if (PermissionChecker.hasPhoneStatePermission(this)) {

            TelephonyManager tMgr = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);

            try {
                // getLine1Number may return null or a short number. A null throws before
                // mobileNumber changes, leaving the earlier value. A number shorter than ten
                // throws only in substring, after mobileNumber has taken the full cleaned number,
                // so it is kept as it is.
                String number = tMgr.getLine1Number().trim().replaceAll(" ", "").replaceAll("-", "");
                mobileNumber = number;
                mobileNumber = number.substring(number.length() - 10);
            }
            catch (Exception ex){

            }

            if (mobileNumber.length() > 5) {
                mobileInput.setText(mobileNumber);
            }
            Log.d("devlog Mobile", mobileNumber);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Re-arms the picker for the next tap on the number field, whether or not this
                // attempt goes ahead.
                hintPending = true;
                if (isMobileValid()) {
                    if(!termsCheckBox.isChecked()){
                        Toast.makeText(getApplicationContext(),"Please accept terms and condition..",Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Each tap starts a fresh round at the first server.
                    requestCounter = 0;
                    sendOtp();

                }
            }
        });


    }


    @Override
    protected void onDestroy() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Offered when a reply mentions PlayStore. Both buttons close this screen: one opens the app's
     * store page and the other opens PinActivity.
     */
    public void showPlayStoreDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

// Setting Dialog Title
        alertDialog.setTitle("Make Decision");

// Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.brinelio"));
                startActivity(intent);
                finish();
            }
        });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), PinActivity.class);
                startActivity(intent);
                finish();
            }
        });

// Showing Alert Message
        alertDialog.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 10 is the one requestPermissions below uses. A denial shows a dialog whose Retry
        // asks again and whose Exit closes the screen, while a full grant needs no action here.
        switch (requestCode) {
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (!allGranted(grantResults)) {
                    Toast.makeText(getApplicationContext(), "Access Permissions Denied... ", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext(), R.style.CustomAlertDialog);
                    builder.setTitle("Error..")
                            .setMessage("You have to accept all Permissions to continue this app")
                            .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions();
                                }
                            });
                    builder.create().show();


                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 10);
    }

    /**
     * An empty array, as from a cancelled request, counts
     * as all granted.
     */
    public boolean allGranted(int[] grantResults) {
        boolean flag = true;
        for (int grantResult : grantResults) {
            // Stops at the first denied entry.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                flag = false;
                break;
            }

        }
        return flag;
    }

}
