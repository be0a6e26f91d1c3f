/*
 * Defines the catalogue of message keys that the program uses to build localized errors, warnings
 * and status messages. Each public constant pairs a code string with a message name. Its declared
 * ParamN type fixes how many arguments its message takes. A caller picks a constant and calls
 * buildMessage with exactly that many arguments, which wraps the key and the arguments in a new
 * Message. The key itself reports its name, its code and the bundle name events/errors that the
 * text is looked up from. The constants are built once when the class initializes and are then
 * shared by every caller. The private key classes have no setters, so a key's name and code stay
 * as constructed.
 */
package com.ibm.bi.platform.moser.common.exceptions;

import com.ibm.bi.platform.commons.messages.IMessageKey;
import com.ibm.bi.platform.commons.messages.IMessageKey.Param0;
import com.ibm.bi.platform.commons.messages.IMessageKey.Param1;
import com.ibm.bi.platform.commons.messages.IMessageKey.Param2;
import com.ibm.bi.platform.commons.messages.IMessageKey.Param3;
import com.ibm.bi.platform.commons.messages.IMessageKey.Param4;
import com.ibm.bi.platform.commons.messages.IMessageKey.Param5;
import com.ibm.bi.platform.commons.messages.IMessageKey.Param6;
import com.ibm.bi.platform.commons.messages.IMessageKey.Param7;
import com.ibm.bi.platform.commons.messages.IMessageKey.Param8;
import com.ibm.bi.platform.commons.messages.IMessageKey.Param9;
import com.ibm.bi.platform.commons.messages.IMessageKey.Param10;
import com.ibm.bi.platform.commons.messages.Message;

/**
 * Used only through its static fields, for example MoserError.MODULE_NOT_FOUND_ERROR. All the
 * behaviour lives in the private nested key classes below. The public fields expose those keys
 * only through the ParamN interfaces, so callers see the argument count but not the concrete
 * class.
 */
public class MoserError
{
    /**
     * The declared type Param0 is what limits buildMessage to no arguments.
     * INTERNAL_ERROR.buildMessage() compiles, while passing any argument is rejected at compile
     * time. The first constructor argument becomes the value of getErrorCode and the second
     * becomes the value of getName and toString.
     */
    public static final Param0 INTERNAL_ERROR = new MessageKey0Param("MSR-GEN-0001", "INTERNAL_ERROR");
    /**
     * Worked example: GENERAL_ERROR.buildMessage(detail) returns new Message(GENERAL_ERROR,
     * detail). That message's key reports code MSR-GEN-0002 and name GENERAL_ERROR, and points at
     * the events/errors bundle.
     */
    public static final Param1 GENERAL_ERROR = new MessageKey1Param("MSR-GEN-0002", "GENERAL_ERROR");
    public static final Param1 FILE_UPLOAD_ERROR = new MessageKey1Param("MSR-GEN-0003", "FILE_UPLOAD_ERROR");
    public static final Param1 CONNECTING_DB_ERROR = new MessageKey1Param("MSR-GEN-0004", "CONNECTING_DB_ERROR");
    public static final Param1 CREATING_BASEMODULE_ERROR = new MessageKey1Param("MSR-GEN-0005", "CREATING_BASEMODULE_ERROR");
    public static final Param1 INTERNAL_BASEMODULE_ERROR = new MessageKey1Param("MSR-GEN-0006", "INTERNAL_BASEMODULE_ERROR");
    public static final Param1 MODULE_NOT_FOUND_ERROR = new MessageKey1Param("MSR-GEN-0007", "MODULE_NOT_FOUND_ERROR");
    /**
     * TABLE_DATA_SPEC_ERROR takes no arguments, while its neighbour TABLE_DATA_ERROR takes two. A
     * caller switching between them must change the buildMessage call to match, or it will not
     * compile.
     */
    public static final Param0 TABLE_DATA_SPEC_ERROR = new MessageKey0Param("MSR-GEN-0008", "TABLE_DATA_SPEC_ERROR");
    /**
     * Typed Param2, so buildMessage needs exactly two arguments. They are handed to the Message
     * constructor in the same order they are passed, so swapping them at the call site changes
     * which value fills which slot.
     */
    public static final Param2 TABLE_DATA_ERROR = new MessageKey2Param("MSR-GEN-0009", "TABLE_DATA_ERROR");
    /**
     * This key is named as a status rather than a failure, yet it is built the same way as the
     * errors around it. It takes one argument and resolves from the same events/errors bundle.
     */
    public static final Param1 ELAPSED_TIME_MS_STATUS = new MessageKey1Param("MSR-GEN-0010", "ELAPSED_TIME_MS_STATUS");
    /**
     * The code string is stored exactly as written. Codes in this table are not consecutive, so a
     * new key cannot be given the next number by counting fields; the codes actually in use have
     * to be checked.
     */
    public static final Param1 CREATING_BASEMODULE_EXISTS_ERROR = new MessageKey1Param("MSR-GEN-0018", "CREATING_BASEMODULE_EXISTS_ERROR");
    public static final Param1 MODULE_NO_LOCALE_ERROR=new MessageKey1Param("MSR-GEN-0019", "MODULE_NO_LOCALE_ERROR");
    public static final Param1 USED_ERROR = new MessageKey1Param("MSR-GEN-0020", "USED_ERROR");
    public static final Param1 UNKNOWN_USE_ERROR = new MessageKey1Param("MSR-GEN-0021", "UNKNOWN_USE_ERROR");
    public static final Param0 JOIN_DATA_SPEC_ERROR = new MessageKey0Param("MSR-GEN-0022", "JOIN_DATA_SPEC_ERROR");
    public static final Param0 JOIN_DATA_ERROR = new MessageKey0Param("MSR-GEN-0023", "JOIN_DATA_ERROR");
    /**
     * EXCEEDED_QUOTA is one of the few keys in this block typed Param2. Callers must supply two
     * values, and they reach the Message in call order.
     */
    public static final Param2 EXCEEDED_QUOTA = new MessageKey2Param("MSR-GEN-0024", "EXCEEDED_QUOTA");
    public static final Param1 FILE_UPLOAD_TOO_LARGE = new MessageKey1Param("MSR-GEN-0025", "FILE_UPLOAD_TOO_LARGE");
    public static final Param1 EMPTY_OR_INACCESSIBLE_SCHEMA = new MessageKey1Param("MSR-GEN-0026", "EMPTY_OR_INACCESSIBLE_SCHEMA");
    public static final Param1 INVALID_NAME = new MessageKey1Param("MSR-GEN-0027", "INVALID_NAME");
    /**
     * INVALID_CHARS_IN_NAME takes no argument, unlike INVALID_NAME just above, which takes one.
     * Code that reports both must call buildMessage with different arity for each.
     */
    public static final Param0 INVALID_CHARS_IN_NAME = new MessageKey0Param("MSR-GEN-0028", "INVALID_CHARS_IN_NAME");
    public static final Param1 MSR_GEN_CANCELLED = new MessageKey1Param("MSR-GEN-0029", "MSR_GEN_CANCELLED");
    public static final Param0 CONTENT_SERVICE_UNKNOWN = new MessageKey0Param("MSR-GEN-0032", "CONTENT_SERVICE_UNKNOWN");
    public static final Param1 FAILED_CREATE_DATASET = new MessageKey1Param("MSR-GEN-0033", "FAILED_CREATE_DATASET");
    public static final Param1 MODULE_NO_LABEL_ERROR=new MessageKey1Param("MSR-GEN-0034", "MODULE_NO_LABEL_ERROR");
    /**
     * From here many codes use underscores where earlier codes use hyphens. getErrorCode returns
     * the string unchanged, so any code that compares or parses codes must accept both forms as
     * they appear.
     */
    public static final Param1 MSR_MODULE_NOT_FOUND = new MessageKey1Param("MSR_GEN_0035", "MSR_MODULE_NOT_FOUND");
    public static final Param1 MSR_INTENT_NOT_FOUND = new MessageKey1Param("MSR_GEN_00121", "MSR_INTENT_NOT_FOUND");
    public static final Param1 MSR_BASE_MODULE_NOT_FOUND = new MessageKey1Param("MSR_GEN_0036", "MSR_BASE_MODULE_NOT_FOUND");
    public static final Param1 MSR_BASE_MODULE_CAN_NOT_CREATE = new MessageKey1Param("MSR_GEN_0037", "MSR_BASE_MODULE_CAN_NOT_CREATE");
    public static final Param0 MSR_CAPABILITY_UPLOAD_FILES = new MessageKey0Param("MSR_GEN_0038", "MSR_CAPABILITY_UPLOAD_FILES");
    public static final Param0 MSR_MALFORMED_REQUEST_MODULE_METADATA = new MessageKey0Param("MSR_GEN_0040", "MSR_MALFORMED_REQUEST_MODULE_METADATA");
    public static final Param0 MSR_FEEDBACK_POST_FORBIDDEN = new MessageKey0Param("MSR_GEN_0041", "MSR_FEEDBACK_POST_FORBIDDEN");
    public static final Param1 MSR_BASE_MODULE_CREATE_FAILED = new MessageKey1Param("MSR_GEN_0042","MSR_BASE_MODULE_CREATE_FAILED");
    public static final Param1 MSR_AMBIGUOUS_REFERENCE = new MessageKey1Param("MSR_GEN_0043", "MSR_AMBIGUOUS_REFERENCE");
    public static final Param0 MSR_MO_METHOD_NOT_IMPLEMENTED = new MessageKey0Param("MSR_GEN_0044", "MSR_MO_METHOD_NOT_IMPLEMENTED");
    /**
     * The keys from here through the MSR_IE_ group each take zero or one argument, as fixed by
     * their Param0 or Param1 type. The single argument, where present, is passed straight through
     * to Message.
     */
    public static final Param1 MSR_GE_RESPONSE_PARSING_TASKS = new MessageKey1Param("MSR_GEN_0045", "MSR_GE_RESPONSE_PARSING_TASKS");
    public static final Param0 MSR_GE_RESPONSE_PARSING_PERMISSIONS = new MessageKey0Param("MSR_GEN_0046", "MSR_GE_RESPONSE_PARSING_PERMISSIONS");
    public static final Param0 MSR_GE_AMBIGUOS = new MessageKey0Param("MSR_GEN_0047", "MSR_GE_AMBIGUOS");
    public static final Param1 MSR_IE_BASE_MODULE_CREATE = new MessageKey1Param("MSR_GEN_0048", "MSR_IE_BASE_MODULE_CREATE");
    public static final Param1 MSR_IE_BASE_MODULE_METADATA_READ = new MessageKey1Param("MSR_GEN_0049", "MSR_IE_BASE_MODULE_METADATA_READ");
    public static final Param0 MSR_IE_BASE_MODULES_READ = new MessageKey0Param("MSR_GEN_0050", "MSR_IE_BASE_MODULES_READ");
    public static final Param1 MSR_IE_BASE_MODULE_READ = new MessageKey1Param("MSR_GEN_0051", "MSR_IE_BASE_MODULE_READ");
    public static final Param1 MSR_IE_BASE_MODULE_PUT = new MessageKey1Param("MSR_GEN_0052", "MSR_IE_BASE_MODULE_PUT");
    public static final Param1 MSR_IE_BASE_MODULE_DELETE = new MessageKey1Param("MSR_GEN_0053", "MSR_IE_BASE_MODULE_DELETE");
    public static final Param0 MSR_IE_JOIN = new MessageKey0Param("MSR_GEN_0054", "MSR_IE_JOIN");
    public static final Param1 MSR_IE_BASE_MODULE_UPDATE = new MessageKey1Param("MSR_GEN_0055", "MSR_IE_BASE_MODULE_UPDATE");
    public static final Param1 MSR_IE_BASE_MODULE_CREATE_DS = new MessageKey1Param("MSR_GEN_0056","MSR_IE_BASE_MODULE_CREATE_DS");
    public static final Param1 MSR_IE_MODULE_METADATA_READ = new MessageKey1Param("MSR_GEN_0057", "MSR_IE_MODULE_METADATA_READ");
    public static final Param1 MSR_IE_MODULE_GET_FEEDBACK = new MessageKey1Param("MSR_GEN_0058", "MSR_IE_MODULE_GET_FEEDBACK");
    public static final Param1 MSR_IE_MODULE_POST = new MessageKey1Param("MSR_GEN_0059", "MSR_IE_MODULE_POST");
    public static final Param0 MSR_IE_MODULES_GET = new MessageKey0Param("MSR_GEN_0060", "MSR_IE_MODULES_GET");
    public static final Param1 MSR_IE_MODULE_GET = new MessageKey1Param("MSR_GEN_0061", "MSR_IE_MODULE_GET");
    public static final Param1 MSR_IE_MODULE_DELETE = new MessageKey1Param("MSR_GEN_0062", "MSR_IE_MODULE_DELETE");
    public static final Param1 MSR_IE_MODULE_INFO_GET = new MessageKey1Param("MSR_GEN_0063", "MSR_IE_MODULE_INFO_GET");
    public static final Param1 MSR_IE_MODULE_READ_FAILED = new MessageKey1Param("MSR_GEN_0064", "MSR_IE_MODULE_READ_FAILED");
    public static final Param1 MSR_IE_MODULE_UPDATE = new MessageKey1Param("MSR_GEN_0065", "MSR_IE_MODULE_UPDATE");
    public static final Param1 MSR_IE_DATASOURCE_CONNECTION = new MessageKey1Param("MSR_GEN_0066", "MSR_IE_DATASOURCE_CONNECTION");
    public static final Param1 MSR_IE_DATASOURCE_CONNECTION_UNDEFINED = new MessageKey1Param("MSR_GEN_0067", "MSR_IE_DATASOURCE_CONNECTION_UNDEFINED");
    public static final Param1 MSR_IE_PROPOSAL_GET = new MessageKey1Param("MSR_GEN_0068", "MSR_IE_PROPOSAL_GET");
    public static final Param0 MSR_IE_FILE_POST = new MessageKey0Param("MSR_GEN_0069", "MSR_IE_FILE_POST");
    public static final Param1 MSR_IE_CONCEPTS_GET = new MessageKey1Param("MSR_GEN_0070", "MSR_IE_CONCEPTS_GET");
    public static final Param1 MSR_IE_SCHEMAS_CATALOGS_GET = new MessageKey1Param("MSR_GEN_0071", "MSR_IE_SCHEMAS_CATALOGS_GET");
    /**
     * CIRCULAR_DEPENDENCY is typed Param3, so callers pass three values to buildMessage. The
     * Message receives them in the same order.
     */
    public static final Param3 CIRCULAR_DEPENDENCY = new MessageKey3Param("MSR_GEN_0072", "CIRCULAR_DEPENDENCY");
    public static final Param0 MSR_FAILED_CREATE_PARQUET = new MessageKey0Param("MSR_GEN_0073", "MSR_FAILED_CREATE_PARQUET");
    /**
     * Takes one argument, passed through to Message unchanged.
     */
    public static final Param1 MSR_NULL_VALUE_FOR_REQUIRED_FIELD = new MessageKey1Param("MSR_GEN_0074", "MSR_NULL_VALUE_FOR_REQUIRED_FIELD");
    
    /*
     * table stats
     */
    public static final Param2 TABLE_STATS_ERROR = new MessageKey2Param("MSR-GEN-0075", "TABLE_STATS_ERROR");
    public static final Param1 MODULE_STATS_ERROR = new MessageKey1Param("MSR-GEN-0076", "MODULE_STATS_ERROR");
    /**
     * The two lookup-failure keys here each take one argument. They use hyphenated codes although
     * the keys just after them use underscores.
     */
    public static final Param1 DATASET_MODULE_NOT_FOUND = new MessageKey1Param("MSR-GEN-0077","DATASET_MODULE_NOT_FOUND");
    public static final Param1 UPLOADEDFILE_MODULE_NOT_FOUND = new MessageKey1Param("MSR-GEN-0078","UPLOADEDFILE_MODULE_NOT_FOUND");
 
 
    /**
     * The datasource keys below mix one and two arguments. MULTIPLE_CONNECTIONS takes one, while
     * NON_JDBC_CONNECTION and MULTIPLE_SIGNONS each take two, so their buildMessage calls are not
     * interchangeable.
     */
    public static final Param1 DATASOURCE_MULTIPLE_CONNECTIONS = new MessageKey1Param("MSR_GEN_0079","DATASOURCE_MULTIPLE_CONNECTIONS");
    public static final Param2 DATASOURCE_NON_JDBC_CONNECTION = new MessageKey2Param("MSR_GEN_0080","DATASOURCE_NON_JDBC_CONNECTION");
    public static final Param2 DATASOURCE_MULTIPLE_SIGNONS = new MessageKey2Param("MSR_GEN_0081","DATASOURCE_MULTIPLE_SIGNONS");
    /**
     * Typed Param2, so two arguments are required. The Message receives them in call order.
     */
    public static final Param2 MSR_BASE_MODULE_CAN_NOT_RESOLVE = new MessageKey2Param("MSR_GEN_0082", "MSR_BASE_MODULE_CAN_NOT_RESOLVE");
    public static final Param0 MSR_TASK_NOT_CANCELABLE = new MessageKey0Param("MSR_GEN_0083", "MSR_TASK_NOT_CANCELABLE");
    public static final Param1 RENAMED_MODULE_WHILE_EDIT = new MessageKey1Param("MSR_GEN_0084", "RENAMED_MODULE_WHILE_EDIT");
    /**
     * MSR_RELOAD_SCHEMA_FAIL takes two arguments.
     */
    public static final Param2 MSR_RELOAD_SCHEMA_FAIL = new MessageKey2Param("MSR-GEN-0085", "MSR_RELOAD_SCHEMA_FAIL");
    public static final Param1 MSR_IE_MODULE_INCOMPATIBLE = new MessageKey1Param("MSR_GEN_0086", "MSR_IE_MODULE_INCOMPATIBLE");
    public static final Param1 MSR_MODULE_ACCESS_DENIED = new MessageKey1Param("MSR_GEN_0087", "MSR_MODULE_ACCESS_DENIED");

    /* 
     * upload-specific errors
     */
    public static final Param1 MSR_UNSUPPORTED_FILE_TYPE = new MessageKey1Param("MSR-GEN-0088", "MSR_UNSUPPORTED_FILE_TYPE");
    /**
     * MSR_ILLEGAL_CSV_FORMAT takes two arguments, and MSR_PARQUET_COLUMN_ERROR on the next line
     * takes three. Both pass their values to Message in the order given.
     */
    public static final Param2 MSR_ILLEGAL_CSV_FORMAT = new MessageKey2Param("MSR-GEN-0089","MSR_ILLEGAL_CSV_FORMAT");
    public static final Param3 MSR_PARQUET_COLUMN_ERROR = new MessageKey3Param("MSR_GEN_0090", "MSR_PARQUET_COLUMN_ERROR");
    public static final Param1 MSR_FILE_MODULE_NOT_FOUND = new MessageKey1Param("MSR-GEN-0091", "MSR_FILE_MODULE_NOT_FOUND");
    public static final Param0 MSR_PARQUET_UPGRADE_ERROR = new MessageKey0Param("MSR_GEN_0092", "MSR_PARQUET_UPGRADE_ERROR");
    public static final Param0 MSR_PARQUET_WRONG_VERSION = new MessageKey0Param("MSR_GEN_0093", "MSR_PARQUET_WRONG_VERSION");
    public static final Param1 MSR_PARQUET_UPGRADE_NOTAVALIBALE = new MessageKey1Param("MSR_GEN_0094", "MSR_PARQUET_UPGRADE_NOTAVALIBALE");
    public static final Param0 MSR_PARQUET_UPGRADE_TASK_ERROR = new MessageKey0Param("MSR_GEN_0095", "MSR_PARQUET_UPGRADE_TASK_ERROR");
    public static final Param1 MSR_MALFORMED_REQUEST_UNKNOWN_FORMAT = new MessageKey1Param("MSR_GEN_0096", "MSR_MALFORMED_REQUEST_UNKNOWN_FORMAT");
    /**
     * Takes two arguments, which are passed to Message in order.
     */
    public static final Param2 MSR_GET_SCHEMAS_CONNECTION_ERROR = new MessageKey2Param("MSR_GEN_0097", "MSR_GET_SCHEMAS_CONNECTION_ERROR");
    public static final Param0 MSR_TASK_CREATE_ERROR = new MessageKey0Param("MSR_GEN_0098", "MSR_TASK_CREATE_ERROR");
    public static final Param0 MSR_SMARTS_UPGRADE = new MessageKey0Param("MSR_GEN_0099", "MSR_SMARTS_UPGRADE");
    public static final Param1 MSR_IE_SCHEMAS_DUPLICATE = new MessageKey1Param("MSR_GEN_0100", "MSR_IE_SCHEMAS_DUPLICATE");
    public static final Param1 MSR_IE_MODULE_STATS_ERROR = new MessageKey1Param("MSR_GEN_0101", "MSR_IE_MODULE_STATS_ERROR");
    public static final Param1 MSR_MODULE_STATS_ERROR_MISSING_TABLE = new MessageKey1Param("MSR_GEN_0102", "MSR_MODULE_STATS_ERROR_MISSING_TABLE");
    /**
     * MSR_PROJ_TOO_LARGE is typed Param2, so two values must be supplied. Its code uses a hyphen
     * while the keys just above use underscores.
     */
    public static final Param2 MSR_PROJ_TOO_LARGE = new MessageKey2Param("MSR-GEN-0103", "MSR_PROJ_TOO_LARGE");
    public static final Param0 MSR_DS_CONNECTION_ACCESS = new MessageKey0Param("MSR-GEN-0104", "MSR_DS_CONNECTION_ACCESS");
    /**
     * The two MIME-type keys have the same arity, two arguments, but different codes and names.
     * Choosing one over the other changes only which bundle entry and code the resulting message
     * carries.
     */
    public static final Param2 MSR_UNSUPPORTED_FILE_MIME_TYPE = new MessageKey2Param("MSR-GEN-0107", "MSR_UNSUPPORTED_FILE_MIME_TYPE");
    public static final Param2 MSR_UNSUPPORTED_FILE_MIME_TYPE_ERROR = new MessageKey2Param("MSR-GEN-0108", "MSR_UNSUPPORTED_FILE_MIME_TYPE_ERROR");
       
    /*
     * Dynamic Cube Properties
     */

    public static final Param1 MSR_IE_CUBE_PROPERTIES_GET = new MessageKey1Param("MSR_GEN_0500","MSR_IE_CUBE_PROPERTIES_GET");
    /**
     * Each cube-property key takes one argument and resolves from the same events/errors bundle as
     * every other key in this class. MSR_INVALID_ID below takes none.
     */
    public static final Param1 MSR_IE_ITEM_PROPERTIES_GET = new MessageKey1Param("MSR_GEN_0501","MSR_IE_ITEM_PROPERTIES_GET");	
    public static final Param1 MSR_IE_MUN_PROPERTIES_GET = new MessageKey1Param("MSR_GEN_0502", "MSR_IE_MUN_PROPERTIES_GET");
    public static final Param0 MSR_INVALID_ID = new MessageKey0Param("MSR-GEN-0503", "MSR_INVALID_ID");


    /*
     * Validation 1000-1199
     */
    public static final Param0 MSR_VRF_NO_ISSUES             = new MessageKey0Param("MSR-VRF-1000","MSR_VRF_NO_ISSUES");
    /**
     * The CATEGORY keys are all typed Param0. Their messages take no arguments, so buildMessage()
     * is their only form.
     */
    public static final Param0 MSR_VRF_CATEGORY_COLUMN_DEPENDENCY	= new MessageKey0Param("MSR-VRF-1001","MSR_VRF_CATEGORY_COLUMN_DEPENDENCY");
    public static final Param0 MSR_VRF_CATEGORY_INCONSISTENCY	    = new MessageKey0Param("MSR-VRF-1002","MSR_VRF_CATEGORY_INCONSISTENCY");
    public static final Param0 MSR_VRF_CATEGORY_REFERENCE			= new MessageKey0Param("MSR-VRF-1003","MSR_VRF_CATEGORY_REFERENCE");
    public static final Param0 MSR_VRF_CATEGORY_RELATIONSHIP   		= new MessageKey0Param("MSR-VRF-1004","MSR_VRF_CATEGORY_RELATIONSHIP");
    public static final Param0 MSR_VRF_CATEGORY_STATUS				= new MessageKey0Param("MSR-VRF-1005","MSR_VRF_CATEGORY_STATUS");	
    public static final Param0 MSR_VRF_CATEGORY_IDENTIFIER   		= new MessageKey0Param("MSR-VRF-1006","MSR_VRF_CATEGORY_IDENTIFIER");
    public static final Param0 MSR_VRF_CATEGORY_SYNTAX				= new MessageKey0Param("MSR-VRF-1007","MSR_VRF_CATEGORY_SYNTAX");

    /**
     * The validation error keys below vary between one, two and three arguments. The ParamN type
     * on each line is the only guide to how many values its buildMessage call needs.
     */
    public static final Param1 MSR_VRF_ERROR_INVALID_IDENTIFIER				= new MessageKey1Param("MSR-VRF-1100","MSR_VRF_ERROR_INVALID_IDENTIFIER");
    /**
     * Typed Param2. Two values are required, passed to Message in call order.
     */
    public static final Param2 MSR_VRF_ERROR_NO_IDENTIFIER				    = new MessageKey2Param("MSR-VRF-1101","MSR_VRF_ERROR_NO_IDENTIFIER");
    public static final Param1 MSR_VRF_ERROR_ID_NOT_UNIQUE					= new MessageKey1Param("MSR-VRF-1102","MSR_VRF_ERROR_ID_NOT_UNIQUE");
    public static final Param1 MSR_VRF_ERROR_SYNTAX							= new MessageKey1Param("MSR-VRF-1103","MSR_VRF_ERROR_SYNTAX");
    public static final Param1 MSR_VRF_ERROR_DEPENDENCY_MISSING_KEYS		= new MessageKey1Param("MSR-VRF-1104","MSR_VRF_ERROR_DEPENDENCY_MISSING_KEYS");
    public static final Param1 MSR_VRF_ERROR_DEPENDENCY_MISSING_COLUMN		= new MessageKey1Param("MSR-VRF-1105","MSR_VRF_ERROR_DEPENDENCY_MISSING_COLUMN");
    public static final Param2 MSR_VRF_ERROR_INVALID_KEY_REFERENCE			= new MessageKey2Param("MSR-VRF-1106","MSR_VRF_ERROR_INVALID_KEY_REFERENCE");
    public static final Param2 MSR_VRF_ERROR_INVALID_COLUMN_REFERENCE		= new MessageKey2Param("MSR-VRF-1107","MSR_VRF_ERROR_INVALID_COLUMN_REFERENCE");
    /**
     * MISSING_REFERENCE, INVALID_REFERENCE and JOIN_REFERENCE each take three arguments. Passing
     * fewer or more does not compile.
     */
    public static final Param3 MSR_VRF_ERROR_MISSING_REFERENCE			    = new MessageKey3Param("MSR-VRF-1108","MSR_VRF_ERROR_MISSING_REFERENCE");
    public static final Param3 MSR_VRF_ERROR_INVALID_REFERENCE			    = new MessageKey3Param("MSR-VRF-1109","MSR_VRF_ERROR_INVALID_REFERENCE");
    public static final Param3 MSR_VRF_ERROR_JOIN_REFERENCE                  = new MessageKey3Param("MSR-VRF-1110","MSR_VRF_ERROR_JOIN_REFERENCE");
    public static final Param0 MSR_VRF_ERROR_SYNTAX_EXCEPTION			    = new MessageKey0Param("MSR-VRF-1112","MSR_VRF_ERROR_SYNTAX_EXCEPTION");
    public static final Param1 MSR_VRF_ERROR_INVALID_EXPRESSION			    = new MessageKey1Param("MSR-VRF-1113","MSR_VRF_ERROR_INVALID_EXPRESSION");
    /**
     * MSR_VRF_ERROR_SORTBY takes two arguments.
     */
    public static final Param2 MSR_VRF_ERROR_SORTBY				            = new MessageKey2Param("MSR-VRF-1114","MSR_VRF_ERROR_SORTBY");
    /**
     * The three DRILLGROUP keys that follow each take three arguments. DRILLGROUP_EMPTY, after
     * them, takes only one.
     */
    public static final Param3 MSR_VRF_ERROR_DRILLGROUP_DUP_REF             = new MessageKey3Param("MSR-VRF-1115","MSR_VRF_ERROR_DRILLGROUP_DUP_REF");
    public static final Param3 MSR_VRF_ERROR_DRILLGROUP_INVALID_REF         = new MessageKey3Param("MSR-VRF-1116","MSR_VRF_ERROR_DRILLGROUP_INVALID_REF");
    public static final Param3 MSR_VRF_ERROR_DRILLGROUP_MEASURE             = new MessageKey3Param("MSR-VRF-1117","MSR_VRF_ERROR_DRILLGROUP_MEASURE");
    public static final Param1 MSR_VRF_ERROR_DRILLGROUP_EMPTY               = new MessageKey1Param("MSR-VRF-1118","MSR_VRF_ERROR_DRILLGROUP_EMPTY");
    /**
     * The QS operation keys here take no arguments, except OPERATION_REFERENCE, which takes one.
     */
    public static final Param0 MSR_VRF_ERROR_QS_OPERATION_MISSING           = new MessageKey0Param("MSR-VRF-1119","MSR_VRF_ERROR_QS_OPERATION_MISSING");
    public static final Param0 MSR_VRF_ERROR_QS_UNION           			 = new MessageKey0Param("MSR-VRF-1120","MSR_VRF_ERROR_QS_UNION");
    public static final Param0 MSR_VRF_ERROR_QS_EXCEPT_INTERSECT           = new MessageKey0Param("MSR-VRF-1121","MSR_VRF_ERROR_QS_EXCEPT_INTERSECT");
    public static final Param1 MSR_VRF_ERROR_QS_OPERATION_REFERENCE         = new MessageKey1Param("MSR-VRF-1122","MSR_VRF_ERROR_QS_OPERATION_REFERENCE");
    /**
     * COLUMNS_NUMBER and COLUMNS_TYPE each require three arguments. COLUMNS_NULL, after them,
     * takes none.
     */
    public static final Param3 MSR_VRF_ERROR_QS_OPERATION_COLUMNS_NUMBER   	 = new MessageKey3Param("MSR-VRF-1123","MSR_VRF_ERROR_QS_OPERATION_COLUMNS_NUMBER");
    public static final Param3 MSR_VRF_ERROR_QS_OPERATION_COLUMNS_TYPE   	 = new MessageKey3Param("MSR-VRF-1124","MSR_VRF_ERROR_QS_OPERATION_COLUMNS_TYPE");
    public static final Param0 MSR_VRF_ERROR_QS_OPERATION_COLUMNS_NULL       = new MessageKey0Param("MSR-VRF-1125","MSR_VRF_ERROR_QS_OPERATION_COLUMNS_NULL");
    public static final Param0 MSR_VRF_ERROR_JOIN_QS_MISSING_OPERATION       = new MessageKey0Param("MSR-VRF-1126","MSR_VRF_ERROR_JOIN_QS_MISSING_OPERATION");
    public static final Param0 MSR_VRF_ERROR_JOIN_QS_OPERATION_NO_JOINS      = new MessageKey0Param("=","MSR_VRF_ERROR_JOIN_QS_OPERATION_NO_JOINS");
    /**
     * Typed Param2, so two arguments are required.
     */
    public static final Param2 MSR_VRF_ERROR_JOIN_QS_NO_REF                  = new MessageKey2Param("MSR-VRF-1128","MSR_VRF_ERROR_JOIN_QS_NO_REF");
    /**
     * Both NG reference keys take three arguments, passed through in order.
     */
    public static final Param3 MSR_VRF_ERROR_MISSING_NG_REFERENCE		    = new MessageKey3Param("MSR-VRF-1129","MSR_VRF_ERROR_MISSING_NG_REFERENCE");
    public static final Param3 MSR_VRF_ERROR_MISSING_NG_PARENT_REFERENCE		    = new MessageKey3Param("MSR-VRF-1130","MSR_VRF_ERROR_MISSING_NG_PARENT_REFERENCE");
    /**
     * The KEY_FACT and SQL_OP rule keys in this stretch take two arguments each. The QS
     * column-count and invalid-QS keys take one.
     */
    public static final Param2 MSR_VRF_ERROR_KEY_FACT_INCOMPATIBLE			= new MessageKey2Param("MSR-VRF-1131","MSR_VRF_ERROR_KEY_FACT_INCOMPATIBLE");
    public static final Param2 MSR_VRF_ERROR_INCOMPATIBLE_USAGE_SQL_OP_RULE_ONE	= new MessageKey2Param("MSR-VRF-1132","MSR_VRF_ERROR_INCOMPATIBLE_USAGE_SQL_OP_RULE_ONE");
    public static final Param1 MSR_VRF_ERROR_QS_OPERATION_INVALID_COLUMNS_NUMBER	= new MessageKey1Param("MSR-VRF-1133","MSR_VRF_ERROR_QS_OPERATION_INVALID_COLUMNS_NUMBER");
    public static final Param1 MSR_VRF_ERROR_INVALID_QS                      = new MessageKey1Param("MSR-VRF-1134","MSR_VRF_ERROR_INVALID_QS");
    public static final Param2 MSR_VRF_ERROR_INCOMPATIBLE_USAGE_SQL_OP_RULE_TWO	= new MessageKey2Param("MSR-VRF-1135","MSR_VRF_ERROR_INCOMPATIBLE_USAGE_SQL_OP_RULE_TWO");
    /**
     * Takes a single argument. Like every key here, it builds a Message that carries this key and
     * that argument.
     */
    public static final Param1 MSR_VRF_ERROR_PAA_QUERYITEM_IN_COLUMN_DEPENDENCY = new MessageKey1Param("MSR-VRF-1136","MSR_VRF_ERROR_PAA_QUERYITEM_IN_COLUMN_DEPENDENCY");
    
    public static final Param0 MSR_READ_MA_REQ_FILE             = new MessageKey0Param("MSR_READ_MA_REQ_FILE-20111","MSR_READ_MA_REQ_FILE");
    
    /*
     * warnings - start with 1200
     */
    public static final Param2 MSR_VRF_WARNING_NO_DEPENDENCY                   = new MessageKey2Param("MSR-VRF-1200","MSR_VRF_WARNING_NO_DEPENDENCY");
    public static final Param1 MSR_VRF_WARNING_SYNTAX                          = new MessageKey1Param("MSR-VRF-1201","MSR_VRF_WARNING_SYNTAX");
    public static final Param2 MSR_VRF_WARNING_REGULARAGGREGATE				= new MessageKey2Param("MSR-VRF-1202","MSR_VRF_WARNING_REGULARAGGREGATE");
    public static final Param2 MSR_VRF_WARNING_MULTIRELATIONSHIPS				= new MessageKey2Param("MSR-VRF-1203","MSR_VRF_WARNING_MULTIRELATIONSHIPS");
    /**
     * MSR_VRF_WARNING_TAXONOMY is typed Param4, so its buildMessage call needs four values.
     * MessageKey4Param passes them to Message in order.
     */
    public static final Param4 MSR_VRF_WARNING_TAXONOMY         				= new MessageKey4Param("MSR-VRF-1204","MSR_VRF_WARNING_TAXONOMY");
    /**
     * The two warnings below each take three arguments.
     */
    public static final Param3 MSR_VRF_WARNING_DRILLGROUP_HIDDEN                = new MessageKey3Param("MSR-VRF-1205","MSR_VRF_WARNING_DRILLGROUP_HIDDEN");
    public static final Param3 MSR_VRF_WARNING_MISSING_REFERENCE                = new MessageKey3Param("MSR-VRF-1206","MSR_VRF_WARNING_MISSING_REFERENCE");
    
    /*
     * Upload 2100-2199
     */
    public static final Param0 MSR_UPL_TEMP_FILE                              = new MessageKey0Param("MSR-UPL-2101","MSR_UPL_TEMP_FILE");
    public static final Param0 MSR_UPL_FILESIZE_NOT_AVAILABLE				  = new MessageKey0Param("MSR-UPL-2102","MSR_UPL_FILESIZE_NOT_AVAILABLE");
    public static final Param0 MSR_UPL_INVALID_FILENAME						  = new MessageKey0Param("MSR-UPL-2103","MSR_UPL_INVALID_FILENAME");
    public static final Param0 MSR_UPL_INPUTSTREAM_NOT_AVAILABLE              = new MessageKey0Param("MSR-UPL-2104","MSR_UPL_INPUTSTREAM_NOT_AVAILABLE");
    public static final Param0 MSR_UPL_INVALID_CONTENT_HEADER              = new MessageKey0Param("MSR-UPL-2105","MSR_UPL_INVALID_CONTENT_HEADER");
    /**
     * Typed Param2, so two values are needed.
     */
    public static final Param2 MSR_UPL_INCOMPATIBLE_COLUMNS	              = new MessageKey2Param("MSR-UPL-2106","MSR_UPL_INCOMPATIBLE_COLUMNS");
    public static final Param0 MSR_UPL_FILEUPLOADID_NOT_AVAILABLE               = new MessageKey0Param("MSR-UPL-2107","MSR_UPL_FILEUPLOADID_NOT_AVAILABLE");
    /**
     * The FILEUPLOADID keys differ in arity. NOT_AVAILABLE takes none, while NOT_EXIST and
     * ALREADY_EXISTS each take one.
     */
    public static final Param1 MSR_UPL_FILEUPLOADID_NOT_EXIST                   = new MessageKey1Param("MSR-UPL-2108","MSR_UPL_FILEUPLOADID_NOT_EXIST");
    public static final Param1 MSR_UPL_FILEUPLOAD_ALREADY_EXISTS                = new MessageKey1Param("MSR-UPL-2109","MSR_UPL_FILEUPLOAD_ALREADY_EXISTS");
    public static final Param0 MSR_UPL_COPY_TEMP_FILE                          = new MessageKey0Param("MSR-UPL-2110","MSR_UPL_COPY_TEMP_FILE");
    public static final Param1 MSR_UPL_MISSING_SEGMENT                         = new MessageKey1Param("MSR-UPL-2111","MSR_UPL_MISSING_SEGMENT");
    public static final Param1 MSR_UPL_UPLOADER_DONT_EXIST                     = new MessageKey1Param("MSR-UPL-2112","MSR_UPL_UPLOADER_DONT_EXIST");
    public static final Param0 MSR_UPL_CONTENT_ERROR                           = new MessageKey0Param("MSR-UPL-2113","MSR_UPL_CONTENT_ERROR");
    public static final Param1 MSR_UPL_MAX_COLUMNS_EXCEEDED                    = new MessageKey1Param("MSR-UPL-2114","MSR_UPL_MAX_COLUMNS_EXCEEDED");
    public static final Param1 MSR_UPL_MISSING_COLUMN		                  = new MessageKey1Param("MSR-UPL-2115","MSR_UPL_MISSING_COLUMN");
    /**
     * MSR_UPL_INCOMPATIBLE_DATATYPE takes three arguments. Its sheet-level counterpart,
     * MSR_UPL_SHEET_INCOMPATIBLE_DATATYPE, takes four, so moving from the plain check to the sheet
     * check means supplying one more value.
     */
    public static final Param3 MSR_UPL_INCOMPATIBLE_DATATYPE	              = new MessageKey3Param("MSR-UPL-2116","MSR_UPL_INCOMPATIBLE_DATATYPE");
    public static final Param1 MSR_UPL_MISSING_COLUMNS		                  = new MessageKey1Param("MSR-UPL-2117","MSR_UPL_MISSING_COLUMNS");
    public static final Param1 MSR_UPL_MISSING_SHEET	                  	  = new MessageKey1Param("MSR-UPL-2118","MSR_UPL_MISSING_SHEET");
    /**
     * The sheet-level column keys take two arguments each, one more than the matching non-sheet
     * keys MSR_UPL_MISSING_COLUMN and MSR_UPL_MISSING_COLUMNS.
     */
    public static final Param2 MSR_UPL_SHEET_MISSING_COLUMN		          = new MessageKey2Param("MSR-UPL-2119","MSR_UPL_SHEET_MISSING_COLUMN");
    public static final Param2 MSR_UPL_SHEET_MISSING_COLUMNS		          = new MessageKey2Param("MSR-UPL-2120","MSR_UPL_SHEET_MISSING_COLUMNS");
    /**
     * Typed Param4, so four values are required.
     */
    public static final Param4 MSR_UPL_SHEET_INCOMPATIBLE_DATATYPE	          = new MessageKey4Param("MSR-UPL-2121","MSR_UPL_SHEET_INCOMPATIBLE_DATATYPE");
    public static final Param2 MSR_UPL_FAILED_TO_REFRESH		                  = new MessageKey2Param("MSR-UPL-2122","MSR_UPL_FAILED_TO_REFRESH");
    public static final Param1 MSR_UPL_EXTRA_SHEET                            = new MessageKey1Param("MSR-UPL-2123","MSR_UPL_EXTRA_SHEET");
    /**
     * The sheet-level EXTRA_COLUMN(S) keys take two arguments each. The plain EXTRA_COLUMN and
     * HAS_EXTRA_COLUMNS keys take one.
     */
    public static final Param2 MSR_UPL_SHEET_HAS_EXTRA_COLUMN                  = new MessageKey2Param("MSR-UPL-2124","MSR_UPL_SHEET_HAS_EXTRA_COLUMN");
    public static final Param1 MSR_UPL_EXTRA_COLUMN                            = new MessageKey1Param("MSR-UPL-2125","MSR_UPL_EXTRA_COLUMN");
    public static final Param2 MSR_UPL_SHEET_HAS_EXTRA_COLUMNS                 = new MessageKey2Param("MSR-UPL-2126","MSR_UPL_SHEET_HAS_EXTRA_COLUMNS");
    public static final Param1 MSR_UPL_HAS_EXTRA_COLUMNS                       = new MessageKey1Param("MSR-UPL-2127","MSR_UPL_HAS_EXTRA_COLUMNS");
    /**
     * MSR_UPL_COLUMN_MISMATCH takes four arguments.
     */
    public static final Param4 MSR_UPL_COLUMN_MISMATCH                         = new MessageKey4Param("MSR-UPL-2128","MSR_UPL_COLUMN_MISMATCH");
    /**
     * The only constant in this class typed Param5. Its buildMessage call takes five values, which
     * MessageKey5Param hands to Message in order.
     */
    public static final Param5 MSR_UPL_COLUMNS_MISMATCH                        = new MessageKey5Param("MSR-UPL-2129","MSR_UPL_COLUMNS_MISMATCH");
    /**
     * Both RENAME sheet keys require two arguments.
     */
    public static final Param2 MSR_UPL_RENAME_SHEETS_NOT_FOUND	              = new MessageKey2Param("MSR-UPL-2130","MSR_UPL_RENAME_SHEETS_NOT_FOUND");
    public static final Param2 MSR_UPL_RENAME_SHEET_NOT_FOUND                  = new MessageKey2Param("MSR-UPL-2131","MSR_UPL_RENAME_SHEET_NOT_FOUND");
    public static final Param0 MSR_UPL_DESTINATION_NOT_FOUND                   = new MessageKey0Param("MSR-UPL-2132","MSR_UPL_DESTINATION_NOT_FOUND");
    /**
     * The archive and notebook upload keys below mix one and two arguments. Each one's ParamN type
     * governs the call.
     */
    public static final Param2 MSR_UPL_JUPYTER_INVALID_JSON                    = new MessageKey2Param("MSR-UPL-2133","MSR_UPL_JUPYTER_INVALID_JSON");
    public static final Param1 MSR_UPL_JUPYTER_INVALID_SPEC                    = new MessageKey1Param("MSR-UPL-2134","MSR_UPL_JUPYTER_INVALID_SPEC");
    public static final Param2 MSR_UPL_JUPYTER_INVALID_GZIP                    = new MessageKey2Param("MSR-UPL-2135","MSR_UPL_JUPYTER_INVALID_GZIP");
    public static final Param2 MSR_UPL_INVALID_ARCHIVE                         = new MessageKey2Param("MSR-UPL-2136","MSR_UPL_INVALID_ARCHIVE");
    public static final Param2 MSR_UPL_JUPYTER_ARCHIVE_UNSUPPORTED_FILE        = new MessageKey2Param("MSR-UPL-2137","MSR_UPL_JUPYTER_ARCHIVE_UNSUPPORTED_FILE");
    public static final Param1 MSR_UPL_EMPTY_ARCHIVE                           = new MessageKey1Param("MSR-UPL-2138","MSR_UPL_EMPTY_ARCHIVE");
    public static final Param1 MSR_UPL_NO_DATA                                 = new MessageKey1Param("MSR-UPL-2139","MSR_UPL_NO_DATA");
    public static final Param1 MSR_UPL_UNKNOWN_DESTINATION                     = new MessageKey1Param("MSR-UPL-2140","MSR_UPL_UNKNOWN_DESTINATION");
    public static final Param1 MSR_UPL_NAME_CONFLICT                           = new MessageKey1Param("MSR-UPL-2141","MSR_UPL_NAME_CONFLICT");
    public static final Param1 MSR_UPL_NOT_FOUND                               = new MessageKey1Param("MSR-UPL-2142","MSR_UPL_NOT_FOUND");
    public static final Param1 MSR_UPL_WRONG_TYPE                              = new MessageKey1Param("MSR-UPL-2143","MSR_UPL_WRONG_TYPE");
    public static final Param1 MSR_UPL_UPLOAD_ALREADY_EXISTS                   = new MessageKey1Param("MSR-UPL-2144","MSR_UPL_UPLOAD_ALREADY_EXISTS");
    /**
     * Takes two arguments, in call order.
     */
    public static final Param2 MSR_UPL_UNSUPPORTED_COMPRESSED_FILE_TYPE        = new MessageKey2Param("MSR-UPL-2145","MSR_UPL_UNSUPPORTED_COMPRESSED_FILE_TYPE");

    /*
     * KRB
     */
    public static final Param0 MSR_KRB_SSOConnectionFailed = new MessageKey0Param("MSR-KRB-2150","MSR_KRB_SSOConnectionFailed");
    public static final Param1 MSR_KRB_SSOMissingKeytab = new MessageKey1Param("MSR-KRB-2151","MSR_KRB_SSOMissingKeytab");
    public static final Param0 MSR_KRB_SSOReadingConfig = new MessageKey0Param("MSR-KRB-2152","MSR_KRB_SSOReadingConfig");
    public static final Param0 MSR_KRB_SSOPrincalNotDefined = new MessageKey0Param("MSR-KRB-2153","MSR_KRB_SSOPrincalNotDefined");
    public static final Param0 MSR_KRB_SSOErrorHandshake = new MessageKey0Param("MSR-KRB-2154","MSR_KRB_SSOErrorHandshake");
    /*
     * Commands
     */	
    public static final Param1 MSR_CMD_ExecuteCmdBlock = new MessageKey1Param("MSR-CMD-2175","MSR_CMD_ExecuteCmdBlock");
    public static final Param1 MSR_CMD_TRUSTED = new MessageKey1Param("MSR-CMD-2176","MSR_CMD_TRUSTED");
    
    /**
     * Takes no arguments.
     */
    public static final Param0 MSR_AMBIGUOUSNOTSUPPORTED_OLAP = new MessageKey0Param("MSR-OLP-2180","MSR_AMBIGUOUSNOTSUPPORTED_OLAP");

    /*
     * ACCMEM Errors
     */

    public static final Param0 MSR_MEM_INTERNAL_MEMBERS  = new MessageKey0Param("MSR-MEM-2185", "MSR_MEM_INTERNAL_MEMBERS");
    public static final Param0 MSR_MEM_INVALID_MODULE  = new MessageKey0Param("MSR-MEM-2186", "MSR_MEM_INVALID_MODULE");
    public static final Param0 MSR_MEM_ITEMID_NOTFOUND  = new MessageKey0Param("MSR-MEM-2187", "MSR_MEM_ITEMID_NOTFOUND");
    public static final Param0 MSR_MEM_INVALID_TYPE = new MessageKey0Param("MSR-MEM-2188", "MSR_MEM_INVALID_TYPE");
    
    /*
     * Smart Ambiguous Domain Errors 
     */
    
    public static final Param0 MSR_SMT_INTERNAL_SMARTS=new MessageKey0Param("MSR-SMT-2190", "MSR_SMT_INTERNAL_SMARTS");
    public static final Param1 MSR_SMT_INTERNAL_SMARTS_WITH_DETAILS=new MessageKey1Param("MSR-SMT-2191", "MSR_SMT_INTERNAL_SMARTS_WITH_DETAILS");
    public static final Param0 MSR_SMT_INTERNAL_POST_SMARTS=new MessageKey0Param("MSR-SMT-2192", "MSR_SMT_INTERNAL_POST_SMARTS");
    public static final Param0 MSR_SMT_INTERNAL_SMARTS_CORRUPT_RESPONSE=new MessageKey0Param("MSR-SMT-2193", "MSR_SMT_INTERNAL_SMARTS_CORRUPT_RESPONSE");
	
    /**
     * A validation warning kept beside the SMT keys. It takes one argument.
     */
    public static final Param1 MSR_VRF_WARNING_ITEMNORMALIZATION = new MessageKey1Param("MSR-VRF-2193","MSR_VRF_WARNING_ITEMNORMALIZATION");
    
    /*
     * WebSphere Bridge 2200-2299
     */
    
    public static final Param0 MSR_WSB_CAM_COULD_NOT_IMPERSONATE             = new MessageKey0Param("MSR-WSB-2200","MSR_WSB_CAM_COULD_NOT_IMPERSONATE");
    public static final Param0 MSR_WSB_CAM_COULD_NOT_REVERT                  = new MessageKey0Param("MSR-WSB-2201","MSR_WSB_CAM_COULD_NOT_REVERT");
    public static final Param0 MSR_WSB_NATIVE_LOGON_FAILURE                  = new MessageKey0Param("MSR-WSB-2202","MSR_WSB_NATIVE_LOGON_FAILURE");
    public static final Param0 MSR_WSB_BRIDGE_INIT_ERROR                     = new MessageKey0Param("MSR-WSB-2203","MSR_WSB_BRIDGE_INIT_ERROR");
    public static final Param0 MSR_WSB_UNSUPPORTED_PLATFORM                  = new MessageKey0Param("MSR-WSB-2204","MSR_WSB_UNSUPPORTED_PLATFORM");
    public static final Param0 MSR_WSB_BRIDGE_TERM_ERROR                     = new MessageKey0Param("MSR-WSB-2205","MSR_WSB_BRIDGE_TERM_ERROR");
    public static final Param0 MSR_WSB_CAM_NEGOTIATION_FAILURE               = new MessageKey0Param("MSR-WSB-2206","MSR_WSB_CAM_NEGOTIATION_FAILURE");
    public static final Param0 MSR_WSB_SSO_CONNECTION_FAILED                 = new MessageKey0Param("MSR-WSB-2207","MSR_WSB_SSO_CONNECTION_FAILED");
    
    
    /**
     * MSR_TRS_REPORT_FAILED takes no arguments, while the REASON, EMPTY and NOT_FOUND variants
     * each take one. Moving to a variant adds an argument.
     */
    public static final Param0 MSR_TRS_REPORT_FAILED 							= new MessageKey0Param("MSR-TRS-2250", "MSR_TRS_REPORT_FAILED");
    public static final Param1 MSR_TRS_REPORT_FAILED_REASON 				    = new MessageKey1Param("MSR-TRS-2251", "MSR_TRS_REPORT_FAILED_REASON");
    public static final Param1 MSR_TRS_REPORT_EMPTY 					        = new MessageKey1Param("MSR-TRS-2252", "MSR_TRS_REPORT_EMPTY");
    public static final Param1 MSR_TRS_REPORT_NOT_FOUND 				        = new MessageKey1Param("MSR-TRS-2253", "MSR_TRS_REPORT_NOT_FOUND");
    /**
     * Takes one argument. Its code carries the GEN prefix although it sits among the TRS keys.
     */
    public static final Param1 MSR_IE_MODULE_JOINGRAPH_GET                      = new MessageKey1Param("MSR-GEN-2254", "MSR_IE_MODULE_JOINGRAPH_GET");


    /**
     * Takes one argument.
     */
    public static final Param1 MSR_UPS_TEMP_POST_FAILED                        = new MessageKey1Param("MSR-UPS-2300","MSR_UPS_TEMP_POST_FAILED");
    
       
    /**
     * Watson Knowledge Catalog errors
     */
    
    public static final Param0 MSR_WKC_MISSING_CATALOG_CONNECTION             = new MessageKey0Param("MSR-WKC-2400","MSR_WKC_MISSING_CATALOG_CONNECTION");
    public static final Param0 MSR_WKC_MISSING_CONNECTION_STRING              = new MessageKey0Param("MSR-WKC-2401","MSR_WKC_MISSING_CONNECTION_STRING");
    public static final Param0 MSR_WKC_MISSING_USERNAME_PASSWORD              = new MessageKey0Param("MSR-WKC-2402","MSR_WKC_MISSING_USERNAME_PASSWORD");
    public static final Param0 MSR_WKC_INVALID_CREDENTIAL                     = new MessageKey0Param("MSR-WKC-2403","MSR_WKC_INVALID_CREDENTIAL");
    public static final Param0 MSR_WKC_INVALID_CONNECTION_STRING              = new MessageKey0Param("MSR-WKC-2404","MSR_WKC_INVALID_CONNECTION_STRING");
    public static final Param0 MSR_WKC_UNKNOWN_CONNECTION_TYPE                = new MessageKey0Param("MSR-WKC-2405","MSR_WKC_UNKNOWN_CONNECTION_TYPE");
    public static final Param0 MSR_WKC_VALID_CONNECTION_STRING                = new MessageKey0Param("MSR-WKC-2406","MSR_WKC_VALID_CONNECTION_STRING");
    
    /*
     * HTTP ERROR 3400-
     */
    public static final Param0 MSR_HTP_NOT_FOUND                               = new MessageKey0Param("MSR-HTP-3400","MSR_HTP_NOT_FOUND");
    public static final Param0 MSR_HTP_FORBIDDEN                               = new MessageKey0Param("MSR-HTP-3403","MSR_HTP_FORBIDDEN");
    
    /**
     * Base for every key in this class. It stores the message name and the code, and answers the
     * IMessageKey queries from those two fields. The fields are private and set only by the
     * constructors, so a key's identity never changes once the static constants are built.
     */
    private static class MessageKey implements IMessageKey
    {
        /**
         * Returned by both getName and toString. It is assigned once, in the one-argument
         * constructor, which the two-argument constructor also runs.
         */
        private String name;
        /**
         * A human readable error code for these messages..
         */
        private String errorCode = "";

        /**
         * Sets only the name and leaves errorCode at its initial empty string. No constant in this
         * class is built through this path; every one passes a code.
         */
        public MessageKey(String messageName)
        {
            this.name = messageName;
        }
        
        /**
         * Runs the name constructor first, so the field initializer for errorCode has already
         * applied. The code assignment then overwrites that empty value; for example
         * ("MSR-GEN-0007", "MODULE_NOT_FOUND_ERROR") ends with name MODULE_NOT_FOUND_ERROR and
         * code MSR-GEN-0007.
         */
        public MessageKey(String code, String messageName)
        {
            this(messageName);
            this.errorCode = code;
        }

        /**
         * Returns the name, not the code. Concatenating or logging a key therefore prints, for
         * example, INTERNAL_ERROR rather than MSR-GEN-0001.
         */
        public String toString()
        {
            return this.name;
        }

        /**
         * Returns the same value as toString. It is the name that identifies the message entry
         * within the bundle.
         */
        public String getName()
        {
            return this.name;
        }

        /**
         * The same bundle name for every key, so all messages in this class come from one
         * events/errors bundle. Changing this value moves the lookup for every key at once.
         */
        public String getBundleFileName()
        {
            return "events/errors";
        }
        
        /**
         * Returns the code given at construction, or the empty string if the name-only constructor
         * was used.
         */
        public String getErrorCode()
        {
            return errorCode;
        }

    }
    
    /**
     * Binds the shared key behaviour to Param0. Its buildMessage takes nothing and passes only the
     * key to Message.
     */
    private static class MessageKey0Param extends MessageKey implements Param0
    {
        /**
         * Name-only form, leaving the code empty through MessageKey.
         */
        public MessageKey0Param(String name)
        {
            super(name);
        }
        
        /**
         * Form used by every Param0 constant above, supplying both code and name.
         */
        public MessageKey0Param(String code, String name)
        {
            super(code, name);
        }
        
        /**
         * A new Message is created on each call. Repeated calls on the same constant share the key
         * object but not the resulting Message.
         */
        public Message buildMessage()
        {
            return new Message(this);
        }
    }

    /**
     * Binds the key behaviour to Param1. A constant declared with this type can be built only with
     * a single argument.
     */
    private static class MessageKey1Param extends MessageKey implements Param1
    {
        public MessageKey1Param(String name)
        {
            super(name);
        }
        
        /**
         * The form every Param1 constant uses. It forwards code then name to MessageKey.
         */
        public MessageKey1Param(String code, String name)
        {
            super(code, name);
        }
        
        /**
         * Passes the key and the single argument to Message unchanged, for example
         * GENERAL_ERROR.buildMessage("x") gives new Message(GENERAL_ERROR, "x").
         */
        public Message buildMessage(Object arg1)
        {
            return new Message(this, arg1);
        }
    }

    /**
     * The two-argument variant, used by the Param2 constants.
     */
    private static class MessageKey2Param extends MessageKey implements Param2
    {
        public MessageKey2Param(String name)
        {
            super(name);
        }
        
        public MessageKey2Param(String code, String name)
        {
            super(code, name);
        }
        
        /**
         * Forwards both arguments in the order received. The call site decides which value goes
         * first.
         */
        @Override
        public Message buildMessage(Object arg1, Object arg2)
        {
            return new Message(this, arg1, arg2);
        }
    }
    
    /**
     * The three-argument variant, used by the Param3 constants such as CIRCULAR_DEPENDENCY.
     */
    private static class MessageKey3Param extends MessageKey implements Param3
    {
        public MessageKey3Param(String name)
        {
            super(name);
        }
        
        public MessageKey3Param(String code, String name)
        {
            super(code, name);
        }
        
        /**
         * Passes the key and its three arguments to Message in call order.
         */
        @Override
        public Message buildMessage(Object arg1, Object arg2, Object arg3)
        {
            return new Message(this, arg1, arg2, arg3);
        }
    }
    
    /**
     * The four-argument variant, used by the Param4 constants such as the taxonomy warning and the
     * column-mismatch upload key.
     */
    private static class MessageKey4Param extends MessageKey implements Param4
    {
        public MessageKey4Param(String name)
        {
            super(name);
        }
        
        public MessageKey4Param(String code, String name)
        {
            super(code, name);
        }
        
        /**
         * Forwards four arguments in order.
         */
        @Override
        public Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4)
        {
            return new Message(this, arg1, arg2, arg3, arg4);
        }
    }
    
    /**
     * The five-argument variant. MSR_UPL_COLUMNS_MISMATCH is the constant typed Param5.
     */
    private static class MessageKey5Param extends MessageKey implements Param5
    {
        public MessageKey5Param(String name)
        {
            super(name);
        }
        
        public MessageKey5Param(String code, String name)
        {
            super(code, name);
        }
        
        /**
         * Forwards five arguments in order.
         */
        @Override
        public Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
        {
            return new Message(this, arg1, arg2, arg3, arg4, arg5);
        }
    }
    
    /**
     * The six-argument variant, following the same pattern: constructors forward to MessageKey and
     * buildMessage wraps the key and its arguments.
     */
    private static class MessageKey6Param extends MessageKey implements Param6
    {
        public MessageKey6Param(String name)
        {
            super(name);
        }
        
        public MessageKey6Param(String code, String name)
        {
            super(code, name);
        }
        
        /**
         * Forwards six arguments in order to Message.
         */
        @Override
        public Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6)
        {
            return new Message(this, arg1, arg2, arg3, arg4, arg5, arg6);
        }
    }
    
    /**
     * The seven-argument variant. It has the same construction as the smaller variants and differs
     * only in buildMessage arity.
     */
    private static class MessageKey7Param extends MessageKey implements Param7
    {
        public MessageKey7Param(String name)
        {
            super(name);
        }
        
        public MessageKey7Param(String code, String name)
        {
            super(code, name);
        }
        
        /**
         * Forwards seven arguments in order.
         */
        @Override
        public Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7)
        {
            return new Message(this, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
        }
    }
    
    /**
     * The eight-argument variant.
     */
    private static class MessageKey8Param extends MessageKey implements Param8
    {
        public MessageKey8Param(String name)
        {
            super(name);
        }
        
        public MessageKey8Param(String code, String name)
        {
            super(code, name);
        }
        
        /**
         * Forwards eight arguments in order.
         */
        @Override
        public Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8)
        {
            return new Message(this, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
        }
    }
    
    /**
     * The nine-argument variant.
     */
    private static class MessageKey9Param extends MessageKey implements Param9
    {
        public MessageKey9Param(String name)
        {
            super(name);
        }
        
        public MessageKey9Param(String code, String name)
        {
            super(code, name);
        }

        /**
         * Forwards nine arguments to Message in the order given.
         */
        @Override
        public Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6,
                Object arg7, Object arg8, Object arg9)
        {
            return new Message(this, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
        }
    }
    
    /**
     * The widest variant, matching Param10. A new key needing ten values would be declared as
     * Param10 and built with new MessageKey10Param(code, name).
     */
    private static class MessageKey10Param extends MessageKey implements Param10
    {
        public MessageKey10Param(String name)
        {
            super(name);
        }
        
        public MessageKey10Param(String code, String name)
        {
            super(code, name);
        }

        /**
         * Forwards all ten arguments, in order, together with the key.
         */
        @Override
        public Message buildMessage(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6,
                Object arg7, Object arg8, Object arg9, Object arg10)
        {
            return new Message(this, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
        }
    }

}
