/*
 * Defines what the question generator needs from its backing services: the request context, data
 * sources, Smarts modules, semantic search, module metadata and three kinds of column scoring. The
 * default methods turn recommender and insights responses into ScoredColumnInfo lists by looking
 * each field up in the given SmartsModule through SmartsUtil. Each mapping has a plain variant
 * that takes the service response wrapper and a Jar variant that takes the already unwrapped
 * recommendation, so an implementation can feed either source through the same conversion. The
 * output keeps the input order and is empty when the input has no entries.
 */
package com.ibm.smarts.question.generator.provider;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.ca.core.impl.insights.ColRecommendation;
import com.ibm.smarts.ca.core.impl.insights.RelatedColResponse;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.common.content.ContentObject;
import com.ibm.smarts.question.generator.internal.containers.ScoredColumnInfo;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.FieldsRecommendationResponse;
import com.ibm.smarts.schema.MatchedEntity;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsUtil;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.ArrayList;
import java.util.List;

public interface IQuestionGeneratorProvider {

  // getting request context
  public RequestContext getRequestContext();

  // Get all Data Sources
  public List<ContentObject> getDataSources();

  // Access Smarts modules
  public SmartsModule getSmartsModuleByModuleId(String smartsModuleId);

  public SmartsModule getSmartsModule(String smartsModuleId, List<String> tags);

  // related columns
  public List<ScoredColumnInfo> getRelatedColumns(SmartsModule smartsModule, String columnId);

  // influencers
  public List<ScoredColumnInfo> getInfluencers(SmartsModule smartsModule, String columnId);

  // interestingFields
  public List<ScoredColumnInfo> getInterestingFields(SmartsModule smartsModule);

  // semantic search
  public List<MatchedEntity> findSemanticEntitiesFromSources(String filter);

  public List<MatchedEntity> findSemanticEntitiesFromSources(String filter, String moduleId);

  public Module getModuleMetadata(String moduleGuid);

  // modules
  public Module getModule(String moduleId);

  /**
   * Unwraps the response's recommendation and resolves each field by its table ID and field ID.
   * The column is paired with its table ID and with the field's confidence as its score, so a
   * field with confidence 0.7 in table T yields (column, T, 0.7).
   */
  public default List<ScoredColumnInfo> getScoredColumnInfoByInterestingFields(
      SmartsModule smartsModule, FieldsRecommendationResponse recommendedFields) {
    List<ScoredColumnInfo> scoredColumnInfoList = new ArrayList<>();

    List<FieldRecommendationRecord> fields = recommendedFields.getRecommendation().getRecommendedFields();
    for (FieldRecommendationRecord field : fields) {
      ColumnInfo columnInfo = SmartsUtil.getColumnInfo(smartsModule, field.getTableID(), field.getFieldID());
      float score = field.getConfidence();
      scoredColumnInfoList.add(new ScoredColumnInfo(columnInfo, field.getTableID(), score));
    }

    return scoredColumnInfoList;
  }

  /**
   * Does the same mapping as getScoredColumnInfoByInterestingFields, but for a
   * FieldsRecommendation passed in directly rather than wrapped inside a response.
   */
  public default List<ScoredColumnInfo> getScoredColumnInfoByInterestingFieldsJar(
      SmartsModule smartsModule, FieldsRecommendation recommendedFields) {
    List<ScoredColumnInfo> scoredColumnInfoList = new ArrayList<>();

    List<FieldRecommendationRecord> fields = recommendedFields.getRecommendedFields();
    for (FieldRecommendationRecord field : fields) {
      ColumnInfo columnInfo = SmartsUtil.getColumnInfo(smartsModule, field.getTableID(), field.getFieldID());
      float score = field.getConfidence();
      scoredColumnInfoList.add(new ScoredColumnInfo(columnInfo, field.getTableID(), score));
    }

    return scoredColumnInfoList;
  }

  /**
   * Unlike the interesting-fields mapping, this resolves each influencer by its expression ID
   * rather than by table and field ID. The table ID is still carried into the result, with the
   * confidence as the score.
   */
  public default List<ScoredColumnInfo> getScoredColumnInfoByInfluencers(
      SmartsModule smartsModule, FieldsRecommendationResponse influencers) {
    List<ScoredColumnInfo> scoredColumnInfoList = new ArrayList<>();

    List<FieldRecommendationRecord> fields = influencers.getRecommendation().getRecommendedFields();
    for (FieldRecommendationRecord field : fields) {
      String id = field.getFieldIDForExpression();
      ColumnInfo columnInfo = SmartsUtil.getColumnInfoByIdForExpression(smartsModule, id);
      float score = field.getConfidence();
      scoredColumnInfoList.add(new ScoredColumnInfo(columnInfo, field.getTableID(), score));
    }

    return scoredColumnInfoList;
  }

  /**
   * Unwrapped-input counterpart of getScoredColumnInfoByInfluencers, using the same lookup by
   * expression ID.
   */
  public default List<ScoredColumnInfo> getScoredColumnInfoByInfluencersJar(
      SmartsModule smartsModule, FieldsRecommendation influencers) {
    List<ScoredColumnInfo> scoredColumnInfoList = new ArrayList<>();

    List<FieldRecommendationRecord> fields = influencers.getRecommendedFields();
    for (FieldRecommendationRecord field : fields) {
      String id = field.getFieldIDForExpression();
      ColumnInfo columnInfo = SmartsUtil.getColumnInfoByIdForExpression(smartsModule, id);
      float score = field.getConfidence();
      scoredColumnInfoList.add(new ScoredColumnInfo(columnInfo, field.getTableID(), score));
    }

    return scoredColumnInfoList;
  }

  /**
   * Flattens the recommendations, their columns and each column's id list into one entry per id.
   * Every id of a recommendation shares that recommendation's score, and no table ID is set.
   * Example: with columnId A and one recommendation scored 0.8 with columns [A, B] and [C], the
   * result is B and C, both at 0.8. Nothing removes duplicates, so an id that appears in several
   * recommendations appears once per occurrence.
   */
  public default List<ScoredColumnInfo> getScoredColumnInfoByRelatedFields(
      SmartsModule smartsModule, RelatedColResponse relatedCol, String columnId) {
    List<ScoredColumnInfo> scoredColumnInfoList = new ArrayList<>();

    List<ColRecommendation> recs = relatedCol.getRecommendations();
    for (ColRecommendation rec : recs) {
      List<VisColumn> cols = rec.getColumns();
      for (VisColumn col : cols) {
        List<String> ids = col.getId();
        for (String id : ids) {
          // skip the column the related columns were requested for
          if (id.equals(columnId)) {
            continue;
          }

          // Related ids are resolved as expression IDs, the same lookup the influencer mappings
          // use.
          ColumnInfo columnInfo = SmartsUtil.getColumnInfoByIdForExpression(smartsModule, id);
          float score = rec.getScore().floatValue();
          scoredColumnInfoList.add(new ScoredColumnInfo(columnInfo, null, score));
        }
      }
    }

    return scoredColumnInfoList;
  }

  /**
   * Does the same flattening as getScoredColumnInfoByRelatedFields, but takes the
   * VisRecommendation list directly. In both methods a null columnId matches no id, so nothing is
   * skipped.
   */
  public default List<ScoredColumnInfo> getScoredColumnInfoByRelatedFieldsJar(
      SmartsModule smartsModule, List<VisRecommendation> recs, String columnId) {
    List<ScoredColumnInfo> scoredColumnInfoList = new ArrayList<>();

    for (VisRecommendation rec : recs) {
      List<VisColumn> cols = rec.getColumns();
      for (VisColumn col : cols) {
        List<String> ids = col.getId();
        for (String id : ids) {
          if (id.equals(columnId)) {
            continue;
          }

          ColumnInfo columnInfo = SmartsUtil.getColumnInfoByIdForExpression(smartsModule, id);
          float score = rec.getScore().floatValue();
          scoredColumnInfoList.add(new ScoredColumnInfo(columnInfo, null, score));
        }
      }
    }

    return scoredColumnInfoList;
  }

}
