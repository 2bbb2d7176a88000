/*
 * Static checks for form fields held in Android EditText widgets. Each method trims the field's
 * text, tests it against a length rule or a regular expression, and reports the outcome both as a
 * boolean and through the widget's error indicator. The methods share no state and can be called
 * in any order, so a caller can combine several results to decide whether a form may be submitted.
 * Most methods clear the error with setError(null) on success so an earlier message disappears;
 * validateAccountNumber and validateMobileNumber return true without touching it.
 */
package com.brinelio;

import android.util.Log;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    public static boolean validateName(EditText edtText) {
        String name = edtText.getText().toString().trim();
        // The pattern allows letters and whitespace, at most one dot, then more letters and
        // whitespace. For example, "A. Kumar" passes, while "Ann" fails the length test because 3
        // is not more than 3.
        if (!name.matches("^[A-Za-z\\s]{1,}[\\.]{0,1}[A-Za-z\\s]{0,}$") || name.length() <= 3) {
            edtText.setError("Invalid Name");
            return false;
        } else {
            edtText.setError(null);
        }

        return true;
    }

    public static boolean validatePinLength(EditText edtText) {
        String pin = edtText.getText().toString().trim();
        if (pin.length() == 0 ) {
            edtText.setError("Must contain Six Length");
            return false;
        } else if(pin.length() < 4 || pin.length() > 6 ) {
            edtText.setError("Must contain Six Length");
            return false;
        } else {
            edtText.setError(null);
        }
        return true;
    }
    public static boolean validateAadhar(EditText edtText) {

        String aadhar = edtText.getText().toString().trim();
        // Accepts exactly 12 or exactly 16 digits, so a 13-digit value fails both alternatives.
        String mAadharPattern = "^(\\d{12}|\\d{16})$";
        if (aadhar.length() == 0 || !(aadhar.matches(mAadharPattern))) {
            edtText.setError("Invalid Aadhar");
            return false;
        } else  {
            edtText.setError(null);

        }
        return true;
    }


    public static boolean validateAccountNumber(EditText edtText) {
        String accountNumber = edtText.getText().toString().trim();
        // Leading zeros are stripped before counting, so "000123456789" counts as 9 characters and
        // passes. Characters are not limited to digits by this check.
        if (accountNumber ==null || accountNumber.replaceFirst("^0+", "").length() < 9 || accountNumber.replaceFirst("^0+", "").length() > 19 ) {
            edtText.setError("Account should be 9 to 19 digits");
            return false;
        }
        return true;
    }

    public static boolean validateEmail(EditText emailText) {
        Log.d("tag","validate method call");
        String email = emailText.getText().toString().trim();
        String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern p = Pattern.compile(emailPattern);
        Matcher m = p.matcher(email);
        if (!m.matches()) {
            emailText.setError("Enter valid Email");
            return false;
        } else {
            emailText.setError(null);
        }
        return true;
    }




    public static boolean validateRequired(EditText edtText) {
        String text = edtText.getText().toString().trim();
        if (text.length() == 0) {
            edtText.setError("Field required");
            return false;
        } else {
            edtText.setError(null);
        }
        return true;
    }


    public static boolean validateIfscOptional(EditText edtText) {
        String text = edtText.getText().toString().trim();
        // An empty field passes. Otherwise the text needs four characters from the
        // letter-and-space class, a literal zero, then six letters or digits, eleven characters in
        // total.
        if (text.length() > 0 && (!text.matches("^[A-Z a-z]{4}[0][A-Za-z0-9]{6}$"))) {
            edtText.setError("Invalid IFSC Code");
            return false;
        } else
            edtText.setError(null);

        return true;
    }
    public static boolean validateIfsc(EditText edtText){
        String text = edtText.getText().toString().trim();
        // Uses the same pattern as validateIfscOptional, but an empty field fails because the
        // pattern needs eleven characters.
        if(!text.matches("^[A-Z a-z]{4}[0][A-Za-z0-9]{6}$")){
            edtText.setError("Invalid IFSC Code");
            return false;
        } else{
            edtText.setError(null);
        }

        return true;
    }

    public static boolean validateMobileNumber(EditText edtText) {
        String mobileNumber = edtText.getText().toString().trim();
        // As in validateAccountNumber, leading zeros are dropped first, so "09876543210" counts as
        // 10 characters and passes.
        if (mobileNumber ==null || mobileNumber.replaceFirst("^0+", "").length() != 10) {
            edtText.setError("Number should be 10 digits");
            return false;
        }
        return true;
    }

    public static boolean validatePan(EditText edtText) {

        String pan = edtText.getText().toString().trim();
        // Needs five capital letters, four digits and one capital letter, as in "ABCDE1234F".
        // Lowercase input fails because no case folding is done.
        String mPANPattern = "^[A-Z]{5}[0-9]{4}[A-Z]{1}$";
        if (pan.length() == 0 || !(pan.matches(mPANPattern))) {
            edtText.setError("Invalid PAN");
            return false;
        } else {
            edtText.setError(null);

        }
        return true;
    }
    public static boolean validatePassword(EditText edtText) {

        String pass = edtText.getText().toString().trim();
        // The only rule is a length of at least four characters after trimming.
        if (pass == null || pass.length() <= 3) {
            edtText.setError("Enter valid Password");
            return false;
        } else {
            edtText.setError(null);
        }
        return true;
    }
    public static boolean validateUpiId(EditText edtText){

        String upiId = edtText.getText().toString().trim();
        // An empty field passes. Otherwise it needs 2 to 256 letters, digits, dots or hyphens,
        // then "@" and a handle of 3 to 65 letters starting with a letter, so "name.1@bank" passes
        // and "name@b1" fails.
        if (upiId.length() > 0 && (!upiId.matches("[a-zA-Z0-9\\.\\-]{2,256}\\@[a-zA-Z][a-zA-Z]{2,64}"))) {
            edtText.setError("Invalid UPI ID");
            return false;
        } else
            edtText.setError(null);

        return true;
    }

    public static boolean validateFullName(EditText edtName){
        String Name = edtName.getText().toString().trim();
        // Splitting on single spaces turns a double space into an empty piece, so "Al  Ray" gives
        // three pieces, and the empty one fails the per-word check below.
        String array[] = Name.split(" ");
        // A single word such as "Alex" yields one piece and fails.
        if(array.length < 2){
            edtName.setError("Blank Space Require1");
            return false;
        }
        if(array.length >=2){
            for (int i=0;i<array.length;i++){
                // Every word needs at least two characters, so "A Kumar" fails while "Al Kumar"
                // passes.
                if(array[i].length()<2){
                    edtName.setError("Blank Space Require2");
                    return false;
                }

            }
        }
        edtName.setError(null);

        return true;
    }
}
