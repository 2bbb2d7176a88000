/*
 * Shows an About screen whose contact details come from the server. onCreateView inflates the
 * layout, binds the views, spins the logo once, wires the click handlers and then calls
 * fetchAboutUs. fetchAboutUs posts a request and fills the text views and the five contact fields
 * from the first object of the returned JSON array. Each click handler reads one of those fields
 * and turns it into an intent for email, the dialer, a browser, a map search or a messaging app,
 * so taps only act once the response has been parsed. onRequestPermissionsResult handles request
 * code 1 by calling the helpline directly.
 */
package com.brinelio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public class AboutFragment extends Fragment {
    android.widget.Button okButton;

    /**
     * All five stay null until the AboutUs response is parsed, and the click handlers below read
     * them; a tap on one whose value is still null does nothing.
     */
    String address, email, helpline, website, whatsapp;

    /**
     * Bound in onCreateView and written by the response listener in fetchAboutUs, so fetchAboutUs
     * must run only after binding.
     */
    TextView tvSlogan, evEmail, tvWebsite, tvContact, tvAddr, Version, tvWhatsApp;
    ImageView ivLogo;
    Button btnUpdate;

    LinearLayout RootLayout;

    /**
     * Read only by the messaging handler, which uses it to build the prefilled message text.
     */
    PreferenceStore session;

    public AboutFragment() {
    }

    /**
     * Shows a progress dialog, then queues a POST to aboutApiUrl + "AboutUs". Both the success
     * listener and the error listener dismiss the dialog.
     */
    private void fetchAboutUs() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Fetching Data.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // Being cancelable lets the user close the dialog before the reply arrives; the reply
        // still updates the views afterwards.
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST,
                ApiUrls.aboutApiUrl + "AboutUs", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("AboutFragment", "response" + response);
                try {
                    // Only element 0 of the array is read. getString throws when a key is missing,
                    // and fields assigned before that key keep their values while later ones stay
                    // null. For example, a missing "Slogan" leaves email, website and helpline
                    // set, but whatsapp and address null.
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    email = jsonObject.getString("email");
                    website = jsonObject.getString("Website");
                    helpline = jsonObject.getString("HelpLine");
                    tvSlogan.setText(jsonObject.getString("Slogan"));
                    evEmail.setText("Email : " + jsonObject.getString("email"));
                    tvWebsite.setText("Web : " + jsonObject.getString("Website"));
                    tvContact.setText("Helpline : " + jsonObject.getString("HelpLine"));
                    whatsapp = jsonObject.getString("WhatsApp");
                    tvWhatsApp.setText("WhatsApp : " + jsonObject.getString("WhatsApp"));
                    // Joins the three address lines with CRLF, so "A", "B" and "C" become
                    // "A\r\nB\r\nC". The map handler later sends this value as its query.
                    address = jsonObject.getString("Add1") + "\r\n" + jsonObject.getString("Add2") + "\r\n" + jsonObject.getString("Add3");
                    tvAddr.setText("Addr : " + address);
                    // The version label is a fixed string; it is not read from the response or
                    // from the package.
                    Version.setText("Ver No.: 1.7 Ver Code: 7");

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // isAdded guards the toast, since the fragment may have left its activity by the
                // time the error arrives.
                if (isAdded()) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        // A new request queue is created on every call.
        Volley.newRequestQueue(getActivity()).add(request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent;
                    helpline = helpline.trim().replaceAll(" ", "");
                    String number = helpline.substring(helpline.length() - 10);
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "You have to allow permission.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container; the same root is returned at the end so the
        // fragment framework attaches it.
        RootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_about, container, false);

        // Set title
        DashboardActivity.toolbar.setTitle("About Us");


        session = new PreferenceStore(getActivity());

        tvSlogan = (TextView) RootLayout.findViewById(R.id.tvSlogan);
        evEmail = (TextView) RootLayout.findViewById(R.id.evEmail);
        tvWebsite = (TextView) RootLayout.findViewById(R.id.tvWebsite);
        tvWhatsApp = (TextView) RootLayout.findViewById(R.id.tvWhatsApp);
        tvContact = (TextView) RootLayout.findViewById(R.id.tvContact);
        tvAddr = (TextView) RootLayout.findViewById(R.id.tvAddr);
        ivLogo = (ImageView) RootLayout.findViewById(R.id.ivLogo);
        Version = (TextView) RootLayout.findViewById(R.id.Ver);
        okButton = (android.widget.Button) RootLayout.findViewById(R.id.btnOk);
        btnUpdate = (Button) RootLayout.findViewById(R.id.btnupdate);

        // Pivots on the image centre and turns 0 to 360 degrees over 2000 ms at constant speed. No
        // repeat count is set, so it turns once.
        final RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        ivLogo.startAnimation(rotateAnimation);

        evEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (email == null) return;
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject
                // and body extras are fixed text.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Body");
                startActivity(Intent.createChooser(emailIntent, "Send email.."));
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands Back to the host activity, which pops this fragment if it was added to the
                // back stack.
                getActivity().onBackPressed();
            }
        });

        tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (helpline == null) return;
                // Removes spaces and dashes, stores the result back into helpline and keeps the
                // last ten characters. "011-2345-6789" dials "1123456789". ACTION_DIAL only opens
                // the dialer, so no call permission is needed here.
                helpline = helpline.trim().replaceAll(" ", "").replaceAll("-", "");
                String number = helpline.substring(helpline.length() - 10);
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                startActivity(intent);
            }
        });

        tvWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (website == null) return;
                if (website.startsWith("http"))
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                else
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + website));
                startActivity(intent);
            }
        });

        tvAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (address == null) return;
                // Appends the stored address, line breaks included, as the q parameter of a map
                // search URL.
                String addr = "http://maps.google.co.in/maps?q=" + address;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addr));
                startActivity(intent);
            }
        });

        tvWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (whatsapp == null) return;
                // A value starting with "https" is treated as a link and opened in a viewer; any
                // other value is treated as a number to message.
                if (whatsapp.startsWith("https")) {
                    Intent intent;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsapp));
                    startActivity(intent);
                } else {
                    //Normal WhatsApp
                    try {
                        // The prefilled text is the member name, mobile, distributor name and
                        // distributor number from PreferenceStore, on separate CRLF lines.
                        String text = session.getMemberName() + " " + "\r\nRMN: " + session.getMobile() + "\r\nDist: " +
                                session.getDistName() + "\r\nDistNo: " + session.getDistNumber() + "";

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);

                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        // The "jid" extra is "91", then the stored number, then a fixed suffix.
                        sendIntent.putExtra("jid",
                                "91" + whatsapp + "@s.whatsapp.net");
                        // setPackage pins the intent to one app. If that app is missing,
                        // startActivity throws and the catch below retries the same intent with
                        // the second package.
                        sendIntent.setPackage("com.whatsapp");
                        startActivity(sendIntent);
                    } catch (Exception e) {
                        //WhatsApp Business
                        try {
                            String text = session.getMemberName() + " " + "\r\nRMN: " + session.getMobile() + "\r\nDist: " +
                                    session.getDistName() + "\r\nDistNo: " + session.getDistNumber() + "";
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);

                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            sendIntent.putExtra("jid",
                                    "91" + whatsapp + "@s.whatsapp.net");
                            // Second package tried; if it also fails, the exception message is
                            // shown in a toast.
                            sendIntent.setPackage("com.whatsapp.w4b");
                            startActivity(sendIntent);
                        } catch (Exception ex) {
                            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }
            }
        });

        // Runs after every handler is wired; the handlers return early until the response fills
        // their fields.
        fetchAboutUs();

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The catch covers devices with no app that can open this store link.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.brinelio"));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });


        return RootLayout;

    }
}
