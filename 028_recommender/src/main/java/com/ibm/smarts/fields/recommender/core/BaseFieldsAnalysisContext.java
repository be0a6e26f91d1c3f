/*
 * Holds the shared state of one field analysis: the request, the module, the optional scope and a
 * map of every column keyed by expression id. It also holds the scope filters, joinable datasets
 * and related-field map, whose live sets the getters return to be filled in after construction.
 * The tuning limits and a per-dataset cache of bivariate maps are kept here as well. Analysis
 * steps read the limits and call isInScope to decide which columns to keep, while
 * getBVMapAndStoreIfAbsent in AnalysisStep fills the cache through cacheBVs.
 */
package com.ibm.smarts.fields.recommender.core;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class BaseFieldsAnalysisContext {

	protected final RequestContext requestContext;
	protected final SmartsModule smartsModule;
	private final AnalysisScope analysisScope;
	/**
	 * Outer key is a dataset id and inner key an ordered column pair. A map passed to the
	 * constructor is kept as the same object, so cached entries also land in it.
	 */
	private final Map<String, Map<Pair<String,String>, BivariateStatistics>> bivariatesMap;

	// Field relevant properties
	protected final Set<String> scopedTableIDFilter;
	protected final Set<String> scopedFieldIDFilter;
	/**
	 * Built once from every flattened column of every dataset; columns sharing an expression id
	 * leave only the one visited last.
	 */
	protected final Map<String, Column> allFieldsMap;

	// Dynamically computed during influencer analysis
	protected Set<String> joinableDatasets;
	protected Map<String, Column> relatedFieldsMap;

	// The final results
	protected FieldsRecommendation fieldsRecommendation;

	/**
	 * These defaults hold until a setter changes them. The correlation limits bound the range that
	 * isWithinCorrelationLimit accepts, and noCorrelationLimit turns that check off.
	 */
	protected float semanticDelta = 0.8f;
	protected float semanticRelavenceThreshold = 0.3f;
	protected float correlationUpperLimit = 0.85f;
	protected float correlationLowerLimit = 0.04f;
	protected boolean allowCategoryTarget = false;
	protected boolean includeCorrelatedMeasure = true;
	protected boolean noCorrelationLimit = false;

	/**
	 * @param reqCtx requestContext
	 * @param sModule input SmartsModule
	 * @param scope the scoping arg
	 */
	protected BaseFieldsAnalysisContext(RequestContext reqCtx, SmartsModule sModule, AnalysisScope scope, Map<String, Map<Pair<String,String>, BivariateStatistics>> bivariatesMap) {
		this.requestContext = reqCtx;
		this.smartsModule = sModule;
		this.analysisScope = scope;
		this.scopedTableIDFilter = new HashSet<>(0);
		this.scopedFieldIDFilter = new HashSet<>(0);
		this.joinableDatasets = new HashSet<>(0);
		this.relatedFieldsMap = new HashMap<>(0);
		this.allFieldsMap = initilizeAllFieldsMap(sModule);
		if(bivariatesMap != null) {
			this.bivariatesMap = bivariatesMap;
		} else {
			// Sized to the dataset count, one cache slot per table.
			this.bivariatesMap = new HashMap<> (sModule.getDatasets().size());
		}
	}

	/**
	 * Builds a fieldID to Column Info map that is helpful to quickly find a field's ColumnInfo
	 * @return
	 */
	private Map<String, Column> initilizeAllFieldsMap(SmartsModule sModule) {
		Map<String, Column> fieldsMap = new HashMap<String, Column>();
		sModule.getDatasets().forEach(ds -> {
			SmartsModuleUtil.getFlattenedColumns(ds).forEach(col -> {
				Column column = fieldsMap.put(col.getIdForExpression(), new Column(ds.getId(), col));
			});
		});

		return fieldsMap;
	}

	public Map<String, Column> getAllFieldsMap() {
		return this.allFieldsMap;
	}

	public RequestContext getRequestContext() {
		return this.requestContext;
	}

	public Set<String> getScopedTableIDFilter() {
		return this.scopedTableIDFilter;
	}
	
	public Set<String> getScopedFieldIDFilter() {
		return this.scopedFieldIDFilter;
	}
	
	public Map<String, Column> getRelatedFieldsMap() {
		return this.relatedFieldsMap;
	}

	public SmartsModule getSmartsModule() {
		return this.smartsModule;
	}

	public AnalysisScope getAnalysisScope() {
		return this.analysisScope;
	}

	public boolean hasScopedFields() {
		// Checks only the in-scope table list; a null scope, a null list or an empty list gives
		// false.
		return (this.analysisScope != null && this.analysisScope.getInScopeTables() != null && !this.analysisScope.getInScopeTables().isEmpty());
	}

	/**
	 * Without related fields, a column is kept when its dataset is joinable, or, if a field filter
	 * exists, when its UID is in the filter. With related fields, the column's expression id must
	 * be a key of that map and must then pass the filter when one exists. For example, with an
	 * empty related map and an empty filter, a joinable dataset ds1 keeps every column of ds1.
	 */
	public boolean isInScope(String dID, String fieldUID, ColumnInfo col) {
		if(this.relatedFieldsMap.isEmpty()) {
			if ( this.scopedFieldIDFilter.isEmpty()) {
				return this.joinableDatasets.contains(dID);
			} else {
				return this.scopedFieldIDFilter.contains(fieldUID);
			}
		} else {
			if (this.relatedFieldsMap.containsKey(col.getIdForExpression())) {
				if ( this.scopedFieldIDFilter.isEmpty()) {
					return true;
				} else {
					return this.scopedFieldIDFilter.contains(fieldUID);
				}
			} else {
				return false;
			}
		}
	}
	public Set<String> getJoinableDatasets() {
		return this.joinableDatasets;
	}

	public FieldsRecommendation getFieldsRecommendation() {
		return this.fieldsRecommendation;
	}
	
	public float getSemanticDelta() {
		return this.semanticDelta;
	}
	
	public void setsSmanticDelta(float sd) {
		semanticDelta = sd;
	}
	
	public boolean isIncludeCorrelatedMeasure() {
		return this.includeCorrelatedMeasure;
	}
	
	public void setIncludeCorrelatedMeasure(boolean includeCorrelatedMeasure) {
		this.includeCorrelatedMeasure = includeCorrelatedMeasure;
	}

	public float getSemanticRelavenceThreshold() {
		return semanticRelavenceThreshold;
	}

	public void setSemanticRelavenceThreshold(float threshold) {
		this.semanticRelavenceThreshold = threshold;
	}

	public boolean isAllowCategoryTarget() {
		return allowCategoryTarget;
	}
	
	public void setAllowCategoryTarget(boolean allowCategoryTarget) {
		this.allowCategoryTarget = allowCategoryTarget;
	}
	
	public float getCorrelationLowerLimit() {
		return correlationLowerLimit;
	}

	public void setCorrelationLowerLimit(float correlationLowerLimit) {
		this.correlationLowerLimit = correlationLowerLimit;
	}

	public float getCorrelationUpperLimit() {
		return correlationUpperLimit;
	}
	
	public void setCorrelationUpperLimit(float correlationUpperLimit) {
		this.correlationUpperLimit = correlationUpperLimit;
	}
	
	public boolean hasNoCorrelationLimit() {
		return noCorrelationLimit;
	}

	public void setNoCorrelationLimit(boolean noCorrelationLimit) {
		this.noCorrelationLimit = noCorrelationLimit;
	}

	void cacheBVs(String tableID, Map<Pair<String,String>, BivariateStatistics> bvMap) {
		// Package-private, so only same-package code such as the AnalysisStep defaults writes the
		// cache; an existing entry for the table is replaced.
		this.bivariatesMap.put(tableID, bvMap);
	}
	
	Map<Pair<String,String>, BivariateStatistics> getBivariateMap(String dsID) {
		return this.bivariatesMap.get(dsID);
	}
	
	/**
	 * Pairs a column with the id of the dataset it came from, since allFieldsMap is keyed by
	 * expression id alone.
	 */
	protected static class Column {
		private String datasetID;
		private ColumnInfo columnInfo;
		
		public Column(String dID, ColumnInfo col) {
			this.datasetID = dID;
			this.columnInfo = col;
		}
		
		public String getDatasetID() {
			return datasetID;
		}
		
		public ColumnInfo getColumnInfo() {
			return columnInfo;
		}
	}
}
