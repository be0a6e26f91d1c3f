/*
 * Fetches a stored module by id through the persistence provider, using the request context held
 * since construction, and returns the module's column embeddings. A missing record and a module
 * with no embeddings both produce an empty list, so getColumnEmbeddings never returns null.
 */
package com.ibm.smarts.similarity.classifier.provider;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.ColumnEmbedding;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.similarity.classifier.common.provider.ISimilarityClassifierProvider;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.query.IRecord;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimilarityClassifierProvider implements ISimilarityClassifierProvider {
    private static Logger LOGGER = LoggerFactory.getLogger(SimilarityClassifierProvider.class);

    private RequestContext requestContext;

    private IPersistenceProvider persistenceProvider;


    /**
     * @deprecated use other constructor
     */
    @Deprecated
    public SimilarityClassifierProvider(RequestContext requestContext) {
        // persistenceProvider stays null with this constructor, and getColumnEmbeddings
        // dereferences it without a check, so only the two-argument form supports lookups.
        this.requestContext = requestContext;
    }

    public SimilarityClassifierProvider(RequestContext requestContext,
                                        IPersistenceProvider persistenceProvider) {
        this.requestContext = requestContext;
        this.persistenceProvider = persistenceProvider;
    }

    @Override
    public List<ColumnEmbedding> getColumnEmbeddings(String smartsModuleId) {
        // The options turn on column embeddings and set excludeSmartsData, and the record fetched
        // below is read with them.
        SmartsModuleOptions options = new SmartsModuleOptions.SmartsModuleOptionsBuilder()
                .addColumnEmbedding(true)
                .excludeSmartsData(true)
                .build();
        IRecord<SmartsModule> record = persistenceProvider.get(requestContext, smartsModuleId, Collections.emptyList(), options);
        if (record != null) {
            SmartsModule smartsModule = record.getRecord();
            List<ColumnEmbedding> columnEmbeddings = SmartsModuleUtil.fetchColumnEmbeddingsFromSmartsModule(smartsModule);
            // A null result from the utility becomes an empty list, matching the missing-record
            // branch.
            return columnEmbeddings != null ? columnEmbeddings : Collections.emptyList();
        } else {
            return Collections.emptyList();
        }
    }

}
