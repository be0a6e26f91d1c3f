/*
 * Records which properties of a dataset, and of which of its columns, changed for a given task.
 * Column-level changes go into a map keyed by column id and dataset-level changes into a set, and
 * addPropertyChange updates the ScopedColumns summary on each call. The three-argument constructor
 * sets the column scope directly and leaves both deltas empty, while the four-argument one derives
 * it from a first recorded change.
 */
package com.ibm.smarts.common.pipeline;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class DeltaAnalysisScope {

  public enum ScopedTask {
    TOKENIZE, CLASSIFY, ALL
  }

  public enum ScopedColumns {
    ALL, NONE, SOME
  }

  // Indicate which properties were changed. If the value is ALL then all properties
  // were changed.
  public enum ModifiableProperty {
    ALL, NAME, DESCRIPTION, COMMENT, DATATYPE, AGGREGATION, USAGE, CONCEPTS
  }

  private String datasetId;
  private ScopedTask scopedTask;
  private ScopedColumns scopedColumns;
  /**
   * Each column id maps to the set of its changed properties, so recording the same property twice
   * for a column keeps one entry.
   */
  private Map<String, Set<ModifiableProperty>> columnPropertiesDelta = new HashMap<>();
  private Set<ModifiableProperty> datasetPropertiesDelta = new HashSet<>();

  public DeltaAnalysisScope(String datasetId, ScopedTask scopedTask, ScopedColumns scopedColumns) {
    this.datasetId = datasetId;
    this.scopedTask = scopedTask;
    this.scopedColumns = scopedColumns;
  }

  public DeltaAnalysisScope(String datasetId, ScopedTask scopedTask, Optional<String> columnIdForExpression, ModifiableProperty property) {
    this.datasetId = datasetId;
    this.scopedTask = scopedTask;
    addPropertyChange(scopedTask, columnIdForExpression, property);
  }

  /**
   * With a column id, the scope becomes SOME and the property is added to that column's set, which
   * is created on first use. Without one, the property goes to the dataset set. Example: column
   * "c1" NAME, then dataset DESCRIPTION gives SOME, {c1=[NAME]} and {DESCRIPTION}.
   */
  public void addPropertyChange(ScopedTask scopedTask, Optional<String> columnIdForExpression, ModifiableProperty property) {
    if (columnIdForExpression.isPresent()) {
      scopedColumns = ScopedColumns.SOME;

      if (columnPropertiesDelta.containsKey(columnIdForExpression.get())) {
        columnPropertiesDelta.get(columnIdForExpression.get()).add(property);
      } else {
        Set<ModifiableProperty> propertyBag = new HashSet<>();
        columnPropertiesDelta.put(columnIdForExpression.get(), propertyBag);
        propertyBag.add(property);
      }
    } else {
      // Once any column change exists the scope stays SOME, so a later dataset-level change cannot
      // hide earlier column changes; it is NONE only when no column was recorded yet.
      scopedColumns = columnPropertiesDelta.isEmpty() ? ScopedColumns.NONE : ScopedColumns.SOME;
      datasetPropertiesDelta.add(property);
    }
  }

  public String getDatasetId() {
    return datasetId;
  }

  public void setDatasetId(String datasetId) {
    this.datasetId = datasetId;
  }

  public ScopedTask getScopedTask() {
    return scopedTask;
  }

  public void setScopedTask(ScopedTask scopedTask) {
    this.scopedTask = scopedTask;
  }

  public ScopedColumns getScopedColumns() {
    return scopedColumns;
  }

  public void setScopedColumns(ScopedColumns scopedColumns) {
    this.scopedColumns = scopedColumns;
  }

  /**
   * Returns the live set, so callers that modify it change this scope.
   */
  public Set<ModifiableProperty> getDatasetPropertiesDelta() {
    return datasetPropertiesDelta;
  }

  /**
   * Returns the live map; changes made through it bypass addPropertyChange and leave scopedColumns
   * as it was.
   */
  public Map<String, Set<ModifiableProperty>> getColumnPropertiesDelta() {
    return columnPropertiesDelta;
  }
}
