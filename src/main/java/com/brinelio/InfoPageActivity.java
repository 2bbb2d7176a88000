/*
 * Shows a post-login summary screen filled from PreferenceStore: balance, company, member name and
 * type, DMT balance, and either the stored alert or the notice in a scrolling line. onCreate reads
 * the store once and spins the logo. Unless the VOICE setting is "FALSE", it starts a TextToSpeech
 * engine whose init callback speaks a greeting built from the name already placed in personView.
 * The OK button moves on to PinActivity or DashboardActivity, depending on whether a user_pin key
 * exists, and onDestroy releases the speech engine.
 */
package com.brinelio;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class InfoPageActivity extends AppCompatActivity {
    TextView companyView;
    TextView balanceView;
    TextView personView;
    TextView typeTitleView;
    ImageView logoView;
    PreferenceStore prefs;
    TextView dmtBalanceView;
    TextView companyInfoView;
    Button okButton;
    TextToSpeech tts;
    String spokenText;
    /**
     * Read from the store in onCreate; it stays null if any earlier store read throws, which sends
     * the screen to the notice branch.
     */
    String alertMessage;


    /**
     * Takes the name from personView, so it only includes the name once onCreate has set that
     * text. QUEUE_FLUSH drops anything the engine still has queued, and any failure is swallowed
     * so a speech error cannot stop the screen.
     */
    private void speakWelcome(){
        try {
            spokenText = personView.getText().toString() + " Z Q R Pay me aap ka swagat hai";
            if (spokenText == null || "".equals(spokenText)) {
                spokenText = "Z Q R Pay me aaap ka swagat hai";
                tts.speak(spokenText, TextToSpeech.QUEUE_FLUSH, null);
            } else {
                tts.speak(spokenText, TextToSpeech.QUEUE_FLUSH, null);
            }

        }
        catch (Exception ex){

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_page);
        getSupportActionBar().hide();
        prefs = new PreferenceStore(this);
        getIntent();

        companyView = findViewById(R.id.tvCmp);
        personView = findViewById(R.id.tvPerson);
        companyInfoView = findViewById(R.id.tvCompanyInfo);
        balanceView = findViewById(R.id.tvBalance);
        typeTitleView = findViewById(R.id.tvTypeTitle);
        okButton = findViewById(R.id.btnOk);
        logoView = findViewById(R.id.imgLogo);
        dmtBalanceView = findViewById(R.id.tvDMTBalance);

        // Two full turns (0 to 720 degrees) about the logo's centre, spread evenly over 3000 ms by
        // the linear interpolator.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );

        rotateAnimation.setDuration(3000);

        rotateAnimation.setInterpolator(new LinearInterpolator());



        logoView.startAnimation(rotateAnimation);

        // One try guards every read: if a getter throws, the views after it keep their layout text
        // and alertMessage stays null.
        try {
            balanceView.setText(prefs.getBalance() + "");
            companyView.setText(prefs.getCompanyName() + "");
            personView.setText(prefs.getMemberName() + "");
            typeTitleView.setText(prefs.getMemberType() + "");
            alertMessage = prefs.getAlert();
            dmtBalanceView.setText(prefs.getDmtBalance());
        }catch (Exception ex){

        }


        try {
            if(alertMessage != null && !alertMessage.isEmpty()){
                // Alerts of five characters or fewer fall back to the notice. For example, the
                // default "Welcome to Recharge Application.." is shown and also raised as a
                // dialog, while "Hi" is not.
                if(alertMessage.length() > 5){
                    try{
                        companyInfoView.setText(alertMessage + "");
                        // Selecting the TextView lets it scroll if the layout gives it marquee
                        // ellipsizing.
                        companyInfoView.setSelected(true);
                    }
                    catch (Exception ex){
                        companyInfoView.setText(alertMessage + "");

                        companyInfoView.setSelected(true);
                    }
                    try{
                        DialogHelper.showAlert(this,"Alert !!!",alertMessage);
                    }
                    catch (Exception ex){

                    }



                }else{
                    companyInfoView.setText(prefs.getNotice() + "");

                    companyInfoView.setSelected(true);
                }
            }else{
                companyInfoView.setText(prefs.getNotice() + "");

                companyInfoView.setSelected(true);
            }


        }
        catch (Exception ex){

        }



        // Speech is on for any VOICE value other than "FALSE"; LoginActivity sets it to "TRUE" on
        // each visit.
        if(!prefs.getValue("VOICE").equals("FALSE")){
            try {
                tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        String message = "Initilization Failed!";
                        if (status == TextToSpeech.SUCCESS) {
                            // The engine is only usable after this callback. Hindi for India is
                            // requested, and missing or unsupported language data falls through to
                            // the error log instead of speaking.
                            int result = tts.setLanguage(new Locale("hin","IN"));
                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                message = "This Language is not supported";
                            } else {
                                speakWelcome();
                                return;
                            }
                        }
                        Log.e("error", message);
                    }
                });
            }
            catch (Exception err){

            }

        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // A missing user_pin key sends the user to PinActivity; finish() removes this
                // screen from the back stack.
                if (!prefs.hasKey("user_pin")) {
                    intent = new Intent(getApplicationContext(), PinActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), DashboardActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // tts stays null when voice is off or construction threw, so it is checked before the
        // engine is shut down.
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }

}
