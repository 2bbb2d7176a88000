/*
 * Receives SMS Retriever broadcasts. On success it pulls the first word after ": " out of the
 * message as the OTP. If OtpActivity is waiting for this number, it fills OtpActivity's input and
 * may submit it, then passes the outcome to an optional SmsListener. The static otp and smsBody
 * fields hold the latest values for other classes to read.
 */
package com.brinelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class IncomingSms extends BroadcastReceiver {

    public static String otp, smsBody;

    private SmsListener listener;

    private boolean isAutoFillReady()
    {
        return InputValidator.validatePinLength(OtpActivity.otpInput);
    }

    public void setListener(SmsListener listener) {
        this.listener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    smsBody =
                            (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Log.d("dbg sms body", "received");

                    // The OTP is the first space-separated word after the first ": "; for example,
                    // "Code is: 4821 valid" gives "4821". If ": " is absent, indexOf returns -1
                    // and only the first character is dropped.
                    String otpCode = smsBody.substring(smsBody.indexOf(": ") + 2);
                    String words[] = otpCode.split(" ");

                    // split returns an empty array only when the remainder holds nothing but
                    // spaces, which leaves otp empty.
                    if (words.length > 0) {

                        otp = words[0];
                    } else {

                        otp = "";
                    }
                    Log.d("dbg otp", "extracted");
                    // Autofill requires the body to contain OtpActivity.mobileNumber and
                    // isOtpPending to be true; the form is submitted only when InputValidator
                    // accepts the filled pin length.
                    if (smsBody.contains(OtpActivity.mobileNumber) && OtpActivity.isOtpPending) {
                       OtpActivity.otpInput.setText(otp+"");
                       if (isAutoFillReady())
                       {
                           OtpActivity.submitButton.callOnClick();
                       }
                    }
                    // The listener is told of every retrieved message, whether or not the autofill
                    // ran.
                    if (listener != null) {
                        listener.onSmsReceived(smsBody);
                    }
                    break;
                case CommonStatusCodes.TIMEOUT:
                    if (listener != null) {
                        listener.onTimeout();
                    }
                    break;
                case CommonStatusCodes.NETWORK_ERROR:
                    if (listener != null) {
                        listener.onSmsError("NETWORK ERROR");
                    }
                    break;
                case CommonStatusCodes.ERROR:
                    if (listener != null) {
                        listener.onSmsError("SOME THING WENT WRONG");
                    }
                    break;
                case CommonStatusCodes.API_NOT_CONNECTED:
                    if (listener != null) {
                        listener.onSmsError("API NOT CONNECTED");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface SmsListener {
        void onSmsReceived(String message);

        void onSmsError(String message);

        void onTimeout();
    }

}
