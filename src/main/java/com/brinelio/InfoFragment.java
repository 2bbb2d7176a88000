/*
 * Shows the signed-in member's profile and balances read from PreferenceStore, along with a
 * spinning logo and two buttons. Every value is read once in onCreateView, so the screen does not
 * follow changes to stored values while it is showing. OK leaves through the activity's back
 * handling, and Update sends a VIEW intent to open the app's store listing.
 */
package com.brinelio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class InfoFragment extends Fragment
{

    PreferenceStore session;
    LinearLayout rootLayout;
    TextView balanceText,dmtBalanceText;
    TextView companyText,typeText;
    TextView versionText,mobileText,userIdText,distNameText,distNumberText,personText;
    Button okButton,updateButton;
    ImageView logoImage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootLayout= (LinearLayout) inflater.inflate(R.layout.fragment_info,container,false);
        // DashboardActivity.toolbar is a static field and must already hold the toolbar when this
        // view is created.
        DashboardActivity.toolbar.setTitle("My Info");
        session=new PreferenceStore(getActivity());
        companyText=(TextView) rootLayout.findViewById(R.id.tvCmp);
        personText=(TextView) rootLayout.findViewById(R.id.tvPerson);
        balanceText=(TextView) rootLayout.findViewById(R.id.tvBalance);
        dmtBalanceText=(TextView) rootLayout.findViewById(R.id.tvDMTBalance);
        typeText=(TextView) rootLayout.findViewById(R.id.tvTypeTitle);
        okButton=(Button) rootLayout.findViewById(R.id.btnOk);
        updateButton=(Button) rootLayout.findViewById(R.id.btnupdate);
        logoImage=(ImageView) rootLayout.findViewById(R.id.imgLogo);
        versionText=(TextView) rootLayout.findViewById(R.id.Ver);
        mobileText=(TextView) rootLayout.findViewById(R.id.tvRegMob);
        userIdText=(TextView) rootLayout.findViewById(R.id.tvUserID);
        distNameText=(TextView) rootLayout.findViewById(R.id.tvDistName);
        distNumberText=(TextView) rootLayout.findViewById(R.id.tvDistNumber);
        balanceText.setText(session.getBalance());
        dmtBalanceText.setText(session.getDmtBalance());
        companyText.setText(""+session.getCompanyName());
        personText.setText(""+session.getMemberName());
        typeText.setText(""+session.getMemberType());
        // Shows a fixed version code together with the server base URL kept in the session, on two
        // lines.
        versionText.setText("Ver Code: 7" + "\r\n URL:" + session.getServerUrl());
        mobileText.setText(""+session.getMobile());
        userIdText.setText(""+session.getMemberCode());
        distNameText.setText(""+session.getDistName());
        distNumberText.setText(""+session.getDistNumber());


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts like the Back key. When this screen was opened from the dashboard grid,
                // openSection added a back-stack entry, so this returns to the dashboard.
                getActivity().onBackPressed();
            }
        });


        // Two full turns, 0 to 720 degrees, around the view's centre (pivot at 0.5 of its own
        // width and height). Over 4000 ms with a linear interpolator that is one turn every 2
        // seconds, played once.
        RotateAnimation rotate = new RotateAnimation(0, 360*2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(4000);
        rotate.setInterpolator(new LinearInterpolator());

        logoImage.startAnimation(rotate);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent;
                // startActivity throws when no app can handle the VIEW intent. The catch turns any
                // exception here into a toast.
                try {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=com.brinelio"));
                    startActivity(browserIntent);

                } catch (Exception e) {
                    Toast.makeText(getContext(),
                            "Unable to Connect Try Again...",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        return rootLayout;
    }


}
