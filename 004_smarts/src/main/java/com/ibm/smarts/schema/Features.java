/*
 * Integer feature IDs, 1 to 189 with no number repeated, that the schema classes pass to
 * createFeature along with each field's name. The same IDs then serve as case labels when set, get
 * and basicGet dispatch on a feature ID. The values are compile-time constants, so classes
 * compiled against them hold the numbers inline and must be recompiled if one changes. Protected
 * access limits them to this package and to subclasses of Features.
 */
package com.ibm.smarts.schema;

/**
 * The features in the SMARTS schema.
 */
public class Features {

	/**
	 * Numbering starts at 1. So 0, like any value above 189, matches no case in the switches shown
	 * and ends in the "is not valid" RuntimeException.
	 */
	protected static final int ASSET_TYPES = 1;
	protected static final int ASSET_REFS = 2;
	protected static final int QUESTION = 3;
	protected static final int ITEMS = 4;
	protected static final int ITEM_CLASS = 5;
	protected static final int TIME_ENTITY = 6;
	protected static final int TOKEN_END = 7;
	protected static final int NORMALIZED_ENTITY_TAG = 8;
	protected static final int TEXT = 9;
	/**
	 * FieldsRecommendation handles 10 for its type member. An ID names a feature, not a class, and
	 * each class resolves it only inside its own switch, so one number can serve several classes.
	 */
	protected static final int TYPE = 10;
	protected static final int TOKEN_BEGIN = 11;
	protected static final int COLUMN = 12;
	protected static final int FOLDER = 13;
	protected static final int T = 14;
	protected static final int SAMPLE_DISTINCT_VALUE_COUNTS = 15;
	protected static final int EXPRESSION = 16;
	protected static final int SOURCE_CATEGORY = 17;
	protected static final int SEMANTIC_INFO = 18;
	protected static final int DATA_TYPE = 19;
	protected static final int USAGE = 20;
	protected static final int VALUE_DECORATIONS = 21;
	protected static final int SAMPLE_STATISTICS = 22;
	protected static final int SAMPLES = 23;
	protected static final int SAMPLE_DISTINCT_VALUES = 24;
	protected static final int DEFAULT_AGGREGATION = 25;
	protected static final int KEY_TYPE = 26;
	protected static final int STATISTICS = 27;
	protected static final int OVERWRITES = 28;
	protected static final int NAME = 29;
	protected static final int VALUE = 30;
	protected static final int COLUMN_INFO_REF = 31;
	protected static final int ASSET_REF = 32;
	protected static final int LAST_MODIFIED_DATE = 33;
	protected static final int ID_FOR_EXPRESSION = 34;
	protected static final int FEATURE_KEY_TOKENIZED = 35;
	protected static final int CREATION_DATE = 36;
	protected static final int FEATURE_KEY = 37;
	protected static final int FEATURE_SYNONYMS = 38;
	protected static final int USER_ID = 39;
	protected static final int SMARTS_MODULE_PART_REF = 40;
	protected static final int FEATURE_KEY_LEMMA = 41;
	protected static final int FEATURE_KEY_LC = 42;
	protected static final int SMARTS_MODULE_REF = 43;
	protected static final int SEARCHABLE_CONCEPTS = 44;
	protected static final int FEATURE_TYPE = 45;
	protected static final int COLUMN_INFO = 46;
	protected static final int TENANT_ID = 47;
	protected static final int DATASET_REF = 48;
	protected static final int FEATURE_TEXT_INFO = 49;
	protected static final int IN_SCOPE_TABLES = 50;
	protected static final int OUT_SCOPE_TABLES = 51;
	/**
	 * FieldsRecommendationResponse maps 86 to its required status; the feature entry carries the
	 * class of factory.createStatus() when a factory is given.
	 */
	protected static final int HIERARCHY_NO = 52;
	protected static final int HIERARCHY_ID = 53;
	protected static final int ITEM = 54;
	protected static final int TOKENS = 55;
	/**
	 * In FieldRecommendationRecord, 90 selects the float confidence: set expects a Float, and get
	 * and basicGet return it boxed.
	 */
	protected static final int ENTITIES = 56;
	protected static final int LOGICAL_GROUPS = 57;
	protected static final int HIERARCHIES = 58;
	/**
	 * 93 through 100 are exactly the eight features of FieldsRequest, though their numeric order
	 * differs from the order of its propOrder and getFeatureList.
	 */
	protected static final int BIVARIATE_STATISTICS = 59;
	protected static final int COLUMN_EMBEDDINGS = 60;
	protected static final int ANALYSIS_PHASES = 61;
	protected static final int DIMENSION = 62;
	protected static final int U = 63;
	protected static final int PHRASES = 64;
	/**
	 * FieldsRequest's getFeatureList puts this one first even though 93 is the lowest number in
	 * the block, so the numbers carry no ordering meaning for feature lists.
	 */
	protected static final int LANGUAGE = 65;
	/**
	 * Tied to a Boolean member: set casts the value to Boolean, and get returns it through
	 * isShapedModule, possibly null.
	 */
	protected static final int VALUE_UC = 66;
	protected static final int COLUMN_UC = 67;
	protected static final int ANALYSIS_STATE = 68;
	protected static final int MODULE_CREATION_TIME = 69;
	protected static final int MODULE_LAST_MODIFIED_TIME = 70;
	protected static final int NAMED_SETS = 71;
	/**
	 * The only list feature in the classes shown. FieldsRecommendation accepts 106 in setList, get
	 * and basicGet, but its set throws for it.
	 */
	protected static final int CANCEL_OPTION = 72;
	protected static final int DATASETS = 73;
	protected static final int LOCALE = 74;
	protected static final int VERSION = 75;
	protected static final int ANALYSIS_MODE = 76;
	protected static final int CALCULATIONS = 77;
	protected static final int PROPERTIES = 78;
	protected static final int DATASET_ID = 79;
	protected static final int ATTRIBUTE = 80;
	protected static final int COLUMN_ID = 81;
	protected static final int HYPERNYMS = 82;
	protected static final int MESSAGE = 83;
	protected static final int STATUS_CODE = 84;
	protected static final int WEIGHTED_KEYWORDS = 85;
	protected static final int STATUS = 86;
	protected static final int SCORE = 87;
	protected static final int FEATURE = 88;
	protected static final int MATCH_REASON = 89;
	protected static final int CONFIDENCE = 90;
	/**
	 * Together with 128, 129, 130 and 90 this forms FieldRecommendationRecord's feature set, which
	 * getFeatureList lists as 130, 128, 129, 125, 90 to follow the XML element order.
	 */
	protected static final int INDEX = 91;
	protected static final int TOKEN_INFO = 92;
	protected static final int SMARTS_MODULE_JSON = 93;
	protected static final int TEMP_MODULE = 94;
	protected static final int ANALYSIS_SCOPE = 95;
	protected static final int SOURCE_TYPE = 96;
	protected static final int SMARTS_MODULE_URI = 97;
	protected static final int NUM_RESULTS = 98;
	protected static final int MODULE_ID = 99;
	protected static final int SHAPED_MODULE = 100;
	protected static final int MEMBER = 101;
	protected static final int LOGIC_GROUP_TYPE = 102;
	protected static final int CONCEPT = 103;
	protected static final int KEYWORD = 104;
	protected static final int WEIGHT = 105;
	protected static final int RECOMMENDED_FIELDS = 106;
	protected static final int COMMENT_LABEL = 107;
	protected static final int PRETTY_NAME = 108;
	protected static final int DESCRIPTION = 109;
	protected static final int COMMENT = 110;
	protected static final int ID = 111;
	protected static final int LABEL = 112;
	protected static final int DESCRIPTION_LABEL = 113;
	protected static final int DATA_SOURCE_EXCEPTION = 114;
	protected static final int SUCCESS = 115;
	protected static final int ERRORS = 116;
	protected static final int WARNINGS = 117;
	protected static final int ELAPSED_TIME = 118;
	protected static final int LEVEL_NO = 119;
	protected static final int GROUP_ID = 120;
	protected static final int MATCHED_ENTITY = 121;
	protected static final int CONCEPT_ID = 122;
	protected static final int DATA_ITEMS = 123;
	protected static final int SYNONYMS = 124;
	protected static final int TABLE_ID = 125;
	protected static final int IN_SCOPE_FIELD_I_DS = 126;
	protected static final int ONTOLOGY_ID = 127;
	protected static final int FIELD_NAME = 128;
	protected static final int FIELD_ID_FOR_EXPRESSION = 129;
	protected static final int FIELD_ID = 130;
	protected static final int COVERED_TEXT = 131;
	protected static final int CHAR_OFFSET_END = 132;
	protected static final int MATCHED_FEATURES = 133;
	protected static final int CHAR_OFFSET_BEGIN = 134;
	protected static final int ENTRY = 135;
	protected static final int DATE = 136;
	protected static final int ALT_VALUE = 137;
	protected static final int END_FROM = 138;
	/**
	 * FieldsRecommendationResponse maps 173 to its optional recommendation, whose feature class
	 * comes from factory.createFieldsRecommendation().
	 */
	protected static final int RELATION_TYPE = 139;
	protected static final int END_TO = 140;
	protected static final int KEY = 141;
	protected static final int ACTION_TYPE = 142;
	protected static final int LEARNING_DIRECTIVE = 143;
	protected static final int ACTION_DETAILS = 144;
	protected static final int SEMANTIC_DELTA = 145;
	protected static final int INCLUDE_CORRELATED_MEASURE = 146;
	protected static final int SEMANTIC_RELAVENCE_THRESHOLD = 147;
	protected static final int CORRELATION_UPPER_LIMIT = 148;
	protected static final int NO_CORRELATION_LIMIT = 149;
	protected static final int ALLOW_CATEGORY_TARGET = 150;
	protected static final int CORRELATION_LOWER_LIMIT = 151;
	protected static final int CLUE = 152;
	protected static final int LOAD_OPTIONS = 153;
	protected static final int GOVERNOR = 154;
	protected static final int DEPENDENT = 155;
	protected static final int DATASET = 156;
	protected static final int COMPLETED_TASKS = 157;
	protected static final int H = 158;
	protected static final int COLUMN1 = 159;
	protected static final int COLUMN2 = 160;
	protected static final int HEALTHCHECKITEMS = 161;
	protected static final int OVERALL_STATUS = 162;
	protected static final int TARGET_FIELD_ID_FOR_EXPRESSION = 163;
	protected static final int TUNING_PARAMS = 164;
	protected static final int TEMP_MODULE_ID = 165;
	protected static final int DATA_STATISTICS = 166;
	protected static final int EXCLUDED_TABLES = 167;
	protected static final int PRETTIFY_LABELS = 168;
	protected static final int IMPORT_PRIMARY_FOREIGN_KEYS = 169;
	protected static final int DATA_SAMPLING_SIZE = 170;
	protected static final int CONCEPTS = 171;
	protected static final int RELATIONS = 172;
	protected static final int RECOMMENDATION = 173;
	protected static final int HIERARCHY = 174;
	protected static final int DETAILS = 175;
	protected static final int TEXT_TOKENIZED = 176;
	protected static final int TEXT_LEXICAL_INFO = 177;
	protected static final int TEXT_LEMMA = 178;
	protected static final int SIGNIFICANCE = 179;
	protected static final int POSITION_IN_PHRASE = 180;
	protected static final int POS = 181;
	protected static final int PO_SLOCAL = 182;
	protected static final int LEMMA = 183;
	protected static final int DEPENDENCIES = 184;
	protected static final int HEAD = 185;
	protected static final int PARENT = 186;
	protected static final int CHILDREN = 187;
	protected static final int PART_OF_SPEECH = 188;
	/**
	 * Highest ID in use. A new constant needs a number not yet taken, because two equal constants
	 * used as labels in one switch stop that class from compiling.
	 */
	protected static final int TOKEN = 189;

}
