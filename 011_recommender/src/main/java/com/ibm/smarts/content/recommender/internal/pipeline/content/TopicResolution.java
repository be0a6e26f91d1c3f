/*
 * Expands one input analysis scope into candidate scopes, one per column that
 * CandidateTopicGenerator picks from the context's interesting fields, capped by the scope's
 * maximum topic count. Each candidate makes its column the primary topic. It takes its module,
 * source type, locale, intents, combination limits, filters, included and excluded columns,
 * analysis type, predictive flag and joinable column map from the input scope. A null context
 * throws, while a null scope yields an empty list.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.content;

import com.ibm.smarts.content.recommender.api.AnalysisScope;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.internal.CandidateTopicGenerator;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;
import com.ibm.smarts.schema.ColumnInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Step 0 in content generation when doing topic analysis. Take the input scope and transform it into 
 * one or more candidate topic scopes given as output.
 */
public class TopicResolution {
  public List<AnalysisScope> prepare(ContentsContext context ) {
    if ( context == null ) {
      throw new ContentException(SmartsStatus.MISSING_CONTEXT);
    }
    // With no scope there is nothing to expand, so the else branch returns an empty list rather
    // than throwing.
    if ( context.getScope() != null ) {
      List<AnalysisScope> preparedScopes = new ArrayList<>();
      CandidateTopicGenerator topicGenerator = new CandidateTopicGenerator(context.getIndexedSM());
      List<ColumnInfo> suggestedColumns = topicGenerator.getInterestingCandidates(context.getInterestingFields(),
                                                                                  context.getScope().getMaxTopics());
      for ( ColumnInfo sugg : suggestedColumns ) {
        // The column's expression ID, not its pretty name, becomes the topic ID, and each
        // candidate scope gets exactly one primary topic.
        TopicScope primary = new TopicScope(sugg.getIdForExpression(),1.0,true);
        
        AnalysisScope innerScope =
            new AnalysisScope(context.getScope().getSmartsModule(), 
                              context.getScope().getSourceType(), 
                              context.getScope().getLocale(), 
                              Collections.emptyList());
        // The remaining settings come from the outer scope, so every candidate runs under the
        // request's own filters and limits.
        innerScope.setPrimaryTopic(primary);
        innerScope.setIntents(context.getScope().getIntents());
        innerScope.setMaxCombinationSize(context.getScope().getMaxCombinationSize());
        innerScope.setMaxColumnCombinations(context.getScope().getMaxColumnCombinations());
        innerScope.setFilters(context.getScope().getFilters());
        innerScope.setExcludedColumns(context.getScope().getExcludedColumns());
        innerScope.setIncludedColumns(context.getScope().getIncludedColumns());
        innerScope.setAnalysisType(context.getScope().getAnalysisType());
        innerScope.setIncludePredictiveCombinations(context.getScope().isIncludePredictiveCombinations());
        innerScope.setJoinableColumnMap(context.getScope().getJoinableColumnMap());
        preparedScopes.add(innerScope);
      }
      return preparedScopes;
    } else {
      return Collections.emptyList();
    }    
  }
}
