/*
 * Turns a store query's search fields into REST query parameters for the search service. from()
 * creates a fresh QueryBuilderContext, which validates the fields and then emits one of two
 * parameter sets. If every field is dismax, it adds defType, qf and one escaped query. If every
 * field is a filter, it adds a match-all query plus one fq or assetTypes entry per field. Mixed
 * lists are rejected, and each build ends with a rows limit of 500. Subclasses change the defType,
 * the escaping or extra parameters by overriding context and the protected hooks.
 */
package com.ibm.smarts.ca.core.impl.store;

import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.Ensure;
import com.ibm.smarts.store.api.query.BoostedFieldSearch;
import com.ibm.smarts.store.api.query.IFieldSearch;
import com.ibm.smarts.store.api.query.IStoreQuery;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CaQueryBuilder {

    /**
     * Characters that get a leading backslash in query terms; in dismax terms the space is left
     * unescaped.
     */
    private static final List<Character> SPECIAL_CHARS = Arrays.asList(' ', '+', '-', '&', '|', '!', '(', ')', '{', '}',
            '[', ']', '^', '"', '~', '*', '?', ':', '\\', '/');

    /**
     * A whole term equal to one of these in any case, such as "and", is escaped as a unit with one
     * leading backslash.
     */
    private static final Set<String> SOLR_KEYWORDS = new HashSet<>(Arrays.asList("OR", "AND", "NOT"));

    private static final char BOOST_OPERATOR = '^';
    private static final char FIELD_VAL_SEPARATOR = ':';

    private static final String QUERY_PARAM = "query";
    private static final String DEF_TYPE_PARAM = "defType";
    private static final String QUERY_FIELDS_PARAM = "qf";
    private static final String FILTER_QUERY_PARAM = "fq";
    private static final String ROWS_PARAM = "rows";
    private static final String TIE_BREAKER_PARAM = "tie";
    private static final String LOCALE_PARAM = "locale";
    private static final String ASSET_TYPES = "assetTypes";

    private static final String DEFAULT_DEF_TYPE = "edismax";

    private static final String MAX_RESULTS = "500";
    private static final String DEFAULT_QUERY_PARAM_VALUE = "*";

    /**
     * Final so every subclass still goes through context(). The builder itself holds no state,
     * since each call gets its own context and params.
     */
    final public RestClient.QueryParams from(IStoreQuery sq) {
        return context(sq).build();
    }

    protected QueryBuilderContext context(IStoreQuery sq) {
        return new QueryBuilderContext(sq);
    }

    /**
     * Per-query state: the params being filled, the field list read once from the query, and the
     * defType used for dismax queries. Each build adds to the same params object.
     */
    protected static class QueryBuilderContext {
        private final RestClient.QueryParams qp;

        private final List<IFieldSearch> fields;
        private final String defType;

        QueryBuilderContext(IStoreQuery sq) {
            this(sq, DEFAULT_DEF_TYPE);
        }

        QueryBuilderContext(IStoreQuery sq, String defType) {
            qp = new RestClient.QueryParams();
            this.fields = sq.getSearchFields();
            this.defType = defType;
        }

        /**
         * The null and empty checks run first because the type check dereferences every field. A
         * field that is neither dismax nor filter fails here; a mix of the two types fails in
         * buildInternal.
         */
        final RestClient.QueryParams build() {
            if (fields == null || fields.isEmpty() || fields.stream().anyMatch(f -> Objects.isNull(f)))
                throw new IllegalArgumentException("search fields cannot be null in store query");

            if (fields.stream().anyMatch(f -> !f.isDisMax() && !f.isFilter()))
                throw new IllegalArgumentException("unknown query types found in search fields " + fields);

            buildInternal();

            // all dismax or filter queries need to set max results
            addParam(ROWS_PARAM, MAX_RESULTS);

            return qp;
        }

        void buildInternal() {
            // Since build already rejected unknown types, a list that is neither all dismax nor
            // all filter must be mixed.
            boolean isDisMaxQuery = fields.stream().allMatch(f -> f.isDisMax());

            if (isDisMaxQuery) {
                addDisMaxParams();
                return;
            }

            boolean isFilterQuery = fields.stream().allMatch(f -> f.isFilter());
            if (isFilterQuery) {
                addDefaultQueryParam();
                addFilterQueryParams();
                return;
            }

            throw new IllegalArgumentException("fields cannot be of different query types");
        }

        /**
         * Adds the match-all query param used for filter-only queries
         */
        protected void addDefaultQueryParam() {
            addQueryParam(DEFAULT_QUERY_PARAM_VALUE);
        }

        /**
         * Each dismax field must carry exactly one query, and all must share the same text,
         * because one query is searched over several fields. For fields title and desc both
         * querying "sales report", it adds defType, qf listing both names and query "sales
         * report". Returns false only when no dismax field exists.
         */
        final boolean addDisMaxParams() {
            Optional<IFieldSearch> firstDisMaxField = fields.stream().filter(f -> f.isDisMax()).findFirst();
            boolean hasDisMaxField = firstDisMaxField.isPresent();
            if (!hasDisMaxField)
                return false;

            List<IFieldSearch> disMaxFields = fields.stream().filter(f -> f.isDisMax()).collect(Collectors.toList());

            if (disMaxFields.stream().anyMatch(f -> f.getQueries().length != 1))
                throw new IllegalArgumentException("all dis max fields must have only one query");

            IFieldSearch disMaxField = firstDisMaxField.get();
            String[] queries = disMaxField.getQueries();
            String query = queries[0];
            Ensure.nonBlank(query);

            if (!disMaxFields.stream().allMatch(f -> f.getQueries()[0].equals(query)))
                throw new IllegalArgumentException("all dis max fields must have same query " + query);

            addParam(DEF_TYPE_PARAM, defType);
            addQueryFieldsParam();
            addQueryParam(escapeDisMaxQuery(query));
            return true;

        }

        /**
         * Joins field names with spaces in list order. Boosted fields get ^ and their boost value
         * appended, and the trailing space is trimmed.
         */
        private void addQueryFieldsParam() {
            StringBuilder qfBldr = new StringBuilder();

            fields.stream().filter(f -> f.isDisMax()).forEach(f -> {
                String fieldName = f.getField();
                Ensure.nonBlank("field", fieldName);

                qfBldr.append(fieldName);

                if (f instanceof BoostedFieldSearch) {
                    qfBldr.append(BOOST_OPERATOR);
                    qfBldr.append(((BoostedFieldSearch) f).boost);
                }
                qfBldr.append(" ");
            });

            addParam(QUERY_FIELDS_PARAM, qfBldr.toString().trim());
        }

        private void addQueryParam(String query) {
            // CA expects &query= for the dis max queries
            addParam(QUERY_PARAM, query);
        }

        /**
         * The assetTypes field sends only its first query as a parameter of its own. Every other
         * filter field becomes one fq entry of the form field:terms.
         */
        final void addFilterQueryParams() {
            fields.stream().filter(f -> f.isFilter()).forEach(f -> {
                String fieldName = f.getField();
                Ensure.nonBlank("field", fieldName);

                String[] queries = f.getQueries();
                Ensure.nonBlank(queries);

                if (fieldName.equals(ASSET_TYPES)) {
                    // CA expects &assetTypes= for the constraint type
                    addParam(ASSET_TYPES, f.getQueries()[0]);
                } else {
                    StringBuilder fqBldr = new StringBuilder();
                    fqBldr.append(fieldName);
                    fqBldr.append(FIELD_VAL_SEPARATOR);
                    fqBldr.append(escapeConcatenateTermFilter(queries));
                    String fq = fqBldr.toString();

                    // CA expects &fq= for the filter queries
                    addParam(FILTER_QUERY_PARAM, fq);
                }

            });
        }

        /**
         * A single query is escaped alone. Several are escaped one by one and grouped, so ["a b",
         * "c"] becomes "((a\ b) c)".
         */
        private String escapeConcatenateTermFilter(String[] queries) {
            if (queries.length == 1)
                return escapeTermFilter(queries[0]);

            String[] queriesEscaped = Arrays.stream(queries).map(q -> escapeTermFilter(q))
                    .toArray(size -> new String[size]);
            String combinedQuery = String.join(" ", queriesEscaped);
            return '(' + combinedQuery + ')';
        }

        private String escapeTermFilter(String query) {
            String escaped = escapeKeywordOrSpecialCharacters(query, false);
            return StringUtils.containsWhitespace(query) ? ('(' + escaped + ')') : escaped;
        }

        protected void addTieBreaker(float tieBreaker) {
            // Sends the float in Java's default string form, so 0.1f goes out as "0.1".
            addParam(TIE_BREAKER_PARAM, tieBreaker + "");
        }

        protected void addLocale(String locale) {
            addParam(LOCALE_PARAM, locale);
        }

        private void addParam(String param, String value) {
            qp.add(param, new String[] { value });
        }

        /**
         * Splits on runs of whitespace so each word is escaped separately and rejoined with single
         * spaces. For example, "x  OR y" becomes "x \OR y".
         */
        private String escapeDisMaxQuery(String query) {
            StringBuilder qBuilder = new StringBuilder();

            String[] queries = query.split("\\s+");

            Arrays.stream(queries).forEach(q -> {
                qBuilder.append(escapeKeywordOrSpecialCharacters(q, true));
                qBuilder.append(" ");
            });

            return qBuilder.toString().trim();
        }

        private String escapeKeywordOrSpecialCharacters(String query, boolean disMax) {
            // The keyword check ignores case, and a matched keyword gets a single leading
            // backslash with its own characters left unescaped.
            if (SOLR_KEYWORDS.contains(query.toUpperCase())) {
                // escape the whole string only if it's Solr Keyword
                return "\\" + query;
            } else {
                // escape special characters in any situation
                return escapeSpecialCharacters(query, disMax);
            }
        }

        /**
         * Protected so a subclass can skip or change the per-character escaping. With disMax true
         * only the space is exempt, so "a:b c" becomes "a\:b c".
         */
        protected String escapeSpecialCharacters(String query, boolean disMax) {
            StringBuilder qBuilder = new StringBuilder();

            // escape individual characters
            for (int i = 0; i < query.length(); i++) {
                char c = query.charAt(i);
                if (SPECIAL_CHARS.contains(c) && !(disMax && c == ' ')) // space is not escaped in dismax case
                    qBuilder.append("\\");
                qBuilder.append(c);
            }

            return qBuilder.toString();
        }

    }

}
