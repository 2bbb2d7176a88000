package com.brinelio;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The titled message dialog of every screen, in the CustomAlertDialog style with an OK button. The
 * screens call it under several names; each is the same dialog.
 */
public class DialogHelper {

    public static void show(Context context, String title, String message) {
        new AlertDialog.Builder(context, R.style.CustomAlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    public static void showAlert(Context context, String title, String message) {
        show(context, title, message);
    }

    public static void showDialog(Context context, String title, String message) {
        show(context, title, message);
    }

    public static void showDetails(Context context, String title, String message) {
        show(context, title, message);
    }

    public static void showInfo(Context context, String title, String message) {
        show(context, title, message);
    }

    public static void showInfoDialog(Context context, String title, String message) {
        show(context, title, message);
    }

    public static void showMessage(Context context, String title, String message) {
        show(context, title, message);
    }
}
