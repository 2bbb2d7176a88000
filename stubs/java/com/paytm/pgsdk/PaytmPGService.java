// Stand-in for the Paytm payment gateway SDK (com.paytm.pgsdk), which no registry serves here.
// The gateway is a billing service and is not rebuilt: this plain stand-in opens no payment page
// and moves no money. Every transaction answers unpaid (STATUS TXN_FAILURE) to the callback,
// unless a test's own call to setPaid(true) makes it answer paid (STATUS TXN_SUCCESS).
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Runs one transaction for the order given to initialize and reports it to the callback. */
public class PaytmPGService {

    private static boolean paid;

    private PaytmOrder order;

    /** For tests only: whether the following transactions answer paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder inOrder, PaytmClientCertificate inCertificate) {
        order = inOrder;
    }

    /**
     * Answers on the main thread after this call returns, as the gateway does when its page
     * closes, with the order's id and amount (two decimals, as the gateway writes amounts).
     */
    public void startPaymentTransaction(Context inContext, boolean inHideHeader,
            boolean inSendAllChecksumResponseParamsToPG, final PaytmPaymentTransactionCallback inCallback) {
        final Bundle response = new Bundle();
        String amount = order.params.get("TXN_AMOUNT");
        try {
            amount = new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            // Not a number: handed back as the order wrote it.
        }
        response.putString("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
        response.putString("TXNID", String.valueOf(System.currentTimeMillis()));
        response.putString("TXNAMOUNT", amount);
        response.putString("ORDERID", order.params.get("ORDER_ID"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                inCallback.onTransactionResponse(response);
            }
        });
    }
}
