/*
 * Stores features in their own index with their own schema resource. Searches use a builder that
 * passes the dismax definition type to its context and adds dismax or default query params, filter
 * params and a tie breaker.
 */
package com.ibm.smarts.ca.core.impl.store;

import com.ibm.smarts.ca.core.impl.search.CaSearchClient;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.provider.IFeatureStore;
import com.ibm.smarts.store.api.query.IStoreQuery;

public class SmartsCaFeatureStore extends SmartsCaStoreBase<Feature> implements IFeatureStore {

	public static final String FEATURE_INDEX_NAME = "smarts_feature";
	private static final String FEATURE_SCHEMA_RESOURCE_NAME = "feature.json";
	public static final String FEATURE_DEF_TYPE = "elasticDismax";
	
	public SmartsCaFeatureStore(StoreConfig storeConfig, CaSearchClient client) {
		super(storeConfig, client, FEATURE_INDEX_NAME, Feature.class);
	}	
	
	@Override
	protected String schemaResourceName() {
		return FEATURE_SCHEMA_RESOURCE_NAME;
	}
	
	@Override
	protected CaQueryBuilder queryBuilder() {
		return new FeatureQueryBuilder();
	}
	
	static class FeatureQueryBuilder extends CaQueryBuilder {

		@Override
		protected QueryBuilderContext context(IStoreQuery sq) {
			// Unlike the data clue builder, this context is given FEATURE_DEF_TYPE and ends with a
			// fixed tie breaker of 0.3 after the filters.
			return new QueryBuilderContext(sq, FEATURE_DEF_TYPE) {
				
				@Override
				protected void buildInternal() {
					if (!addDisMaxParams()) {
						addDefaultQueryParam();
					}				
					addFilterQueryParams();				
					addTieBreaker(.3f);
				}					
			};
		}	
	}

}
