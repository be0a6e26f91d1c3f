/*
 * Lists the learning directives a user can send, each bound to a lowercase wire string. The
 * scoring consumer turns each one into a score adjustment.
 */
package com.ibm.smarts.useractions.actions;

import com.ibm.smarts.useractions.exceptions.UnknownUserActionTypeException;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/** Permissible user interest indicators */
@XmlType(name="learningDirective")
@XmlEnum
public enum UserLearningDirective {
	@XmlEnumValue("like")
	LIKE("like"),
	@XmlEnumValue("dislike")
	DISLIKE("dislike"),
	@XmlEnumValue("use")
	USE("use"),
	@XmlEnumValue("unuse")
	UNUSE("unuse")
	;
	
	private final String value;
	
    private UserLearningDirective(String v) {
        value = v;
    }
    
    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive. Any unmatched or null value throws
     * UnknownUserActionTypeException, the same exception the action type uses.
     */
    public static UserLearningDirective fromValue(String v) {
        for (UserLearningDirective c: UserLearningDirective.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new UnknownUserActionTypeException(v);
    }

}
