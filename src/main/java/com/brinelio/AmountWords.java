package com.brinelio;

/**
 * An amount of whole rupees in words, in the Indian grouping (thousand, lakh, crore), as shown
 * under the amount fields. Text that is not a whole number throws NumberFormatException.
 */
public class AmountWords {

    private static final String[] ONES = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven",
            "Eight", "Nine", "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen",
            "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty",
            "Seventy", "Eighty", "Ninety"};

    public static String toWords(String amount) {
        long rupees = Long.parseLong(amount.trim());
        if (rupees < 0) {
            throw new NumberFormatException(amount);
        }
        if (rupees == 0) {
            return "Zero Rupees Only";
        }
        return (words(rupees) + " Rupees Only").replaceAll(" +", " ").trim();
    }

    private static String words(long n) {
        if (n >= 10000000) {
            return words(n / 10000000) + " Crore " + words(n % 10000000);
        }
        if (n >= 100000) {
            return words(n / 100000) + " Lakh " + words(n % 100000);
        }
        if (n >= 1000) {
            return words(n / 1000) + " Thousand " + words(n % 1000);
        }
        if (n >= 100) {
            return ONES[(int) (n / 100)] + " Hundred " + words(n % 100);
        }
        if (n >= 20) {
            return TENS[(int) (n / 10)] + " " + ONES[(int) (n % 10)];
        }
        return ONES[(int) n];
    }
}
