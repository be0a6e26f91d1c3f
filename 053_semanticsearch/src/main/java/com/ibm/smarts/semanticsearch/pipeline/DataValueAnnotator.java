/*
 * Searches the data-clue store for values matching an entity's raw text and records, per concept,
 * the best closeness score in the entity context's highest-concept-score map. Closeness is one
 * minus the edit distance between the entity text and the matched value, and hits tagged with the
 * Boolean concept are left out.
 */
package com.ibm.smarts.semanticsearch.pipeline;

import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.schema.DataClue;
import com.ibm.smarts.semanticsearch.impl.NLUEntityContext;
import com.ibm.smarts.semanticsearch.impl.SearchContext;
import com.ibm.smarts.semanticsearch.util.SemanticSearchHelper;
import com.ibm.smarts.store.api.provider.IDataClueStore;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * Anotator responsible for performing the search over values.
 */
public class DataValueAnnotator implements IAnnotator {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataValueAnnotator.class);
    private SearchContext searchContext;

    public DataValueAnnotator(SearchContext searchContext) {
        this.searchContext = searchContext;
    }

    @Override
    public void accept(NLUEntityContext entityContext) {
        IDataClueStore dataClueStore = searchContext.getStoreProvider().getDataClueStore(searchContext.getReqCtx());
        IStoreQuery query = SemanticSearchHelper.buildValueQuery(dataClueStore, entityContext.getNluEntity().getText());
        List<IRecordResult<DataClue>> hits = dataClueStore.executeSearch(query);
        // The dump of every hit, with its score, ID and JSON record, is only built when debug
        // logging is on.
        if (LOGGER.isDebugEnabled()) {
            StringBuilder sbd = new StringBuilder()
                .append(String.format("search in dataClue with query: [%s]", entityContext.getNluEntity().getText()));
            for (IRecordResult<DataClue> h: hits)
            {
                sbd.append(String.format("\n[Score: %s | ID: %s]\n", h.getScore(), h.getRecord().getId()));
                sbd.append(CommonJAXBHelper.marshalToJSON(h.getRecord().getRecord(), true));
            }
            LOGGER.debug("\n"+sbd.toString());    
        }
        if (hits.isEmpty()) {
            return;
        }
        // Removes hits whose concept ID equals the fixed Boolean concept identifier; if every hit
        // is removed, the loop below does nothing.
        hits=hits.stream().filter(h -> !h.getRecord().getRecord().getConceptID().equals("http://www.ibm.com/ontologies/waca/application#Boolean")).collect(Collectors.toList());
        String entityText = entityContext.getNluEntity().getText();
        // Edit distances are computed in hit order, so index i lines up with hits.get(i) in the
        // loop.
        List<Float> editDistances = hits.stream()
            .map(h -> SemanticSearchHelper.findEditDistance(entityText, h.getRecord().getRecord().getValue()))
            .collect(Collectors.toList());
        for (int i = 0; i<hits.size(); i++) {
            // Strips the fixed common-domain namespace prefix so that map keys are short concept
            // names.
            String concept = hits.get(i).getRecord().getRecord().getConceptID().replace("http://www.ibm.com/ontologies/waca/domain/common#", "");
            float normalizedScore = 1f - editDistances.get(i);
            // Keeps the maximum per concept: an edit distance of 0.25 gives 0.75, and an existing
            // 0.8 for the same concept stays 0.8.
            entityContext.getHighestConceptScoreMap().compute(concept, (key, val) -> 
                val==null ? normalizedScore : Math.max(val, normalizedScore)
            );
        }
    }
}
