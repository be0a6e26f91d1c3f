/*
 * Lists the action types that can be recorded, each with the lowercase string used in XML and
 * JSON. fromValue maps such a string back to a constant.
 */
package com.ibm.smarts.useractions.actions;

import com.ibm.smarts.useractions.exceptions.UnknownUserActionTypeException;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/** Permissible types of action, typically as presented to the user */
@XmlType(name="userActionType")
@XmlEnum
public enum UserActionType {
	@XmlEnumValue("visualization")
	VISUALIZATION("visualization"),
	@XmlEnumValue("report")
	REPORT("report"),
	@XmlEnumValue("calculation")
	CALCULATION("calculation"),
	@XmlEnumValue("all")
	ALL("all")
	;
	
	private final String value;
	
    UserActionType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "Report" fails. Any unmatched value, null included,
     * throws UnknownUserActionTypeException.
     */
    public static UserActionType fromValue(String v) {
        for (UserActionType c: UserActionType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new UnknownUserActionTypeException(v);
    }
}
