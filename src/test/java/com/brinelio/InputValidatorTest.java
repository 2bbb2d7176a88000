/*
 * Robolectric unit tests that run InputValidator's static checks on real EditText views. Each
 * check returns a boolean, and some also leave an error text on the field, which the tests read
 * back. Every assertion builds its own field through the helper, so no state carries from one
 * check to the next.
 */
package com.brinelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The field checks that the login, registration, recharge and DMT forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    /**
     * Builds the EditText on the Robolectric application context, so a validator can read its text
     * and set an error on it just as it would on a real form.
     */
    private EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }

    @Test
    public void mobileNumberNeedsTenDigitsAfterLeadingZeros() {
        // Eleven characters with a leading zero pass, so the leading zero does not count toward
        // the ten digits.
        assertTrue(InputValidator.validateMobileNumber(field("09876543210")));
        EditText shortNumber = field("98765");
        assertFalse(InputValidator.validateMobileNumber(shortNumber));
        // getError returns a CharSequence, so it is turned into a String before it is compared
        // with the message.
        assertEquals("Number should be 10 digits", shortNumber.getError().toString());
    }

    @Test
    public void identityNumbersFollowTheirPatterns() {
        assertTrue(InputValidator.validatePan(field("ABCDE1234F")));
        // The same letters in lower case fail, so the PAN pattern is case-sensitive.
        assertFalse(InputValidator.validatePan(field("abcde1234f")));
        assertTrue(InputValidator.validateAadhar(field("123412341234")));
        // Eleven digits fail where twelve pass.
        assertFalse(InputValidator.validateAadhar(field("12341234123")));
        assertTrue(InputValidator.validateEmail(field("shop@mail.example.com")));
        assertFalse(InputValidator.validateEmail(field("shop@mail")));
    }

    @Test
    public void otpAndPasswordLengths() {
        assertTrue(InputValidator.validatePinLength(field("1234")));
        // Seven digits are too long for a PIN, while four pass.
        assertFalse(InputValidator.validatePinLength(field("1234567")));
        // Three characters are too short for a password; four are enough.
        assertFalse(InputValidator.validatePassword(field("123")));
        assertTrue(InputValidator.validatePassword(field("1234")));
    }

    @Test
    public void fullNameNeedsTwoWordsOfTwoLetters() {
        EditText name = field("Ravi Kumar");
        assertTrue(InputValidator.validateFullName(name));
        // A name that passes leaves no error on its field.
        assertNull(name.getError());
        assertFalse(InputValidator.validateFullName(field("Ravi")));
        // Two words are not enough when one of them has a single letter.
        assertFalse(InputValidator.validateFullName(field("R Kumar")));
    }

    @Test
    public void bankFields() {
        assertTrue(InputValidator.validateIfsc(field("SBIN0001234")));
        // This differs from the accepted code only in its fifth character, 1 instead of 0, and
        // that alone makes it fail.
        assertFalse(InputValidator.validateIfsc(field("SBIN1001234")));
        // An empty field passes the optional IFSC check.
        assertTrue(InputValidator.validateIfscOptional(field("")));
        assertTrue(InputValidator.validateAccountNumber(field("000123456789")));
        // Twelve digits pass even with leading zeros, while eight digits fail.
        assertFalse(InputValidator.validateAccountNumber(field("12345678")));
        assertTrue(InputValidator.validateUpiId(field("ravi.k@okbank")));
        assertFalse(InputValidator.validateUpiId(field("ravi@1")));
        // A field holding only spaces counts as empty for the required check.
        assertFalse(InputValidator.validateRequired(field("  ")));
    }
}
