/*
 * Launch screen that seeds default settings, shows the login or PIN layout as a backdrop, and asks
 * for seven runtime permissions under request code 10. Each default is written only when its key
 * is missing, so values changed elsewhere survive a restart, though LoginActivity later overwrites
 * most of them. Navigation waits for the answer in onRequestPermissionsResult: a full grant routes
 * on the stored mobile, user_pin and uniqueToken keys, and any denial shows a dialog whose Retry
 * asks again.
 */
package com.brinelio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class MainActivity extends AppCompatActivity {
    PreferenceStore prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new PreferenceStore(this);
        //preference for password
        if(!prefs.hasKey("DMT_PASSWORD_REQUIRE")){
            prefs.setValue("DMT_PASSWORD_REQUIRE","TRUE");
        }
        if(!prefs.hasKey("DMT_PASSWORD")){
            prefs.setValue("DMT_PASSWORD","1234");
        }
        if(!prefs.hasKey("VOICE")){
            prefs.setValue("VOICE","TRUE");
        }
        if(!prefs.hasKey("DmtAllow")){
            prefs.setValue("DmtAllow","FALSE");

        }
        if(!prefs.hasKey("BIOMATRIC_LOGIN")){
            prefs.setValue("BIOMATRIC_LOGIN","FALSE");
        }

        if(!prefs.hasKey("alert")){
            prefs.setValue("alert","Welcome to Recharge Application..");
        }



        // Overwritten on every launch, unlike the defaults above.
        prefs.setUniqueCode("MRC123");

        // Only chooses what appears behind the permission dialog; no other screen is started until
        // the permission answer arrives.
        if (!prefs.hasKey("user_pin")) {
            setContentView(R.layout.activity_login);
        } else {
            setContentView(R.layout.activity_pin);
        }


        requestPermissions();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (allGranted(grantResults)) {

                    // Logs the stored values before routing; when uniqueCode is missing, nothing
                    // below runs and this screen stays open.
                    if (prefs.hasKey("uniqueCode")) {
                        Log.d("devlog", prefs.getUniqueCode());
                        Log.d("devlog", prefs.getLogoUrl());

                        Log.d("devlog", prefs.getMobile() + "mobile");
                        Log.d("devlog", prefs.hasKey("user_pin") + "");
                        Log.d("devlog", prefs.getServerUrl());


                        Intent intent;

                        // With no stored mobile, the user goes to LoginActivity. A mobile without
                        // user_pin, or with both user_pin and uniqueToken, goes to PinActivity. A
                        // mobile and user_pin without uniqueToken return here and leave this
                        // screen open.
                        if (!prefs.hasKey("mobile")) {
                            intent = new Intent(getApplicationContext(), LoginActivity.class);
                        } else {
                            if (!prefs.hasKey("user_pin")) {
                                intent = new Intent(getApplicationContext(), PinActivity.class);
                            } else {
                                if (prefs.hasKey("uniqueToken")) {
                                    intent = new Intent(getApplicationContext(), PinActivity.class);
                                } else {
                                    return;
                                }
                            }
                        }
                        startActivity(intent);
                        // finish() keeps this launch screen out of the back stack.
                        finish();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Access Permissions Denied... ", Toast.LENGTH_LONG).show();
                    // Retry calls requestPermissions again, so the app keeps asking until no
                    // permission is denied or the user picks Exit.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.CustomAlertDialog);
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
        // Asks for the same permissions as LoginActivity.requestPermissions plus
        // WRITE_EXTERNAL_STORAGE; the answer returns to onRequestPermissionsResult with code 10.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 10);
    }

    /**
     * An empty result array counts as all granted.
     */
    public boolean allGranted(int[] grantResults) {
        boolean flag = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                flag = false;
                break;
            }

        }
        return flag;
    }

}
