package com.ibm.smarts.conversation.schema.training;

/**
 * All the possible values of the training status.
 */
public enum TrainingStatus {
    /**
     * Constants are declared in the order a training run moves through; FAILED and CANCELLED are
     * end states that can follow any earlier step.
     */
    QUEUED,
    INITIALIZING,
    GENERATING_SAMPLES,
    TRAINING_INTENT_MODEL,
    TRAINING_ENTITY_MODEL,
    TRAINING_COMPLETE,
    MODELS_SAVED,
    FAILED,
    CANCELLED;

    @Override
    public String toString() {
        // Returns the constant name exactly, so the text round-trips through valueOf.
        return this.name();
    }
}
