package com.ibm.smarts.simpleNlg;

/**
 * English number words and the digit arithmetic NLGUtilities.numberToText uses to split a number
 * into a leading part and a scale word ("hundred", "thousand", "million", "billion").
 *
 */
public class NLGNumbers {

    private static final String[] units = {
            "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine",
            "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"
    };

    /**
     * Entries 0 and 1 are never read, because values below 20 are taken from units.
     */
    private static final String[] tens = {
            "", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"
    };

    /**
     * Words for 0 to 99, indexed by value.
     */
    public static final String[] table = buildTable();

    private static String[] buildTable() {
        String[] words = new String[100];
        for(int i = 0; i < 100; i++) {
            if(i < 20) {
                // 0 to 19 have their own words. Above that, 40 gives "forty" and 47 gives
                // "forty-seven".
                words[i] = units[i];
            } else if(i % 10 == 0) {
                words[i] = tens[i / 10];
            } else {
                words[i] = tens[i / 10] + "-" + units[i % 10];
            }
        }
        return words;
    }

    /**
     * Number of decimal digits of a non-negative number; 0 has one digit.
     */
    public static int getNumDigits(long number) {
        int digits = 1;
        // A negative number skips the loop and counts as one digit.
        while(number >= 10) {
            number /= 10;
            digits++;
        }
        return digits;
    }

    /**
     * The power of ten that leaves the first leading + 1 digits of the number when it divides it,
     * e.g. 34567 with leading 1 gives 1000 (34567 / 1000 = 34).
     */
    public static long getBase10X(long number, int leading) {
        long base = 1;
        // For 34567 with leading 1: five digits, so the loop runs 5-1-1 = 3 times and gives 1000.
        // When leading is at least the digit count minus one, the loop does not run and the result
        // is 1.
        for(int i = getNumDigits(number) - 1 - leading; i > 0; i--) {
            base *= 10;
        }
        return base;
    }

    /**
     * The number without its first leading + 1 digits, e.g. 34567 with leading 1 gives 567.
     */
    public static long popDigits(long number, int leading) {
        // For 1234567 with leading 0 the base is 10^6, giving 234567. A base of 1 always gives 0.
        return number % getBase10X(number, leading);
    }

    /**
     * Scale word for the leading part of a number of 3 to 12 digits: "hundred" for 3 digits,
     * "thousand" for 4 to 6, "million" for 7 to 9 and "billion" for 10 to 12; "" otherwise.
     */
    public static String getBase10Word(long number) {
        int digits = getNumDigits(number);
        if(digits == 3) return "hundred";
        if(digits >= 4 && digits <= 6) return "thousand";
        if(digits >= 7 && digits <= 9) return "million";
        if(digits >= 10 && digits <= 12) return "billion";
        // One- and two-digit numbers and numbers of 13 or more digits take no scale word.
        return "";
    }
}
