/*
 * Validates an influencer request before the analysis runs. It first applies the inherited scope
 * checks, then rejects a blank target field or table ID, or a target field that is not a column of
 * its dataset, with INVALID_TARGET_FIELD. After that it tries to resolve the datasets joinable
 * with the target table through the request's moduleId attribute. Last, it limits the scoped field
 * filter to in-scope tables that are joinable with the target. A failed join lookup is only
 * logged, so the filter step still runs.
 */
package com.ibm.smarts.fields.recommender.core.influencers;

import com.ibm.smarts.common.util.SmartsModuleUtil;
import com.ibm.smarts.fields.recommender.api.RecommendationStatus;
import com.ibm.smarts.fields.recommender.core.BaseFieldsAnalysisContext;
import com.ibm.smarts.fields.recommender.core.FieldsInputScopeValidation;
import com.ibm.smarts.fields.recommender.core.exceptions.IFRInvalidInputException;
import com.ibm.smarts.schema.BaseObject;
import com.ibm.smarts.schema.DatasetInfo;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfluencersInputScopeValidation
        extends FieldsInputScopeValidation<InfluencersAnalysisContext> {

    private static final Logger LOGGER = LoggerFactory.getLogger(InfluencersInputScopeValidation.class);

    @Override
    public void execute(@Nonnull InfluencersAnalysisContext rfac) {
        super.execute(rfac);

        // The blank checks short-circuit, so isTargetFieldValid only runs when both IDs are
        // non-blank.
        if (StringUtils.isBlank(rfac.getTargetFieldID())
                || StringUtils.isBlank(rfac.getTargetFieldTableID()) || !isTargetFieldValid(rfac)) {
            throw new IFRInvalidInputException(RecommendationStatus.INVALID_TARGET_FIELD);
        }

        resolveScope(rfac);
    }

    private void resolveScope(InfluencersAnalysisContext rfac) {
        try {
            // Join resolution is skipped once the context reports it as resolved, so running this
            // step again does not repeat the lookup.
            if (!rfac.isResolvedJoin()) {
                Object aModuleID = rfac.getRequestContext().getAttribute("moduleId");
                if (aModuleID != null) {
                    // A moduleId attribute that is not a String fails the cast, and that failure
                    // falls into the catch below like any other lookup error.
                    List<String> joinableDatasets = SmartsModuleUtil.getRelatedFieldsFromJoinGraph(rfac.getRequestContext(), rfac.getTargetFieldTableID(), (String)aModuleID);
                    rfac.resolveJoin(rfac.getSmartsModule(), joinableDatasets);
                } else {
                    LOGGER.warn("Module is missing, so joinable datasets won't be resolved.");
                }
            }
        } catch (Exception ex) {
            LOGGER.error("unable to get joinable datasets information. use current table only.");
        }

        // This call sits outside the try, so the filter is built from whatever joinable datasets
        // the context holds even when resolution failed.
        addFieldsFilter(rfac);
    }

    protected void addFieldsFilter(BaseFieldsAnalysisContext rfac) {
        if (rfac.hasScopedFields()) {
            // The non-joinable table IDs are gathered only for the warning and do not change the
            // filter.
            List<String> notjoinable = rfac.getAnalysisScope().getInScopeTables().stream()
                    .filter(ist -> rfac.getJoinableDatasets().contains(ist.getTableID()) == false)
                    .flatMap(ist -> Stream.of(ist.getTableID()))
                    .collect(Collectors.toList());

            LOGGER.warn("These tables in Analysis Scope are not joinable with the target table: [{}]", notjoinable);

            // Only in-scope tables whose ID appears among the joinable datasets add their field
            // UIDs. If nothing is joinable, the filter gains nothing here.
            rfac.getAnalysisScope().getInScopeTables().stream()
                    .filter(ist -> rfac.getJoinableDatasets().contains(ist.getTableID()))
                    .forEach(ist -> rfac.getScopedFieldIDFilter().addAll(getFieldsFilterUID(ist)));

            LOGGER.info("Fields Filter: [{}]", rfac.getScopedFieldIDFilter());
        }
    }

    private boolean isTargetFieldValid(InfluencersAnalysisContext rfac) {
        // A missing target dataset throws INVALID_TARGET_FIELD directly instead of returning
        // false. Otherwise the field is valid when any flattened column ID equals the target field
        // ID.
        Optional<DatasetInfo> ds = rfac.getSmartsModule().getDatasets().stream().filter(table -> table.getId().equals(rfac.getTargetFieldTableID())).findFirst();
        return com.ibm.smarts.schema.util.SmartsModuleUtil.getFlattenedColumns(ds.orElseThrow(() -> new IFRInvalidInputException(RecommendationStatus.INVALID_TARGET_FIELD))).stream()
                .map(BaseObject::getId)
                .anyMatch(fieldID -> fieldID.equals(rfac.getTargetFieldID()));
    }
}
