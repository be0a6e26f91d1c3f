package com.ibm.smarts.relatedvisualizations.util;

import com.ibm.smarts.content.recommender.api.AnalysisScope;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.ContentRecommenderFactory;
import com.ibm.smarts.content.recommender.api.IContentRecommender;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.internal.CandidateTopicGenerator;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.ir.visualizer.IRVisualizerUtil;
import com.ibm.smarts.ir.visualizer.IRVisualizerUtilParams;
import com.ibm.smarts.relatedvisualizations.exception.RelatedVisualizationException;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.useractions.actions.VisualizationPayload;
import com.ibm.smarts.visualization.recommender.api.IVisualizationRecommender;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelatedVisualizationContentRecommender implements IRelatedContentAdvisor
{
	private final IContentRecommender contentRecommender;
	private final IVisualizationRecommender visRecommender;
	
	/**
	 * A column shared by this many most recent accepted charts may not appear in the next chart.
	 */
	private static final int LIMIT_CONSEC_COL_APPEARANCES = 3;

	private static final Logger LOGGER = LoggerFactory.getLogger( RelatedVisualizationContentRecommender.class );
	
	public RelatedVisualizationContentRecommender( InterestingFieldsRecommender fieldRecommender, IVisualizationRecommender visRecommender )
	{
		this.contentRecommender = ContentRecommenderFactory.getContentRecommender( fieldRecommender );
		this.visRecommender = visRecommender;
	}

	@Override
	public List<VisRecommendation> suggestRelated( RequestContext rc, VisualizationPayload vis, SmartsModule sm, RelatedVisualizationParameters inputParameters ) throws RelatedVisualizationException
	{
		QuickAccessSmartsModule quickAccessSmartsModule = new QuickAccessSmartsModule( sm );
		List<TopicScope> scopes = createScopes(vis);
		
		// When the displayed visualization has no columns, one unscoped content recommendation is
		// made instead of one per column.
		if(scopes.isEmpty())
		{
			return tryIFeelLucky( rc, quickAccessSmartsModule, inputParameters );
		}
		return tryAllPrimaryTopics( rc, scopes , quickAccessSmartsModule, inputParameters);
	}

	/** System generates all the possible scopes with one combination of primary and rest secondary,
	 * then rotates the resulting recommendations into one list.
	 * @param rc
	 * @param topicScopeList
	 * @param sm
	 * @param inputParameters
	 * @return
	 */
	private List<VisRecommendation> tryAllPrimaryTopics(RequestContext rc, List<TopicScope> topicScopeList,  QuickAccessSmartsModule sm, RelatedVisualizationParameters inputParameters)
	{
		
		List<List<VisRecommendation>> allRelatedContent = new ArrayList<List<VisRecommendation>>();
		// Each column takes a turn as primary topic, and the remaining columns become its
		// secondaries in id order.
		for ( int  iTopicNum = 0; iTopicNum  <= topicScopeList.size() -1   ; iTopicNum++ ) { 
			List<TopicScope> secondaryList = new ArrayList<TopicScope> (topicScopeList);
			TopicScope primaryTopic = secondaryList.remove(iTopicNum);
			//Skip primary topics that are not permissible.
			if ( isPermissible(primaryTopic, sm )) {

				AnalysisScope contentRecScope = new AnalysisScope(sm.getSmartsModule(), sm.getSmartsModule().getType(), rc.productLocale, primaryTopic, secondaryList  );
				contentRecScope.setMaxColumnCombinations(inputParameters.numResults);
				contentRecScope.setJoinableColumnMap(inputParameters.getJoinableColumnIds());
				contentRecScope.setFilters(inputParameters.filters);

				allRelatedContent.add( getVisRecommendationsFromContentRecommender( rc, contentRecScope, inputParameters.includedCharts ));
			}
		}
		// With a single column every chart contains it, so that column is passed on to be left out
		// of uniqueness and repetition checks.
		Optional<TopicScope>  loneTopic = topicScopeList.size() == 1 ? Optional.of(topicScopeList.get(0)) : Optional.empty();
		return rotateContent ( allRelatedContent, inputParameters.numResults, loneTopic );
	}
	
	
	
	private List<VisRecommendation>  tryIFeelLucky(RequestContext rc, QuickAccessSmartsModule sm, RelatedVisualizationParameters inputParameters) {


		AnalysisScope contentRecScope = new AnalysisScope(sm.getSmartsModule(), sm.getSmartsModule().getType(), rc.productLocale, null, Collections.<TopicScope> emptyList());
		contentRecScope.setMaxColumnCombinations( inputParameters.numResults );
		return getVisRecommendationsFromContentRecommender ( rc,contentRecScope,  inputParameters.includedCharts);
	}

	/** Take each list of visRecommendations. Each of those list of recommendations are about charts centered around one of the column id. 
	 * Now we go through each one of the lists and take out the first one of each in turn.
	 * @param allRelatedContent
	 * @param requestedSize : The number of recommendations that we expect to generate. This method
	 *  					  extracts out recommendations from the lists in a round robin fashion, and adds the selected 
	 *  					 recommendation to the output list. It stops processing when we have enough charts.
	 * @return list of all the selected recommendations
	 */
	public List<VisRecommendation>  rotateContent( List<List<VisRecommendation>> allRelatedContent, int requestedSize, Optional<TopicScope> allowedConsecTopic) {


		List<VisRecommendation> visRecs = new ArrayList<VisRecommendation>();
		
		List<Set<String>> consecColumnSets = new ArrayList<Set<String>>();
		
		// Each round takes the head of every list in turn, so with lists [a1,a2] and [b1] the
		// order examined is a1, b1, a2. The input lists are emptied in the process.
		boolean done = allRelatedContent.isEmpty() ? true : false;
		List<VisRecommendation> rejectedCharts = new ArrayList<VisRecommendation>();
		while ( ! done ) {

			done = true;
			for ( int relatedContentListNum  = 0; relatedContentListNum < allRelatedContent.size() && visRecs.size() < requestedSize; relatedContentListNum++) {
				List<VisRecommendation> thesePrimaryCharts = allRelatedContent.get(relatedContentListNum);
				if ( ! thesePrimaryCharts.isEmpty() ) {
					VisRecommendation vis = thesePrimaryCharts.remove(0);
					processUniquenessAndConsecutiveRules(vis, consecColumnSets, visRecs, allowedConsecTopic, rejectedCharts, true);
					if (! thesePrimaryCharts.isEmpty()  ) {
						//Cant say that we are done if at all we have examined all the charts
						done = false;
					}
				}
			}
			// The inner loop stops at requestedSize, so the size cannot pass it and equality is
			// enough.
			if ( visRecs.size() == requestedSize ) 
				done = true;
		}
		/* We can choose to go with the consecutive limit and hope that things will turn out ok in the end
		 * or we can choose to put a cap on the no. of consecutive columns from consideration and hope that it will not reduce the quality
		 */
		if ( visRecs.size() < requestedSize && ! rejectedCharts.isEmpty() ) {
			//We need to fill the result set up to a certain capacity. We take the rejected ones in order.
			done = false;
			// The fill stage compares raw column sets, while accepted sets may have had the lone
			// topic removed, so the comparison can miss a match.
			Set<Set<String>> uniqueCharts = new HashSet<Set<String>>(consecColumnSets);
			while (! done ) {
				// Rejected charts are taken in the order they were rejected until the request is
				// filled or none remain.
				VisRecommendation vis = rejectedCharts.remove(0);
				Set<String> columnIds = getColumnIds(vis);
				if (! uniqueCharts.contains(columnIds)) {
					visRecs.add(vis);
					uniqueCharts.add(columnIds);
				}
				if ( visRecs.size() == requestedSize || rejectedCharts.isEmpty())
					done = true;
			}
		} 
		
		
		return visRecs;
	}
	
	

	private void processUniquenessAndConsecutiveRules(VisRecommendation vis,List<Set<String>> consecColumnSets,List<VisRecommendation> visRecs,
													  Optional<TopicScope> allowedConsecTopic, 
													  List<VisRecommendation> rejectedCharts,  boolean applyConsecCheck ) {
		Set<String> columnIds = getColumnIds(vis);
		// Removing the always-present column keeps it from making every chart look repetitive.
		if ( allowedConsecTopic.isPresent() )
			columnIds.remove(allowedConsecTopic.get().getId());
		// Charts with an already accepted column set are dropped outright and are not kept as
		// rejects.
		Set<Set<String>> uniqueCharts = new HashSet<Set<String>>(consecColumnSets);
		if ( ! uniqueCharts.contains(columnIds) ) {
			if ( (applyConsecCheck && passesConsecCheck(consecColumnSets, columnIds)) ) {
				consecColumnSets.add(columnIds);
				visRecs.add(vis);
			} else {
				rejectedCharts.add(vis);
			}
		}
				
	}

	public boolean passesConsecCheck( List<Set<String>> consecColumnSets, Set<String> columnIds ) {
		
		// With fewer accepted charts than the limit, no column can yet have run the limit, so any
		// chart passes.
		if ( consecColumnSets == null  || consecColumnSets.size() < LIMIT_CONSEC_COL_APPEARANCES)
			return true;
		
		Set<String> intersection = consecColumnSets.get(consecColumnSets.size() - 1 );
		//Intersect the most recent column sets; no common column means the check passes.
		for ( int lastSetId = consecColumnSets.size() - 2; lastSetId >= consecColumnSets.size() - LIMIT_CONSEC_COL_APPEARANCES; lastSetId -- ) {
			Set<String> lastSet = consecColumnSets.get(lastSetId);
			intersection = intersection.stream().filter(lastSet::contains).collect(Collectors.toSet());
			if ( intersection.isEmpty()) {
				return true;
			}
		}
		return intersection.stream().filter(columnIds::contains).collect(Collectors.toSet()).isEmpty();
	}

	private boolean isPermissible(TopicScope primaryTopic, QuickAccessSmartsModule sm ) {

		return CandidateTopicGenerator.isPermissibleTopic(  sm.getColumnInfo(primaryTopic.getId()));
	}

	private Set<String> getColumnIds(VisRecommendation vis) {
		
		Set<String> allColumns = new HashSet<String>();
		for (VisColumn visColumn :  vis.getColumns()) {
			allColumns.addAll(visColumn.getId());
		}
		return allColumns;
	}

	private List<VisRecommendation> getVisRecommendationsFromContentRecommender(RequestContext rc, AnalysisScope contentRecScope, List<String> includedCharts ) {


		List<IRContent> irs = new ArrayList<IRContent>();
		try
		{


			irs = contentRecommender.recommendIRs( contentRecScope, rc );
		}
		catch( ContentException e )
		{
			// A content failure is logged and gives an empty list, so that primary topic
			// contributes nothing rather than failing the request.
			LOGGER.info( e.getSmartsStatus().getDetails() );
			return Collections.<VisRecommendation> emptyList();
		}


		if ( ! irs.isEmpty()) {
			
			//Convert the irs to recommendations and return them.
			
			IRContent ir = irs.get(0); //Only the first one is used
			IRVisualizerUtilParams irVisParams = 
					new IRVisualizerUtilParams(visRecommender, 
							contentRecScope.getSmartsModule(), 
							ir,
							rc.productLocale);

			irVisParams.setIncludedChartTypes( includedCharts );
			Map<IRCombination, IRecommendedVisualization> combinationToChartMap =
					IRVisualizerUtil.generate( irVisParams );
			// Combinations with no generated chart are dropped, so the result can be shorter than
			// the combination list.
			return	ir.getCombinations().stream()
					.map( comb -> combinationToChartMap.get( comb ) )
					.filter( Objects::nonNull )
					.map( r -> new VisRecommendation( r ))
					.collect( Collectors.toList() );
		} else { //Nothing was given by the content reco
			return Collections.<VisRecommendation> emptyList();
		}
		
		
	}

	private List<TopicScope> createScopes(VisualizationPayload vis ){

		List<TopicScope> secondaryTopics = new ArrayList<TopicScope>();

		for(VisColumn visColumn : vis.getColumns())
		{
			for(String id : visColumn.getId())
			{
				TopicScope topic = new TopicScope(id, 1.0);
				// Take every column as a primary column.
				secondaryTopics.add(topic);
			}
		}
		// Keep it consistent and sort it right here.
		Collections.sort( secondaryTopics, Comparator.comparing( TopicScope::getId ) );
		return secondaryTopics;
	}


	@Override
	public boolean isSmartsModuleReady() {

		return true;
	}
	
	@Override
	public String getContinuationToken() {

		return null;
	}

}
