/*
 * Prints the visible text of the app's first screens under Robolectric, against the stub server
 * that AppTest starts. The test launches the launcher activity, answers its permission request
 * with empty results, waits for the login screen it starts and prints it. Only when the mobile
 * system property is set does it go on: it fills the number, ticks the terms box, taps login and
 * prints the OTP screen that follows. The two print methods walk the window's decor view depth
 * first.
 */
package com.brinelio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start (README): the launcher activity under Robolectric, against the server stand-in,
 * printing what each screen shows. With -Dmobile=<number> it types that login and goes on to the
 * OTP screen. Run on its own with: mvn test -Dtest=AppStart [-Dmobile=9876500002]
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        System.out.println("Server stand-in at " + server.baseUrl());
        MainActivity main = launch(MainActivity.class, null);
        // Robolectric shows no permission dialog, so the test delivers the result itself; follow
        // then waits for the login activity that comes next.
        main.onRequestPermissionsResult(10, new String[0], new int[0]);
        LoginActivity login = follow(main, LoginActivity.class);
        print(login);

        String mobile = System.getProperty("mobile", "");
        // With no mobile property the run ends at the login screen.
        if (mobile.isEmpty()) {
            return;
        }
        ((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
        ((CheckBox) login.findViewById(R.id.Terms_checkbox)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        print(follow(login, OtpActivity.class));
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view hides its whole subtree, so none of its children is visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // CheckBox is tested inside the Button branch because a CheckBox is itself a Button;
            // without that order it would print as a button.
            String kind = view instanceof Button ? (view instanceof CheckBox ? "[ ] " : "[button] ")
                    : view instanceof EditText ? "[field] " : "";
            // Text wins over the hint, so an empty field prints as its hint in brackets; a plain
            // label with neither text nor kind is skipped below.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty() || !kind.isEmpty()) {
                System.out.println("  " + kind + shown);
            }
        }
    }
}
