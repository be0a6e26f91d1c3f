package com.ibm.smarts.conversation.finder.entity;

/**
 * Outcome of handleUnknownEntities or processRedefinedEntity, read through
 * UnknownEntityProcessorResponse.getStatus.
 */
public enum UnknownEntityProcessorStatus {
    /**
     * The unknown entity was replaced by its redefinition and the reconstructed sentence was processed.
     */
    UNKNOWN_COLUMNS_RESOLVED("UNKNOWN_COLUMNS_RESOLVED"),
    /**
     * The entity unknown in all the sources is not found in the user preferences dictionary. Bubble up failure.
     */
    UNKNOWN_COLUMNS_NOT_IN_DICTIONARY("UNKNOWN_COLUMNS_NOT_IN_DICTIONARY"),
    /**
     * No column entity is unknown in all the sources, i.e. it is known in at least one of the sources.
     */
    UNKNOWN_COLUMN_IS_KNOWN_IN_AT_LEAST_ONE_SOURCE("UNKNOWN_COLUMN_IS_KNOWN_IN_AT_LEAST_ONE_SOURCE");

    /**
     * Each code equals the constant's own name.
     */
    private String code;

    UnknownEntityProcessorStatus(String _code) {
        this.code = _code;
    }
}
