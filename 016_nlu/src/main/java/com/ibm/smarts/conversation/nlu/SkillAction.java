/*
 * Holds one SkillActionEnum together with the activation phrase, full sentence, skill sentence and
 * skill id it applies to; the constructor sets every field and only getters follow, so values stay
 * fixed after construction.
 */
package com.ibm.smarts.conversation.nlu;

public class SkillAction {
    private String activationPhrase = null;
    private String fullSentence = null;
    private String skillSentence = null;
    private SkillActionEnum action = null;
    private String skillId;

    /**
     * Argument order differs from field order; nulls are stored as given, with no checks.
     */
    public SkillAction(SkillActionEnum action, String activationPhrase, String fullSentence, String skillSentence, String skillId) {
        this.action = action;
        this.fullSentence = fullSentence;
        this.skillSentence = skillSentence;
        this.activationPhrase = activationPhrase;
        this.skillId = skillId;
    }

    public SkillActionEnum getAction() {
        return action;
    }

    public String getFullSentence() {
        return fullSentence;
    }

    public String getSkillSentence() {
        return skillSentence;
    }

    public String getActivationPhrase() {
        return activationPhrase;
    }

    public String getSkillId() {
        return skillId;
    }
}
