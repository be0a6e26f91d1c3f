package com.ibm.smarts.similarity.classifier.common.core;

import com.ibm.smarts.simpleNlg.NLGUtilities;

public class NlpUtility {

    private static final int _10 = 10;

    private NlpUtility() {
    }

    /**
     * Case-insensitive match against the plural NLGUtilities generates for a count of 10.
     */
    public static boolean isPluralOf(String plural, String singular) {
        // due to lack of context, we just go and generate a plural number.
        long count = _10;
        String truePlural = NLGUtilities.plural(count, singular);
        return truePlural.equalsIgnoreCase(plural);
    }

}
