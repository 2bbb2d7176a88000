// Stand-in for the Paytm payment gateway SDK (com.paytm.pgsdk), which no registry serves here.
// The gateway is a billing service and is not rebuilt: see PaytmPGService.
package com.paytm.pgsdk;

/** The optional client certificate of PaytmPGService.initialize; the app passes none. */
public class PaytmClientCertificate {
}
