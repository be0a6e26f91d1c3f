/*
 * Match outcomes whose XML form is the constant name itself, so value and fromValue round-trip
 * through name and valueOf.
 */
package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "matchReason")
@XmlEnum
public enum MatchReason {

    FULL,
    PARTIAL_NAME,
    PARTIAL_LEMMA,
    PARTIAL_CONCEPT,
    FULL_MULTIPLE_CONCEPT,
    SINGLE_CONCEPT,
    DATA_VALUE,
    NOT_MATCH;

    public String value() {
        return name();
    }

    /**
     * Unknown or differently cased strings throw IllegalArgumentException.
     */
    public static MatchReason fromValue(String v) {
        return valueOf(v);
    }

}
