/*
 * Picks the key drivers for the prescribe pipeline. It asks the related-fields calculation for
 * fields related to the scope's target column and keeps only those that are measures in their own
 * dataset. It then appends at most the first five of them, in returned order, to the context's key
 * drivers, which later steps read.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.prescribe;

import com.ibm.smarts.content.recommender.internal.ContentInfluencersUtil;
import com.ibm.smarts.content.recommender.internal.context.PrescribeContext;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.FieldRecommendationRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Influencers selection step:
 * keeps the measures among the fields related to the target column as key drivers.
*/
public class InfluencersSelection implements IPrescribeStep{
	
	/** Maximum number of influencers kept as key drivers */
	private static final int DEFAULT_MIN_INFLUENCERS = 5;
	
	@Override
	public void accept(PrescribeContext context) {
		
		List<String> prunedInfluencers = new ArrayList<>();
		List<FieldRecommendationRecord> allInfluencers = 
				calculateInfluencers(context, context.getPrescribeScope().getTargetColumnId());
		
		for(FieldRecommendationRecord influencer : allInfluencers) {
			// Each influencer is tested by its expression id. That same id is what gets stored as
			// a driver.
			if(isMeasure(context.getIndexedSM(), influencer.getFieldIDForExpression())) {
				prunedInfluencers.add(influencer.getFieldIDForExpression());
			}
		}
		
		// Caps the drivers at DEFAULT_MIN_INFLUENCERS. With 8 measures, subList(0, 5) keeps the
		// first five; with 3 it keeps all three; with none, nothing is appended.
		context.getKeyDrivers().addAll(prunedInfluencers.subList(0, Math.min(DEFAULT_MIN_INFLUENCERS, prunedInfluencers.size())));
	}
		
	private List<FieldRecommendationRecord> calculateInfluencers(PrescribeContext context, String focalFieldId){
		return ContentInfluencersUtil.calculateRelatedFields(
				context.getInterestingFieldsRecommender(), context.getRequestContext(), 
				context.getIndexedSM().getSmartsModule(), focalFieldId);
	}
	
	/**
	 * Finds the dataset that owns the column, then scans that dataset's measures for a matching
	 * expression id. A dimension yields false.
	 */
	private static boolean isMeasure(QuickAccessSmartsModule indexedSM, String columnIdForExpr) {
		DatasetInfo ds = indexedSM.getDatasetInfo(columnIdForExpr);
		List<ColumnInfo> measures = indexedSM.getAllMeasures(ds.getId());
		return measures.stream().anyMatch(c -> c.getIdForExpression().equals(columnIdForExpr));
	}



}
