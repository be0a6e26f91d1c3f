package com.ibm.smarts.ca.core.impl.store;

import com.ibm.smarts.ca.core.impl.search.CaSearchClient;
import com.ibm.smarts.schema.Clue;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.provider.IClueStore;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.Arrays;
import java.util.List;

/**
 * This is the clue store backed by the search service. It uses a per-language index and schema for
 * any locale other than "en". It does not support deletes, other than from an index that does not exist.
 */
public class SmartsCaClueStore extends SmartsCaStoreBase<Clue> implements IClueStore {

    public static final String DEFAULT_CLUE_INDEX_NAME = "smarts_clue";

    private static final String DEFAULT_LOCALE = "en";
    private static final String SCHEMA_NAME = "clue";
    private static final String SCHEMA_EXT = ".json";
    private static final String DEFAULT_SCHEMA_RESOURCE_NAME = SCHEMA_NAME.concat(SCHEMA_EXT);
    private static final String DEF_TYPE = "elasticDismax";

    public SmartsCaClueStore(StoreConfig storeConfig, CaSearchClient restClient) {
        super(storeConfig, restClient, buildIndexName(storeConfig), Clue.class);
    }

    /**
     * For locale "en" this gives "smarts_clue". For other locales the language is appended, for
     * example "fr" gives "smarts_clue_fr".
     */
    private static String buildIndexName(StoreConfig storeConfig) {
        if (storeConfig.isLocale(DEFAULT_LOCALE))
            return DEFAULT_CLUE_INDEX_NAME;
        return DEFAULT_CLUE_INDEX_NAME.concat("_".concat(storeConfig.locale.getLanguage()));
    }

    @Override
    protected String schemaResourceName() {
        // For a non-default locale, the schema resource follows the same pattern as the index
        // name, for example "clue_fr.json".
        if (storeConfig.isLocale(DEFAULT_LOCALE))
            return DEFAULT_SCHEMA_RESOURCE_NAME;

        StringBuilder resNameBldr = new StringBuilder();
        resNameBldr.append(SCHEMA_NAME);
        resNameBldr.append("_");
        resNameBldr.append(storeConfig.locale.getLanguage());
        resNameBldr.append(SCHEMA_EXT);

        return resNameBldr.toString();
    }

    @Override
    protected String primarySearchIndex() {
        return DEFAULT_CLUE_INDEX_NAME;
    }

    public StoreStatus delete(String ontoId, String tenantId, String userId) {
        throw new UnsupportedOperationException();
    }

    public StoreStatus delete(String ontoId, String tenantId) {
        throw new UnsupportedOperationException();
    }

    public StoreStatus delete(String ontoId) {
        // An index that does not exist yet holds no clues, so there is nothing to delete.
        if (!isExist())
            return new StoreStatus();
        throw new UnsupportedOperationException();
    }

    @Override
    protected CaQueryBuilder queryBuilder() {
        return new ClueQueryBuilder(storeConfig.locale.getLanguage());
    }

    /**
     * This builder sets defType to elasticDismax and adds a locale param, but only for "es" and
     * "fr". Any other non-English language gets no locale param.
     */
    static class ClueQueryBuilder extends CaQueryBuilder {

        private String locale;
        private static final List<String> supportedLocales = Arrays.asList(new String[] { "es", "fr" });

        ClueQueryBuilder(String locale) {
            this.locale = locale;
        }

        @Override
        protected QueryBuilderContext context(IStoreQuery sq) {
            // CA expects defType=elasticDismax for clue dismax queries
            return new QueryBuilderContext(sq, DEF_TYPE) {

                @Override
                protected void buildInternal() {
                    super.buildInternal();

                    // CA expects &locale=es or &locale=fr for non default locale queries
                    if (!locale.equals(DEFAULT_LOCALE) && supportedLocales.contains(locale))
                        addLocale(locale);
                }

                @Override
                protected String escapeSpecialCharacters(String query, boolean disMax) {
                    // Dismax tokens are passed through without character escaping. Solr keywords
                    // are still escaped first, so "or" becomes "\or".
                    return disMax ? query : super.escapeSpecialCharacters(query, disMax);
                }

            };
        }

    }
}
