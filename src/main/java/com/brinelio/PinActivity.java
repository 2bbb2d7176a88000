package com.brinelio;

import android.content.Intent;
import android.os.Bundle;

/**
 * The PIN pad on activity_pin. With no PIN stored, the four digits typed here become enteredPin
 * and ReEnterPinActivity asks for them again. With a PIN stored, they must match it to open the
 * dashboard.
 */
public class PinActivity extends ReEnterPinActivity {

    public static String enteredPin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(session.hasKey("user_pin") ? "Enter PIN" : "Set New PIN");
    }

    @Override
    public void verifyPin() {
        if (session.hasKey("user_pin")) {
            // Unlock: the re-entry check runs against the stored PIN.
            enteredPin = session.getValue("user_pin");
            super.verifyPin();
        } else {
            enteredPin = pinBuffer;
            startActivity(new Intent(getApplicationContext(), ReEnterPinActivity.class));
            finish();
        }
    }
}
