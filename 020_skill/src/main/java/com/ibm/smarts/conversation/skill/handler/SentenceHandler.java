/*
 * An abstract subtype of Handler that adds no members.
 */
package com.ibm.smarts.conversation.skill.handler;

public abstract class SentenceHandler extends Handler{

}
