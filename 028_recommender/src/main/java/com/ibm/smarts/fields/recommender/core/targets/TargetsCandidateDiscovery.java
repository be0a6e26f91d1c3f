/*
 * Fills the context's candidate map with columns from the module's datasets that pass the scope
 * filters and have eligible semantic info. A dataset is included if its ID is not in
 * NON_DATASET_IDS and is in the table filter. A column is included if its field UID, built from
 * column and dataset IDs, is in the field filter.
 */
package com.ibm.smarts.fields.recommender.core.targets;

import com.ibm.smarts.fields.recommender.core.AnalysisStep;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects target candidates from the columns of datasets based on the scope
 * filters and their semantic metadata
 */
public class TargetsCandidateDiscovery implements AnalysisStep<TargetsAnalysisContext> {
    private static final Logger LOGGER = LoggerFactory.getLogger(TargetsCandidateDiscovery.class);
    private static final List<String> NON_DATASET_IDS = Arrays.asList("_global_namedSets");

    @Override
    public void execute(@Nonnull TargetsAnalysisContext tac) {
        tac.getSmartsModule().getDatasets().stream()
                // an empty filter means no restriction
                .filter(ds -> (!NON_DATASET_IDS.contains(ds.getId())) && (tac.getScopedTableIDFilter().isEmpty()
                        || (tac.getScopedTableIDFilter().contains(ds.getId()))))
                .forEach(ds -> SmartsModuleUtil.getFlattenedColumns(ds).stream()
                        .filter(col -> tac.getScopedFieldIDFilter().isEmpty() || tac.getScopedFieldIDFilter().contains(toFieldUID(col.getId(), ds.getId())))
                        .filter(col -> Objects.nonNull(col.getSemanticInfo())).filter(this::isSemanticEligible) 
                        .forEach(col -> tac.addTargetCandidate(col, toFieldUID(col.getId(), ds.getId()), ds.getId())))
                ;

        LOGGER.info("Potential targets candidates: [{}]", tac.getTargetCandidates());
    }
}
