// Stand-in for the Paytm payment gateway SDK (com.paytm.pgsdk), which no registry serves here.
// The gateway is a billing service and is not rebuilt: see PaytmPGService.
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

/** The signed order the app got from its server (MID, ORDER_ID, TXN_AMOUNT, CHECKSUMHASH, ...). */
public class PaytmOrder {

    final Map<String, String> params;

    public PaytmOrder(Map<String, String> inRequestParamMap) {
        params = new HashMap<String, String>(inRequestParamMap);
    }
}
