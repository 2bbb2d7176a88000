/*
 * Opens the password dialog that starts verification of one beneficiary row's account. A click
 * first requires a stored DMT balance of at least 10. It then builds a dialog from
 * enter_password_layout whose Verify button is handled by PasswordSubmitListener, which reads this
 * listener's fragment and beneficiary fields.
 */
package com.brinelio.Retailer;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelio.R;

class VerifyAccountClickListener implements View.OnClickListener {
    final DmtSenderFragment fragment;
    final DmtSenderFragment.Beneficiary beneficiary;

    VerifyAccountClickListener(DmtSenderFragment fragment, DmtSenderFragment.Beneficiary beneficiary) {
        this.fragment = fragment;
        this.beneficiary = beneficiary;
    }

    @Override
    public void onClick(View v) {
        try {
            // The balance is parsed from the session on each click. A value that is not a number
            // throws and is reported by the catch below as a connection toast. For example, a
            // stored 9.5 stops here with the balance message, while 10 passes.
            double currentBalance = Double.parseDouble(fragment.session.getDmtBalance());
            if (currentBalance < 10) {
                Toast.makeText(fragment.getActivity(), "DMT Balance is not enough, Current balance is " + currentBalance + " Minimum Bal 10 is require", Toast.LENGTH_LONG).show();
                return;
            }
            String transactionDetails = "Account " + beneficiary.getAccountNo() + "\r\n"+beneficiary.getIfsc()+" Verification charges may be apply";
            final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());   // dialog
            LayoutInflater inflater = fragment.getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.enter_password_layout, null);   // passing layout
            TextView tvNotice = dialogLayout.findViewById(R.id.tvNotice);
            final EditText etEnterPassword = dialogLayout.findViewById(R.id.etPassword);
            Button btnCancil = dialogLayout.findViewById(R.id.btnCancil);
            final Button btnTransfer = dialogLayout.findViewById(R.id.btnPTransfer);
            // When the stored setting is exactly FALSE, the password field is hidden and filled
            // with the stored DMT password, so Verify submits without typing. Any other value,
            // including none, keeps the field visible and empty.
            if ("FALSE".equals(fragment.passwordRequired)){
                etEnterPassword.setVisibility(View.INVISIBLE);
                etEnterPassword.setText(fragment.session.getValue("DMT_PASSWORD"));
            }
            btnTransfer.setText("Verify");
            tvNotice.setText(transactionDetails);
            builder.setView(dialogLayout);
            final AlertDialog dialog = builder.create();
            etEnterPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Done on the keyboard runs the same validation and submit as tapping
                        // Verify. Returning false leaves the keyboard's default handling in place.
                        btnTransfer.callOnClick(); // Now click transfer button
                    }
                    return false;
                }
            });
            btnCancil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnTransfer.setOnClickListener(new PasswordSubmitListener(this, etEnterPassword, dialog));
            // Touching outside does not dismiss the dialog. Cancel closes it, and so does a
            // password that passes validation.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            } catch (Exception e) {
            Toast.makeText(fragment.getContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
