/*
 * Mutable holder that pairs a schema ColumnInfo with the id of the dataset it came from and a
 * float score, plus a list of other scored columns linked to it. The constructor and setters store
 * values without any checks.
 */
package com.ibm.smarts.question.generator.internal.containers;

import com.ibm.smarts.schema.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

public class ScoredColumnInfo {

  private ColumnInfo columnInfo;
  private String datasetId;
  private float score;
  private List<ScoredColumnInfo> relatedColumns;

  public ScoredColumnInfo(ColumnInfo columnInfo, String datasetId, float score) {
    this.columnInfo = columnInfo;
    this.datasetId = datasetId;
    this.score = score;
  }

  public ColumnInfo getColumnInfo() {
    return columnInfo;
  }

  public void setColumnInfo(ColumnInfo columnInfo) {
    this.columnInfo = columnInfo;
  }

  public String getDatasetId() {
    return datasetId;
  }

  public void setDatasetId(String datasetId) {
    this.datasetId = datasetId;
  }

  public float getScore() {
    return score;
  }

  public void setScore(float score) {
    this.score = score;
  }

  /**
   * Creates an empty ArrayList when the field is null, including after setRelatedColumns(null), so
   * callers can add to the result directly; a list given to the setter is returned as is.
   */
  public List<ScoredColumnInfo> getRelatedColumns() {
    if (relatedColumns == null)
      relatedColumns = new ArrayList<ScoredColumnInfo>();
    return relatedColumns;
  }

  public void setRelatedColumns(List<ScoredColumnInfo> relatedColumns) {
    this.relatedColumns = relatedColumns;
  }

}
