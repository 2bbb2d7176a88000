// Stand-in for the Paytm payment gateway SDK (com.paytm.pgsdk), which no registry serves here.
// The gateway is a billing service and is not rebuilt: see PaytmPGService.
package com.paytm.pgsdk;

import android.os.Bundle;

/** What the gateway reports back to the screen that started a transaction. */
public interface PaytmPaymentTransactionCallback {

    /** The gateway's answer for the order: STATUS, TXNID, TXNAMOUNT and ORDERID. */
    void onTransactionResponse(Bundle inResponse);

    void networkNotAvailable();

    void clientAuthenticationFailed(String inErrorMessage);

    void someUIErrorOccurred(String inErrorMessage);

    void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl);

    void onBackPressedCancelTransaction();

    void onTransactionCancel(String inErrorMessage, Bundle inResponse);
}
