/*
 * Menu of ways to pay. The UPI and payment gateway entries each open their own activity, the QR
 * entry shows a fixed QR image in a dialog, and the dispute entry lays a payment request form over
 * the screen. Each option has a button and an image that act alike, except the QR image, which
 * toggles its own size instead of opening the dialog. The member type that login saved in
 * PreferenceStore picks which payment request fragment is shown.
 */
package com.brinelio;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.brinelio.Retailer.PayUPIActivity;
import com.brinelio.Retailer.PayUsingPgActivity;
import com.brinelio.Retailer.PaymentRequestFragment;

public class PaymentChoiceActivity extends AppCompatActivity {
    Button btnUPI,btnGateway,btnQR,btnDispute;
    ImageView imgUPI,imgGateway,imgQR,imgDispute;
    /**
     * False at start, so the first tap on the QR image enlarges it and the next tap shrinks it.
     */
    boolean isImageExpanded;
    PreferenceStore session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_choice);


        getSupportActionBar().setTitle("Payment Method");

        btnUPI = (Button)findViewById(R.id.btnUPI);
        btnGateway = (Button)findViewById(R.id.btnGateway);
        btnQR = (Button)findViewById(R.id.btnQR);
        btnDispute = (Button) findViewById(R.id.btnDispute);
        imgUPI = (ImageView) findViewById(R.id.imgUPI);
        imgQR = (ImageView) findViewById(R.id.imgQR);
        imgGateway = (ImageView) findViewById(R.id.imgGateway);
        imgDispute = (ImageView) findViewById(R.id.imgDispute);

        // Read only when a dispute entry is tapped, to get the member type saved at login.
        session=new PreferenceStore(getApplicationContext());

        btnUPI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PayUPIActivity.class);
                startActivity(intent);
            }
        });

        imgUPI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PayUPIActivity.class);
                startActivity(intent);
            }
        });

        btnGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PayUsingPgActivity.class);
                startActivity(intent);
            }
        });


        imgGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), PayUsingPgActivity.class);
                startActivity(intent);
            }
        });

        btnDispute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Types that contain distr after lowercasing, such as Distributor, get the member
                // fragment; all others, such as Retailer, get the Retailer one. The fragment is
                // added over the whole content view with no back stack entry, and each tap adds
                // another one.
                if (!session.getMemberType().toLowerCase().contains("distr")) {
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PaymentRequestFragment()).commit();
                }else  getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.brinelio.member.PaymentRequestFragment()).commit();
            }
        });

        imgDispute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same choice as the dispute button.
                if (!session.getMemberType().toLowerCase().contains("distr")) {
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PaymentRequestFragment()).commit();
                }else  getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.brinelio.member.PaymentRequestFragment()).commit();
            }
        });

        btnQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PaymentChoiceActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.upi_image_load_layout, null);
                ImageView UpiImage = (ImageView) dialogView.findViewById(R.id.UpiImage);
                Button btnOk = (Button) dialogView.findViewById(R.id.btnOK);

                // The dialog always shows this bundled drawable.
                UpiImage.setImageResource(R.drawable.qrmrechargesbi);

                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialog = dialogBuilder.create();

                // OK only closes the dialog; a new dialog and view are inflated on every tap.
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        });

        imgQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isImageExpanded) {
                    // Collapsing returns the image to its natural size, with bounds adjusted to
                    // its aspect ratio.
                    isImageExpanded = false;
                    imgQR.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    imgQR.setAdjustViewBounds(true);
                } else {
                    // Expanding fills the parent and stretches the image with FIT_XY, ignoring its
                    // aspect ratio.
                    isImageExpanded = true;
                    imgQR.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    imgQR.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        });


    }

}
