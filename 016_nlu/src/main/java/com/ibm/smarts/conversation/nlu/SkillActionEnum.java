/*
 * Defines the four action kinds a SkillAction stores and returns from getAction.
 */
package com.ibm.smarts.conversation.nlu;

public enum SkillActionEnum {
	LOCK_SKILL, UNLOCK_SKILL, DIRECT_TO_SKILL, DEFAULT
}
