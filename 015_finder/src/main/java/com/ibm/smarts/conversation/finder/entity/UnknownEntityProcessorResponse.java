/*
 * Holds the outcome of unknown-entity handling: a status, the sentence, and only those other
 * fields that the chosen constructor sets. Each constructor fits one status case, and any field it
 * does not set stays null, so callers should check the status before reading entities, the unknown
 * entity or the skill id.
 */
package com.ibm.smarts.conversation.finder.entity;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;

import java.util.List;

public class UnknownEntityProcessorResponse {
    private UnknownEntityProcessorStatus status;
    private String sentence;
    private List<Entity> nluEntities;
    private Entity unknownEntity;
    private String skillId;

    /**
     * Resolved case: the rebuilt sentence plus the entities that tagging it returned, with the
     * skill id; unknownEntity stays null.
     */
    public UnknownEntityProcessorResponse(UnknownEntityProcessorStatus status, String sentence,
            List<Entity> nluEntities, String skillId) {
        this.status = status;
        this.sentence = sentence;
        this.nluEntities = nluEntities;
        this.skillId = skillId;
    }

    /**
     * Failure case: keeps the entity that could not be redefined so it can be reported.
     */
    public UnknownEntityProcessorResponse(UnknownEntityProcessorStatus status, Entity unknownEntity,
            String sentence) {
        this.status = status;
        this.unknownEntity = unknownEntity;
        this.sentence = sentence;
    }

    /**
     * Only status and sentence are set; getNluEntities, getUnknownEntity and getSkillId return
     * null.
     */
    public UnknownEntityProcessorResponse(UnknownEntityProcessorStatus status, String sentence) {
        this.status = status;
        this.sentence = sentence;
    }

    public UnknownEntityProcessorStatus getStatus() {
        return status;
    }

    public String getSentence() {
        return sentence;
    }

    public List<Entity> getNluEntities() {
        return nluEntities;
    }

    public Entity getUnknownEntity() {
        return unknownEntity;
    }

    public String getSkillId() {
        return skillId;
    }
}
