/*
 * Holds the string tags that schema classes return from getObjectType(), with one constant per
 * model type. SmartsObject returns SMARTS_OBJECT, SmartsModule returns SMARTS_MODULE and Statistic
 * returns STATISTIC. Each subclass overrides getObjectType(), so a caller always gets the tag of
 * the most derived class that overrides it. The constants are protected, so only code in the
 * com.ibm.smarts.schema package or in a subclass of SmartsObjectTypes can read them.
 */
package com.ibm.smarts.schema;

/**
 * Declares only static constants and no instance state, so nothing needs to be constructed to read
 * a tag.
 */
public class SmartsObjectTypes {

	/**
	 * Tag returned by the base SmartsObject.getObjectType(). Any subclass that does not override
	 * that method reports this value rather than a tag of its own.
	 */
	protected static final String SMARTS_OBJECT = "SmartsObject";
	protected static final String SEMANTIC_SEARCH_REQUEST = "SemanticSearchRequest";
	protected static final String EXPLORE_ANNOTATION_DATA_ITEM = "ExploreAnnotationDataItem";
	protected static final String NLP_MENTIONS_ENTITY = "NLPMentionsEntity";
	protected static final String ITEM_TYPE = "ItemType";
	protected static final String EXPLORE_ANNOTATION_ITEM = "ExploreAnnotationItem";
	protected static final String COLUMN_INFO = "ColumnInfo";
	protected static final String OVERWRITABLE = "Overwritable";
	protected static final String PROPERTY_TYPE = "PropertyType";
	protected static final String FEATURE = "Feature";
	protected static final String ANALYSIS_SCOPE = "AnalysisScope";
	protected static final String HIERARCHY = "Hierarchy";
	protected static final String BASE_ITEM_OBJECT = "BaseItemObject";
	protected static final String PHRASE_INFO = "PhraseInfo";
	protected static final String DATASET_INFO = "DatasetInfo";
	protected static final String EXPLORE_ANNOTATION_U = "ExploreAnnotationU";
	protected static final String TEXT_INFO = "TextInfo";
	protected static final String DATASET_VALUE = "DatasetValue";
	/**
	 * Returned by SmartsModule.getObjectType(), which overrides the base method so that a module
	 * reports this tag instead of SMARTS_OBJECT.
	 */
	protected static final String SMARTS_MODULE = "SmartsModule";
	protected static final String MEMBER = "Member";
	protected static final String SENSE_HYP = "SenseHyp";
	protected static final String STATUS = "Status";
	protected static final String WEIGHTED_KEYWORDS_RESPONSE = "WeightedKeywordsResponse";
	protected static final String MATCHED_FEATURE = "MatchedFeature";
	protected static final String NLP_DEPENDENCY_NODE = "NLPDependencyNode";
	protected static final String FIELDS_REQUEST = "FieldsRequest";
	protected static final String LOGICAL_GROUP = "LogicalGroup";
	protected static final String WEIGHTED_KEYWORD = "WeightedKeyword";
	protected static final String FIELDS_RECOMMENDATION = "FieldsRecommendation";
	/**
	 * Tag named for BaseObject, which SmartsModule extends. Because SmartsModule overrides
	 * getObjectType() itself, a module instance reports SMARTS_MODULE and not this value.
	 */
	protected static final String BASE_OBJECT = "BaseObject";
	protected static final String OVERWRITABLE_ITEM_OBJECT = "OverwritableItemObject";
	protected static final String HEALTH_CHECK_ITEMS = "HealthCheckItems";
	protected static final String OVERWRITABLE_OBJECT = "OverwritableObject";
	protected static final String ANALYSIS_TASK_STATUS = "AnalysisTaskStatus";
	protected static final String ANALYSIS_TASK = "AnalysisTask";
	protected static final String LEVEL = "Level";
	protected static final String SEMANTIC_SEARCH_RESULT = "SemanticSearchResult";
	protected static final String CONCEPT_INFO = "ConceptInfo";
	protected static final String EXPLORE_ANNOTATION_DATASET = "ExploreAnnotationDataset";
	protected static final String SENSE_INFO = "SenseInfo";
	protected static final String IN_SCOPE_TABLE = "InScopeTable";
	protected static final String ONTO_VERSION = "OntoVersion";
	protected static final String FOLDER = "Folder";
	protected static final String FIELD_RECOMMENDATION_RECORD = "FieldRecommendationRecord";
	protected static final String MATCHED_ENTITY = "MatchedEntity";
	protected static final String OVERWRITE_MODELLER = "OverwriteModeller";
	protected static final String TIME_ENTITY = "TimeEntity";
	protected static final String RELATION = "Relation";
	protected static final String ENTRY = "Entry";
	protected static final String LEARNABLE_USER_ACTION = "LearnableUserAction";
	/**
	 * Returned by Statistic.getObjectType(). Statistic extends SmartsObject directly, so this
	 * override replaces SMARTS_OBJECT for statistic instances.
	 */
	protected static final String STATISTIC = "Statistic";
	protected static final String INFLUENCER_TUNING_PARAMS = "InfluencerTuningParams";
	protected static final String CLUE_HIT = "ClueHit";
	protected static final String DATA_CLUE = "DataClue";
	protected static final String LOAD_OPTIONS_REQUEST = "LoadOptionsRequest";
	protected static final String NLP_DEPENDENCY = "NLPDependency";
	protected static final String EXPLORE_ANNOTATION_REQUEST = "ExploreAnnotationRequest";
	protected static final String ANALYSIS_PHASE = "AnalysisPhase";
	protected static final String EXPLORE_ANNOTATION_ITEM_CLASS = "ExploreAnnotationItemClass";
	protected static final String BIVARIATE_STATISTICS = "BivariateStatistics";
	protected static final String HEALTH = "Health";
	protected static final String INFLUENCERS_REQUEST = "InfluencersRequest";
	protected static final String LOAD_OPTIONS = "LoadOptions";
	protected static final String SEMANTIC_INFO = "SemanticInfo";
	protected static final String FIELDS_RECOMMENDATION_RESPONSE = "FieldsRecommendationResponse";
	protected static final String DIMENSION = "Dimension";
	protected static final String HEALTH_CHECK_ITEM = "HealthCheckItem";
	protected static final String CLUE = "Clue";
	protected static final String TOKEN_INFO = "TokenInfo";
	/**
	 * To add a new model type, add a tag here and return it from that type's getObjectType()
	 * override, as SmartsModule and Statistic do with theirs.
	 */
	protected static final String PARSE_TREE_NODE = "ParseTreeNode";

}
