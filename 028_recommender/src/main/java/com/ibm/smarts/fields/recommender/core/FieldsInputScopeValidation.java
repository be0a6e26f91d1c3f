/*
 * Checks the inputs of a fields analysis before any analysis runs. The request context and module
 * must be present, and an analysis scope, if given, must name tables and fields that exist in the
 * module's datasets. The first failed check throws IFRInvalidInputException carrying the matching
 * RecommendationStatus.
 */
package com.ibm.smarts.fields.recommender.core;

import com.ibm.smarts.fields.recommender.api.RecommendationStatus;
import com.ibm.smarts.fields.recommender.core.exceptions.IFRInvalidInputException;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.InScopeTable;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

public class FieldsInputScopeValidation<T extends BaseFieldsAnalysisContext> implements AnalysisStep<T> {

  @Override
  public void execute(@Nonnull T fieldsAnalysisContext) {
    // Order matters: when both the context and the module are missing, the context status is the
    // one reported.
    Optional.ofNullable(fieldsAnalysisContext.getRequestContext())
        .orElseThrow(() -> new IFRInvalidInputException(RecommendationStatus.INVALID_REQUESTCONTEXT));
    Optional.ofNullable(fieldsAnalysisContext.getSmartsModule())
        .orElseThrow(() -> new IFRInvalidInputException(RecommendationStatus.INVALID_MISSING_SMARTSMODULE));
    // A null scope is allowed and skips scope validation entirely.
    Optional.ofNullable(fieldsAnalysisContext.getAnalysisScope())
        .ifPresent(as -> validateAnalysisScope(as, fieldsAnalysisContext.getSmartsModule()));
  }

  protected List<String> getFieldsFilterUID(InScopeTable ist) {
    return ist.getInScopeFieldIDs().stream()
        .map(fid -> toFieldUID(fid, ist.getTableID()))
        .collect(Collectors.toList());
  }

  protected boolean validateAnalysisScope(AnalysisScope as, SmartsModule smartsModule) {
    // Rejects only an empty scope or one where every table is unknown. Tables A (known) and Z
    // (unknown) pass here, and Z then passes the field check too, because hasInvalidField finds no
    // dataset for it.
    if (as.getInScopeTables().isEmpty() ||
        as.getInScopeTables().stream().allMatch((ist) -> isInvalidInScopeTable(ist, smartsModule)))
      throw new IFRInvalidInputException(RecommendationStatus.INVALID_ANALYSIS_SCOPE_TABLE);
    else if (as.getInScopeTables().stream().anyMatch((ist) -> hasInvalidField(ist, smartsModule)))
      throw new IFRInvalidInputException(RecommendationStatus.INVALID_ANALYSIS_SCOPE_FIELD);
    else
      return true;
  }

  protected boolean hasInvalidField(InScopeTable ist, SmartsModule smartsModule) {
    // A null or empty field list places no limit on the table's fields, so it is never invalid.
    if (ist.getInScopeFieldIDs() == null || ist.getInScopeFieldIDs().isEmpty())
      return false;
    Optional<DatasetInfo> dsInfo = smartsModule.getDatasets().stream()
        .filter(table -> table.getId().equals(ist.getTableID())).findFirst();
    if (dsInfo.isPresent()) {
      DatasetInfo ds = dsInfo.get();
      // A field is invalid when none of the dataset's flattened columns has its ID.
      if (ist.getInScopeFieldIDs().stream().anyMatch((fID) -> SmartsModuleUtil.getFlattenedColumns(ds).stream()
          .noneMatch((col) -> col.getId().equals(fID))))
        return true;
    }
    return false;
  }

  protected boolean isInvalidInScopeTable(InScopeTable table, SmartsModule smartsModule) {
    return smartsModule.getDatasets().stream().noneMatch((ds) -> ds.getId().equals(table.getTableID()));
  }
}
