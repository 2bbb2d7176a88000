/*
 * Holds static base URLs that callers extend with a method name, as in aboutApiUrl + "AboutUs".
 * The fields are public and not final, so any class can reassign a base at runtime, and every
 * later request built from it follows the new value.
 */
package com.brinelio;

public class ApiUrls {

    public static String rechargeApiUrl = "https://recharge.service.example/mrch.asmx/";
    public static String balanceApiUrl = "https://recharge.service.example/mrch.asmx/";
    public static String reportApiUrl = "https://recharge.service.example/mrch.asmx/";
    public static String memberApiUrl = "https://recharge.service.example/mrch.asmx/";
    public static String aboutApiUrl = "https://recharge.service.example/mrch.asmx/";

    // The servers that sendOtp tries in turn before aboutApiUrl.
    public static String firstServerUrl = "https://recharge.service.example/mrch.asmx/";
    public static String secondServerUrl = "https://recharge.service.example/mrch.asmx/";
    public static String thirdServerUrl = "https://recharge.service.example/mrch.asmx/";
    public static String fourthServerUrl = "https://recharge.service.example/mrch.asmx/";

    public static String privacyPolicyUrl = "http://www.service.example/download/privacy.html";

    /**
     * A separate base used for IFSC lookups, not the recharge service.
     */
    public static String ifscApiUrl = "https://ifsc.razorpay.com/";
}
