/*
 * Holds the type-name strings for the schema objects as constants, one per object kind, with no
 * methods and no instance state. Each value is the constant's words joined in upper camel case,
 * for example NLP_DEPENDENCY_NODE holds "NLPDependencyNode". The strings are the same text that
 * getObjectType overrides in this package return, such as "MatchedFeature" or "NLPMentionsEntity",
 * though those overrides write their literals out directly.
 */
package com.ibm.smarts.schema;

/**
 * Only classes in com.ibm.smarts.schema and subclasses can read these protected fields. Being
 * static final and set from literals, they are compile-time constants that Java copies into every
 * class that uses them, so a changed value takes effect there only after those classes are
 * recompiled.
 */
public class MoserObjectTypes {

    /**
     * Names the type as a whole string; comparisons against these values are exact, so case and
     * spacing must match.
     */
    protected final static String MOSER_OBJECT = "MoserObject";
    protected final static String SEMANTIC_SEARCH_REQUEST = "SemanticSearchRequest";
    protected final static String NLP_MENTIONS_ENTITY = "NLPMentionsEntity";
    protected final static String ITEM_TYPE = "ItemType";
    protected final static String COLUMN_INFO = "ColumnInfo";
    protected final static String OVERWRITABLE = "Overwritable";
    protected final static String FEATURE = "Feature";
    protected final static String ANALYSIS_SCOPE = "AnalysisScope";
    protected final static String HIERARCHY = "Hierarchy";
    protected final static String BASE_ITEM_OBJECT = "BaseItemObject";
    protected final static String PHRASE_INFO = "PhraseInfo";
    protected final static String DATASET_INFO = "DatasetInfo";
    protected final static String TEXT_INFO = "TextInfo";
    protected final static String DATASET_VALUE = "DatasetValue";
    protected final static String SMARTS_MODULE = "SmartsModule";
    protected final static String MEMBER = "Member";
    protected final static String SENSE_HYP = "SenseHyp";
    protected final static String STATUS = "Status";
    /**
     * Equal to the literal that MatchedFeature.getObjectType returns; if one of them changes, the
     * other must change with it to stay the same.
     */
    protected final static String MATCHED_FEATURE = "MatchedFeature";
    /**
     * Matches NLPDependencyNode.getObjectType. Because equality is exact, "NLPDependency" further
     * down is a separate name and is not a prefix match for this one.
     */
    protected final static String NLP_DEPENDENCY_NODE = "NLPDependencyNode";
    protected final static String FIELDS_REQUEST = "FieldsRequest";
    protected final static String LOGICAL_GROUP = "LogicalGroup";
    protected final static String FIELDS_RECOMMENDATION = "FieldsRecommendation";
    protected final static String BASE_OBJECT = "BaseObject";
    protected final static String OVERWRITABLE_ITEM_OBJECT = "OverwritableItemObject";
    protected final static String OVERWRITABLE_OBJECT = "OverwritableObject";
    protected final static String ANALYSIS_TASK_STATUS = "AnalysisTaskStatus";
    protected final static String ANALYSIS_TASK = "AnalysisTask";
    protected final static String LEVEL = "Level";
    protected final static String SEMANTIC_SEARCH_RESULT = "SemanticSearchResult";
    protected final static String CONCEPT_INFO = "ConceptInfo";
    protected final static String SENSE_INFO = "SenseInfo";
    protected final static String IN_SCOPE_TABLE = "InScopeTable";
    protected final static String ONTO_VERSION = "OntoVersion";
    protected final static String FOLDER = "Folder";
    protected final static String FIELD_RECOMMENDATION_RECORD = "FieldRecommendationRecord";
    protected final static String MATCHED_ENTITY = "MatchedEntity";
    protected final static String OVERWRITE_MODELLER = "OverwriteModeller";
    protected final static String TIME_ENTITY = "TimeEntity";
    protected final static String RELATION = "Relation";
    protected final static String ENTRY = "Entry";
    protected final static String LEARNABLE_USER_ACTION = "LearnableUserAction";
    protected final static String STATISTIC = "Statistic";
    protected final static String INFLUENCER_TUNING_PARAMS = "InfluencerTuningParams";
    protected final static String CLUE_HIT = "ClueHit";
    protected final static String DATA_CLUE = "DataClue";
    protected final static String LOAD_OPTIONS_REQUEST = "LoadOptionsRequest";
    /**
     * Matches NLPDependency.getObjectType, the object that links a governor node to a dependent
     * node.
     */
    protected final static String NLP_DEPENDENCY = "NLPDependency";
    protected final static String ANALYSIS_PHASE = "AnalysisPhase";
    protected final static String BIVARIATE_STATISTICS = "BivariateStatistics";
    protected final static String INFLUENCERS_REQUEST = "InfluencersRequest";
    protected final static String LOAD_OPTIONS = "LoadOptions";
    protected final static String SEMANTIC_INFO = "SemanticInfo";
    protected final static String FIELDS_RECOMMENDATION_RESPONSE = "FieldsRecommendationResponse";
    protected final static String DIMENSION = "Dimension";
    protected final static String CLUE = "Clue";
    protected final static String TOKEN_INFO = "TokenInfo";
    /**
     * The constants follow no alphabetical or grouped order, so a new name can be added anywhere;
     * check first that its value is not already present.
     */
    protected final static String PARSE_TREE_NODE = "ParseTreeNode";
}
