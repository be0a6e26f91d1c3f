/*
 * Converts two encoded XML definitions, a metadata Module and its Analytics module, into a list of
 * part maps, one for each analytics content. Each map carries a default name, search tags and a
 * JSON-serialized smarts module part. migrate checks the properties switch and its inputs, decodes
 * and unmarshals both definitions, then hands them to createParts. createParts builds one shared
 * SmartsModule header and, for each content, a DatasetInfo whose columns come from matching
 * analytics features to query items of the query subject with the same identifier. Column data
 * type, label tokens, semantic info and statistics come from feature properties through
 * per-property migrator classes.
 */
package com.ibm.smarts.ca.upgrade.analytics;

import com.ibm.bi.platform.moser.common.generated.analytics.Analytics;
import com.ibm.bi.platform.moser.common.generated.analytics.AnalyticsContent;
import com.ibm.bi.platform.moser.common.generated.analytics.AnalyticsFeature;
import com.ibm.bi.platform.moser.common.generated.analytics.FeatureProperty;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.QueryItem;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.smarts.ca.upgrade.analytics.migrator.ConceptMigrator;
import com.ibm.smarts.ca.upgrade.analytics.migrator.CoveredTextMigrator;
import com.ibm.smarts.ca.upgrade.analytics.migrator.DefaultAggregateTypeMigrator;
import com.ibm.smarts.ca.upgrade.analytics.migrator.LemmaMigrator;
import com.ibm.smarts.ca.upgrade.analytics.migrator.StatisticsMigrator;
import com.ibm.smarts.ca.upgrade.analytics.migrator.UsageMigrator;
import com.ibm.smarts.model.common.content.ModuleCodec;
import com.ibm.smarts.model.common.util.ModuleDataTypeUtil;
import com.ibm.smarts.model.common.util.QuerySubjectUtil;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.schema.AnalysisModeType;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.DatasetType;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.schema.TokenInfo;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.schema.util.AnalysisPhaseUtil;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.schema.util.SmartsModuleFactory;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.schema.util.SmartsUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to convert a module and an analytics module into a smarts module.  An empty collection
 * will be returned if either the module or the anayltics module is empty.  The migration can be disabled
 * the field migrationEnabled in the smartsModuleMigration.properties file.
 */
public class ModuleAnalyticsMigrator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ModuleAnalyticsMigrator.class);

    /**
     * Keys of each part map returned by createParts.
     */
    private static final String DEFAULT_NAME = "defaultName";
    private static final String TAGS = "tags";
    private static final String SMARTS_DATA = "smartsData";
    private static final String SEMANTIC_INFO = "-SemanticInfo";
    /**
     * Tag length limits used by truncateTag: ASCII-only tags keep up to 256 characters, any other
     * tag up to 85.
     */
    public static final int MAX_TAG_LENGTH = 256;
    public static final int MAX_UNICODE_TAG_LENGTH = 85;

    private ModuleAnalyticsMigrator() {
    }

    public static List<Map<String, Object>> migrate(String moduleStoreId, String moduleDefinition, String analyticsDefinition) throws ModuleAnalyticsMigrationException {
        long start_time = System.nanoTime();
        LOGGER.debug("ModuleAnalyticsMigrator.migrate called.");
        // migrationEnabled() is evaluated first, so the properties resource is read on every call,
        // even when the arguments are null or blank.
        if(migrationEnabled() &&
            moduleStoreId != null && moduleDefinition != null && analyticsDefinition != null &&
            moduleStoreId.trim().length() > 0 && moduleDefinition.trim().length() > 0 && analyticsDefinition.trim().length() > 0) {
            try {
                LOGGER.info("Upgrading a module with id " + moduleStoreId);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Module String:" + moduleDefinition);
                    LOGGER.debug("Analytics String:" + analyticsDefinition);
                }
                // Both definitions go through ModuleCodec decoding before JAXB unmarshalling, so
                // they are expected in encoded form rather than as raw XML.
                Module module = (Module) JAXBHelper.unmarshalFromXML(Module.class, ModuleCodec.getDecodedInputStream(moduleDefinition));
                if (LOGGER.isTraceEnabled()) {
                    try {
                        LOGGER.trace("Module JSON: " + JAXBHelper.marshalToJSON(module, false));
                    } catch (Exception e) {
                        LOGGER.trace("Failed to get JSON for Module");
                    }
                }
                Analytics analyticsModule = (Analytics) JAXBHelper.unmarshalFromXML(Analytics.class, ModuleCodec.getDecodedInputStream(analyticsDefinition));
                if (LOGGER.isTraceEnabled()) {
                    try {
                        LOGGER.trace("Analytics JSON: " + JAXBHelper.marshalToJSON(analyticsModule, false));
                    } catch (Exception e) {
                        LOGGER.trace("Failed to get JSON for Analytics");
                    }
                }
                // Any ModuleAnalyticsMigrationException thrown here is caught by the generic
                // Exception handler below and wrapped in a new one.
                List<Map<String, Object>> parts = createParts(moduleStoreId, module, analyticsModule);
                LOGGER.info("Successfully upgraded module " + moduleStoreId);
                long end_time = System.nanoTime();
                LOGGER.debug("Migration time for " + moduleStoreId + " was " + ((end_time - start_time) / 1000000.0) + " ms");
                return parts;
            } catch (UnsupportedEncodingException e) {
                LOGGER.error("Unsupported encoding in modules connected to id: " + moduleStoreId + ". No smarts module will be created.");
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("No smarts module will be created.", e);
                }
            } catch (JAXBException e) {
                LOGGER.error("Unable to unmarshal modules connected to id: " + moduleStoreId + ". No smarts module will be created.");
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("No smarts module will be created.", e);
                }
            } catch (IOException e) {
                LOGGER.error("IOException: Possibly the smarts module part could not be marshalled to JSON", e);
                throw new ModuleAnalyticsMigrationException("IOException: Possibly the smarts module part could not be marshalled to JSON", e);
            } catch (Exception e) {
                LOGGER.error("Exception: ", e);
                throw new ModuleAnalyticsMigrationException("Exception : ", e);
            }
        }
        LOGGER.warn("Returning empty collection during upgrade.  Either migration disabled or CM called us with a null parameter.");
        return Collections.emptyList();
    }

    /**
     * A single SmartsModule is shared across all contents. Each dataset is appended to it before
     * its part is marshalled, so part N is built from a module holding datasets 1 to N. An
     * Analytics module with no contents yields an empty list.
     */
    static List<Map<String, Object>> createParts(String moduleStoreId, Module module, Analytics analyticsModule) throws ModuleAnalyticsMigrationException, IOException {
        List<Map<String, Object>> parts = new ArrayList<>();
        SmartsModule sm = createBasicSmartsModule(moduleStoreId, analyticsModule);
        for (AnalyticsContent ac : analyticsModule.getAnalyticsContents()) {
            DatasetInfo ds = createDataSet(ac, module);
            // Tags are taken from the dataset's own id and columns, so they do not depend on
            // datasets added earlier.
            String[] tags = generateDataSetTags(ds).toArray(new String[0]);
            sm.getDatasets().add(ds);
            Map<String, Object> part = new HashMap<>();
            parts.add(part);
            // For example, a content with identifier "Sales" gives the default name
            // "Sales-SemanticInfo".
            part.put(DEFAULT_NAME, ac.getIdentifier() + SEMANTIC_INFO);
            part.put(TAGS, tags);
            part.put(SMARTS_DATA, JAXBHelper.marshalToJSON(SmartsUtil.smartsModulePartFrom(sm, ds)));
        }
        return parts;
    }

    /**
     * Returns the dataset id followed by each flattened column's expression id, all truncated.
     * Duplicates are kept and order follows SmartsModuleUtil.getFlattenedColumns.
     */
    private static List<String> generateDataSetTags(DatasetInfo info) {
        List<String> tags = new ArrayList<>();
        tags.add(truncateTag(info.getId()));
        SmartsModuleUtil.getFlattenedColumns(info).forEach(columnInfo -> {
            tags.add(truncateTag(columnInfo.getIdForExpression()));
        });
        return tags;
    }

    /**
     * Truncates a tag such that it does not exceed the allowed sizes.
     * If the tag is ascii then it is 256 and unicode is 85
     *
     * @param tag to be truncated
     * @return truncated tag
     */
    public static String truncateTag(String tag) {
        // The limit is chosen by whether the whole tag is US-ASCII encodable. A 300-character
        // ASCII id keeps its first 256 characters, while a 100-character id containing "é" keeps
        // 85. The trim runs after the cut, so the result can be shorter still.
        return Charset.forName("US-ASCII").newEncoder().canEncode(tag) ?
                StringUtils.left(tag, MAX_TAG_LENGTH).trim() :
                StringUtils.left(tag, MAX_UNICODE_TAG_LENGTH).trim();
    }

    /**
     * Fills the module-level fields shared by every part. The name falls back from the analytics
     * label to its identifier to the store id.
     */
    private static SmartsModule createBasicSmartsModule(String id, Analytics analyticsModule) {
        SmartsModule sm = SmartsModuleFactory.createSmartsModule();
        sm.setId(id);
        if (analyticsModule.getLabel() != null) {
            sm.setName(analyticsModule.getLabel());
        } else if (analyticsModule.getIdentifier() != null) {
            sm.setName(analyticsModule.getIdentifier());
        } else {
            sm.setName(id);
        }
        if (analyticsModule.getDescription() != null) {
            sm.setDescription(analyticsModule.getDescription());
        }
        if (analyticsModule.getComment() != null) {
            sm.setComment(analyticsModule.getComment());
        }
        sm.setAnalysisMode(AnalysisModeType.SHALLOW);
        // Creation and last-modified times share one calendar taken at this moment. If
        // DatatypeFactory cannot be created, the error is logged and both times are set to null.
        XMLGregorianCalendar cal = null;
        try {
            cal =
                DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar());
        } catch (Exception e) {
            LOGGER.error("Exception while setting smarts module creation time: " + e);
        }
        sm.setModuleCreationTime(cal);
        sm.setModuleLastModifiedTime(cal);
        sm.setType("unknown");
        sm.setLocale("en");
        return sm;
    }

    /**
     * Builds one dataset per analytics content, marked with a migration analysis phase in state
     * DONE. Its columns come from the content's features, matched to query items of the query
     * subject whose identifier equals the content identifier. If no subject matches, the query
     * item map stays empty and columns are built from feature data alone.
     */
    private static DatasetInfo createDataSet(AnalyticsContent ac, Module module) throws ModuleAnalyticsMigrationException {
        DatasetInfo ds = new DatasetInfo();
        TextInfo label = createTextInfo(ac.getLabel(), ac.getProperties());
        ds.setLabel(label);
        ds.getAnalysisPhases().add(AnalysisPhaseUtil.createAnalyticsMigrationAnalysisPhase(AnalysisStateType.DONE));
        ds.setId(ac.getIdentifier());
        ds.setName(ac.getLabel());
        ds.setType(DatasetType.DATASETS);

        // Find the matching QuerySubject in module - perhaps no matching
        QuerySubject qs = null;
        // Only the first query subject with a matching identifier is used.
        for (QuerySubject q : module.getQuerySubject()) {
            if (ac.getIdentifier().equals(q.getIdentifier())) {
                qs = q;
                break;
            }
        }
        // Create a Hash of the QueryItem with their id as the key

        Map<String, QueryItem> queryItems = new HashMap<String, QueryItem>();
        if (qs != null) {
            for (QueryItem qi : QuerySubjectUtil.getVisiableQueryItems(qs)) {
                // Query items sharing an identifier overwrite each other, so the last one returned
                // wins.
                queryItems.put(qi.getIdentifier(), qi);
            }
        }

        for (AnalyticsFeature af : ac.getAnalyticsFeatures()) {
            // Use the feature identifier; without one, match the feature label against the query item labels.
            String id = af.getIdentifier();
            if (id == null) {
                String name = af.getLabel();  // name is label as fallback!
                // HashMap iteration order is unspecified, so when several query items share the
                // feature's label, which one supplies the id is not fixed. Items without a label
                // are logged and skipped.
                for (Map.Entry<String, QueryItem> entry : queryItems.entrySet()) {
                    String curLabel = entry.getValue().getLabel();
                    if (curLabel == null)
                    {
                        LOGGER.warn("Label not set for feature inside: " + ds.getName());
                    } else if (curLabel.equals(name)) {
                        id = entry.getValue().getIdentifier();
                        break;
                    }
                }
            }

            // A feature with neither an identifier nor a label matching a query item gets no
            // column.
            if (id == null) {
                LOGGER.warn("Id not set for feature inside: " + ds.getName());
                continue;
            }
            // qi is null when the feature's own identifier matches no visible query item.
            // createColumn then relies on feature data alone.
            QueryItem qi = queryItems.get(id);
            // Create the column info and add it to the DataSet
            ColumnInfo columnInfo = createColumn(af, qi, ac.getIdentifier() + "." + id);
            SmartsModuleUtil.addColumn(ds, columnInfo);
        }
        return ds;
    }

    /**
     * The id, label, data type and semantic info are taken from the feature first, with the query
     * item used where the feature lacks a value. Throws if no id can be found from the feature
     * identifier, the query item identifier or the feature label.
     */
    private static ColumnInfo createColumn(AnalyticsFeature af, QueryItem qi, String expression) throws ModuleAnalyticsMigrationException {

        ColumnInfo c = new ColumnInfo();
        List<FeatureProperty> fp = af.getFeatureProperties();
        DataType dataType = null;
        // Look for the datatype
        for (FeatureProperty p : fp) {
            String name = p.getName();
            if (name != null && name.compareTo("DataType") == 0) {
                dataType = ModuleDataTypeUtil.createDataType(p.getValue());
            }
        }
        // The query item's datatype is used only when no DataType property was given. If neither
        // exists, the column keeps no data type.
        if (dataType == null && qi != null) {
            dataType = ModuleDataTypeUtil.createDataType(qi.getDatatype());
        }
        if (dataType != null) {
            c.setDataType(dataType);
        }
        c.setIdForExpression(expression);
        c.setExpression(expression);
        // Comments and descriptions
        c.setDescription(af.getDescription());
        c.setComment(af.getComment());
        // For the id we will start with the AnalyticsModule
        String id = af.getIdentifier();
        // From createDataSet this branch is reached when the feature had no identifier and its
        // label matched a query item. The id then resolves to that item's identifier.
        if (id == null) {  // Try the query item
            LOGGER.warn("Column has null identifier in the AnalyticsModule, trying the query item identifier.");
            if (qi != null) {
                id = qi.getIdentifier();
            } else { // Fall back to the label
                LOGGER.warn("Cannot find id for column either in the analytics module or the module, trying the label");
                id = af.getLabel();
                if (id == null) {
                    throw new ModuleAnalyticsMigrationException("Cannot find an id for a column.");
                }
            }
        }
        c.setId(id);
        // Label/name
        String label = qi != null ? qi.getLabel() : af.getLabel();
        // The label TextInfo is built before the null fallback below, so its phrase text can be
        // null while the column name falls back to the id.
        TextInfo columnInfoLabel = createTextInfo(label, fp);
        c.setLabel(columnInfoLabel);
        if (label == null) {
            LOGGER.warn("Label is null for the column: " + id);
            label = id;
        }
        c.setName(label);
        // Semantic info for the column
        SemanticInfo semanticInfo = createSemanticInfo(fp, c);
        c.setSemanticInfo(semanticInfo);

        // Statistics
        addStatistics(c, fp);
        return c;
    }

    /**
     * Produces a single phrase holding the given text. Tokens are added to it by CoveredText and
     * Lemma properties, processed in list order. Properties with other names are ignored here.
     */
    private static TextInfo createTextInfo(String phraseText, List<FeatureProperty> properties) {
        TextInfo textInfo = new TextInfo();
        PhraseInfo phrase = new PhraseInfo();
        phrase.setText(phraseText);
        textInfo.getPhrases().add(phrase);
        List<TokenInfo> tokens = phrase.getTokens();
        properties.forEach(p -> {
            String propertyName = p.getName();
            if ("CoveredText".equals(propertyName)) {
                CoveredTextMigrator migrator = new CoveredTextMigrator();
                migrator.migrate(p, tokens);
            } else if ("Lemma".equals(propertyName)) {
                LemmaMigrator migrator = new LemmaMigrator();
                migrator.migrate(p, tokens);
            }
        });
        // Runs after all properties are applied, so a lemma supplied by a Lemma property is never
        // overwritten. Any token still without a lemma uses its own text.
        textInfo.getPhrases().forEach(p -> {
            p.getTokens().forEach(token -> {
                if (token.getLemma() == null) {
                    String l = token.getText();
                    LOGGER.warn("Lemma for token not provided setting to " + l);
                    token.setLemma(l);
                }
            });
        });

        return textInfo;
    }

    /**
     * Applies Concept, Usage and DefaultAggregateType properties in list order. Order matters
     * because UsageMigrator only sees concepts added by Concept properties that came earlier in
     * the list.
     */
    static SemanticInfo createSemanticInfo(List<FeatureProperty> properties, ColumnInfo c) {
        SemanticInfo semanticInfo = new SemanticInfo();
        properties.forEach(p -> {
            String propertyName = p.getName();
            if ("Concept".equals(propertyName)) {
                ConceptMigrator migrator = new ConceptMigrator();
                migrator.migrate(p, semanticInfo);
            } else if ("Usage".equals(propertyName)) {
                UsageMigrator migrator = new UsageMigrator();
                migrator.migrate(p, semanticInfo.getConcepts());
                String usage = p.getValue();
                if (usage == null) {
                    if (c != null) {
                        LOGGER.error("Usage value is null for " + c.getExpression());
                    } else {
                        LOGGER.error("Usage value is null");
                    }
                } else {
                    // Matching is exact and case-sensitive: "attribute", "fact" and "identifier"
                    // map to their types, and any other value, such as "Fact", becomes AUTOMATIC.
                    // The result is stored on both the semantic info and the column.
                    UsageType u = UsageType.AUTOMATIC; // Set the default
                    if (usage.compareTo("attribute") == 0)
                        u = UsageType.ATTRIBUTE;
                    else if (usage.compareTo("fact") == 0)
                        u = UsageType.FACT;
                    else if (usage.compareTo("identifier") == 0)
                        u = UsageType.IDENTIFIER;
                    semanticInfo.setUsage(u);
                    c.setUsage(u);
                }
            } else if ("DefaultAggregateType".equals(propertyName)) {
                DefaultAggregateTypeMigrator migrator = new DefaultAggregateTypeMigrator();
                migrator.migrate(p, semanticInfo);
                // The column's default aggregation mirrors whatever the migrator just set on the
                // semantic info.
                c.setDefaultAggregation(semanticInfo.getDefaultAggregation());
            }
        });
        return semanticInfo;
    }

    /**
     * Every Statistics property is applied to the column in list order. All other properties are
     * ignored.
     */
    private static void addStatistics(ColumnInfo columnInfo, List<FeatureProperty> properties) {
        properties.forEach(p -> {
            String propertyName = p.getName();
            if ("Statistics".equals(propertyName)) {
                StatisticsMigrator migrator = new StatisticsMigrator();
                migrator.migrate(p, columnInfo);
            }
        });
    }

    /**
     * Check the smartsModuleMigration.properties file to see if we must migrate or not
     *
     * @return false only if migrationEnabled is "false" or the file could not be read
     */
    private static boolean migrationEnabled() {
        // Returns true unless the migrationEnabled property is exactly "false". An IOException
        // while loading the resource also yields false.
        Properties prop = new Properties();
        try {
            prop.load(ModuleAnalyticsMigrator.class.getClassLoader().getResourceAsStream("smartsModuleMigration.properties"));
            LOGGER.debug("Migration enabled via properties file: " + prop.getProperty("migrationEnabled"));
            return prop.getProperty("migrationEnabled").compareTo("false") != 0;
        } catch (IOException e) {
            LOGGER.error("Exception while trying to read properties file: " + e);
        }
        return false;
    }
}
