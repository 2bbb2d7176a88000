/*
 * Handles submit in the verification password dialog: once InputValidator accepts the password
 * field, it closes the dialog and asks the fragment held by VerifyAccountClickListener to verify
 * that listener's beneficiary by IFSC and account number, passing the entered password and a fixed
 * amount value.
 */
package com.brinelio.Retailer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.brinelio.InputValidator;

class PasswordSubmitListener implements View.OnClickListener {
    final VerifyAccountClickListener verifyListener;
    final EditText input;
    final AlertDialog dialog;

    PasswordSubmitListener(VerifyAccountClickListener verifyListener, EditText input, AlertDialog dialog) {
        this.verifyListener = verifyListener;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (InputValidator.validatePassword(input)) {
            dialog.dismiss();
            verifyListener.fragment.verifyAccount("IFSC-Account", verifyListener.beneficiary.getIfsc(), verifyListener.beneficiary.getAccountNo(), "4", input.getText().toString());
        }
    }
}
