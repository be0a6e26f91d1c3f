/*
 * Builds a FULL recommendation that lists every flattened column of every dataset in a module,
 * each with confidence 1.0. recommend creates the empty recommendation, then calls collecFields
 * once per dataset to append one record per column to a shared list, and finally adds that list to
 * the recommendation's fields.
 */
package com.ibm.smarts.fields.recommender.core.autosuggest;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.FieldsRecommendationType;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.Builder;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of the simple approach to discover ALL columns as recommendation
 */

public class FieldsDiscoverer {

	/**
	 * For all tables, recommend all columns
	 * 
	 * @param smartsModule the target smartsModule
	 * @return a recommendation that contains ALL columns
	 */
	public FieldsRecommendation recommend(RequestContext reqCtx, SmartsModule smartsModule) {
		// The type is set to FULL here because the result covers every column and involves no
		// scoring.
		FieldsRecommendation recommendation = Builder.create(FieldsRecommendation.class)
				.with(fr -> fr.setType(FieldsRecommendationType.FULL)).build();

		// Records keep dataset order, and column order within each dataset; a module with no
		// datasets gives an empty recommendation.
		List<FieldRecommendationRecord> records = new LinkedList<>();
		smartsModule.getDatasets()
				.forEach(ds -> collecFields(records, SmartsModuleUtil.getFlattenedColumns(ds), ds.getId()));
		recommendation.getRecommendedFields().addAll(records);
		return recommendation;
	}

	/**
	 * Appends to the caller's list rather than returning one, so the records from every dataset
	 * end up in a single list.
	 */
	private void collecFields(List<FieldRecommendationRecord> records, List<ColumnInfo> columns, String tableId) {
		columns.forEach(col -> records.add(
				Builder.create(FieldRecommendationRecord.class)
						.with(frr -> frr.setFieldID(col.getId()))
						.with(frr -> frr.setFieldName(col.getName()))
						.with(frr -> frr.setFieldIDForExpression(col.getIdForExpression()))
						.with(frr -> frr.setTableID(tableId))
						.with(frr -> frr.setConfidence(1.0f))
						.build()));
	}
}
