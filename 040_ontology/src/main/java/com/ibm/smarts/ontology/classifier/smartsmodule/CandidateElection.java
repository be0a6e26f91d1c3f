/*
 * Elects candidate concepts for each in-scope column of every dataset in a classification package.
 * A column whose lower-cased name appears in the first ontology's default concept mapping gets
 * that mapped concept directly. Any other column has the first phrase of its label searched for
 * clue hits across all ontologies, and each computed hit becomes a candidate with a normalized
 * score. Columns are processed either one after another, with per-search durations summed for
 * logging, or as one future per column that are all joined before execute returns.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope.ModifiableProperty;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.classifier.SemanticAnalysisHelper;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.Candidate;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.ColumnClassificationPkg;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.schema.ClueHit;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TextInfo;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntology;

public class CandidateElection extends AbstractSmartsModuleClassificationStep {

    /**
     * Ontologies searched for clue hits; the first entry also selects the default concept mapping,
     * so the list must not be empty.
     */
    private List<Ontology<OWLOntology>> mOntologies = null;

    CandidateElection(List<Ontology<OWLOntology>> ontologies, RequestContext requestContext) {
        super(requestContext);
        this.mOntologies = ontologies;
    }
    
    @Override
    public void execute(SmartsModuleClassificationPkg pkg) {
        
        // The package is flagged as modified unconditionally, even when no column receives a
        // candidate.
        pkg.setModified(true);
        
        // is there any default concept mapping?
        Map<String, Map<String, ConceptInfo>> mappings = KnowledgeDiscoveryHelper
            .getOntologyResourceManager(currentReqCtx)
            .getDomainOntologyManager()
            .getDomainDefaultConceptMappings();
        
        // May be null when the first ontology has no default mappings;
        // createCandidateFromDefaultMapping then adds nothing, and every column falls through to
        // clue search.
        Map<String, ConceptInfo> mapping = mappings.get(mOntologies.get(0).getOntologyID());
        
        if (!isExecParallel()) {
            // Filled with timings by SemanticAnalysisHelper.collectHits and summed only for the
            // log line below.
            List<Duration> collectDurations = new ArrayList<>();
            pkg.getDatasetClassificationPkgs().forEach( dp -> {
                mdcDSInfo(dp);
                List<ColumnClassificationPkg> inScopeColPkgs = dp.getInScopeColumnClassificationPkgs();
                
                if (inScopeColPkgs.isEmpty()) {
                    // Returning from the lambda skips only this dataset; the other datasets are
                    // still processed.
                    return;
                }
                
                for (int i = 0; i < inScopeColPkgs.size(); i++) {
                    // The index i is kept even for skipped columns, so the MDC column index
                    // matches the position in the in-scope list.
                    if (!shouldExecute(inScopeColPkgs.get(i), dp.getDelatAnalysisScope(),
                            ModifiableProperty.ALL, ModifiableProperty.NAME)) {
                        continue;
                    }
                    
                    ColumnClassificationPkg ccp = inScopeColPkgs.get(i);
                    // A default mapping takes precedence, and the clue search runs only when no
                    // mapping entry exists for the column name.
                    if (!createCandidateFromDefaultMapping(mapping, ccp)) {
                        collectCandidates(i, ccp, collectDurations);
                    }
                }
            });

            LOGGER.warn(String.format("==> Search clues sequentially in %s step took [%s]ms",
                    CandidateElection.class.getSimpleName(),
                    collectDurations.stream().mapToLong(Duration::toMillis).sum()));
        }
        else {
            executeAsync(pkg, mapping);
        }

        clearMDC();
    }
    
    /**
     * Returns true only when the lower-cased column name is a key in the mapping; for example, a
     * column named "CITY" matches the key "city" under the request locale.
     */
    private boolean createCandidateFromDefaultMapping(Map<String, ConceptInfo> mapping,
            ColumnClassificationPkg ccp) {
        boolean hasCreated = false;
        
        if (mapping != null) {
            ConceptInfo concept = mapping.get(
                ccp.getColumnInfo().getName().toLowerCase(currentReqCtx.locale));
            if (concept != null) {
                ccp.addCandidate(Optional.of(createCandidate(concept)));
                ccp.addConcept(concept);
                
                hasCreated = true;
            }
        }
        
        return hasCreated;
    }
    
    private Candidate createCandidate(ConceptInfo concept) {
        // Both relevance values take the mapping confidence unchanged, unlike hit-based
        // candidates, whose scores are normalized.
        Candidate c = new Candidate(IRI.create(concept.getConceptID()))
                .setLexicalRelevance(concept.getConfidence())
                .setRelevance(concept.getConfidence());
        LOGGER.info("Create a candidate based on default mapping: {}", c.toString());
        return c;
    }
    
    /**
     * Futures from all datasets are gathered first and then joined together, so the logged
     * duration covers both scheduling and waiting.
     */
    public void executeAsync(SmartsModuleClassificationPkg pkg, Map<String, ConceptInfo> mapping) {
        Instant before = Instant.now();
        
        List<CompletableFuture<Void>> fs = new ArrayList<>();
        pkg.getDatasetClassificationPkgs().forEach( dp -> {
            mdcDSInfo(dp);
            List<ColumnClassificationPkg> inScopeColPkgs = dp.getInScopeColumnClassificationPkgs();
            
            if (inScopeColPkgs.isEmpty()) {
                return;
            }
            
            for (int i = 0; i < inScopeColPkgs.size(); i++) {
                if (!shouldExecute(inScopeColPkgs.get(i), dp.getDelatAnalysisScope(), 
                        ModifiableProperty.ALL, ModifiableProperty.NAME)) {
                    continue;
                }
                
                ColumnClassificationPkg ccp = inScopeColPkgs.get(i);
                
                if (!createCandidateFromDefaultMapping(mapping, ccp)) {
                    fs.add(collectCandidatesAsync(i, ccp));
                }
            }
        });
        
        LOGGER.warn("Waiting for " + fs.size() + " futures to complete...");
        // Blocks until every future finishes; if any future completed exceptionally, join throws a
        // CompletionException.
        CompletableFuture.allOf(fs.toArray(new CompletableFuture[fs.size()])).join();

        LOGGER.warn(String.format("==> Search clues async in %s step took [%s]ms ",
                CandidateElection.class.getSimpleName(),
                Duration.between(before, Instant.now()).toMillis()));
    }
    
    private void collectCandidates(int index, ColumnClassificationPkg ccp,
            List<Duration> collectDurations) {
        
        mdcColInfo(index, ccp);
        
        TextInfo textInfo = ccp.getColumnLabel();
        // A missing label or an empty phrase list leaves the column without hit-based candidates;
        // only an error is logged.
        if (textInfo == null) {
            LOGGER.error("Missing TextInfo of [{}]", ccp.getColumnInfo().getName());
            return;
        }
        
        // A blank label language falls back to the language of the request locale.
        String lang = StringUtils.isBlank(textInfo.getLanguage())
                ? currentReqCtx.locale.getLanguage() : textInfo.getLanguage();
        
        // TODO: We currently assume that there is only one phrase per ColumnInfo object.
        
        List<PhraseInfo> phrases = textInfo.getPhrases();
        if (phrases.isEmpty()) {
            LOGGER.error("Missing PhraseInfo of [{}]", ccp.getColumnInfo().getName());
            return;
        }
        
        // Only the first phrase is searched; any further phrases are ignored.
        PhraseInfo columnLabel = phrases.get(0);
        Map<String, List<ClueHit>> groups = new HashMap<>();
        // Any failure during hit collection is logged, and the column keeps whatever candidates it
        // already had.
        try {
            groups.putAll(
                SemanticAnalysisHelper.collectHits(lang, columnLabel, collectDurations,
                    currentReqCtx, mOntologies));
        } catch (Exception e) {
            LOGGER.error("Failed collecting hits for [{}]", columnLabel);
            return;
        }
        collectCandidates(ccp, columnLabel, groups);
    }

    private void collectCandidates(ColumnClassificationPkg ccp, PhraseInfo columnLabel,
            Map<String, List<ClueHit>> groups) {
        // results may be null, which the Optional absorbs; hits are added in descending raw score
        // order, so the strongest candidate is added first.
        Collection<ClueHit> results = SemanticAnalysisHelper.computeCandidates(columnLabel, groups);
        Optional.ofNullable(results)
                .ifPresent(rs -> rs.stream().sorted(Comparator.comparing(ClueHit::getScore).reversed())
                        .forEach(r -> {
                            // Adds are made under the column package's monitor because, in the
                            // async path, this code runs on whichever thread completes the hit
                            // future.
                            synchronized(ccp) {
                        ccp.addCandidate(Optional.of(createCandidate(r)));
                            }
                        } ));

        LOGGER.warn("Elected candidates for [{}]", columnLabel.getText());
        // Logs every candidate the column now holds, not only the ones just added.
        ccp.getCandidates().forEach(c -> LOGGER.warn(c.toString()));
    }
    
    private Candidate createCandidate(ClueHit r) {
        // Apply a normalization to convert the scores to values between zero and one.
        float normalizedScore = (float) (1.0 - Math.exp(-r.getScore()));
        // The concept ID is trimmed so that surrounding whitespace does not end up in the IRI.
        Candidate c = new Candidate(IRI.create(r.getClue().getConceptID().trim()))
                .setLexicalRelevance(normalizedScore)
                .setRelevance(normalizedScore);
        LOGGER.debug("Original = {}, Normalized = {}",
                Float.valueOf(r.getScore()), Float.valueOf(c.getRelevance()));
        return c;
    }
    
    private CompletableFuture<Void> collectCandidatesAsync(int index, ColumnClassificationPkg ccp) {
        
        mdcColInfo(index, ccp);

        // An already completed future lets allOf count this column without waiting on it.
        if (ccp.getColumnLabel() == null || ccp.getColumnLabel().getPhrases().isEmpty()) {
            LOGGER.error("Missing label of [{}]", ccp.getColumnInfo().getName());
            return CompletableFuture.completedFuture(null);
        }

        // TODO: We currently assume that there is only one phrase per ColumnInfo object.
        
        String lang = StringUtils.isBlank(ccp.getColumnLabel().getLanguage())
                ? currentReqCtx.locale.getLanguage() : ccp.getColumnLabel().getLanguage();
        
        PhraseInfo columnLabel = ccp.getColumnLabel().getPhrases().get(0);
        
        CompletableFuture<Map<String, List<ClueHit>>> hitsF =
                SemanticAnalysisHelper.collectHitsAsync(lang, columnLabel, currentReqCtx, mOntologies);

        // If hitsF completes exceptionally, ret does too, and the join in executeAsync throws,
        // whereas the sequential path catches the failure and moves on.
        CompletableFuture<Void> ret = hitsF.thenAccept(hits -> {
            Map<String, List<ClueHit>> groups = new HashMap<>();
            // The hits are copied into a fresh map before candidates are computed, as in the
            // sequential path.
            groups.putAll(hits);
            collectCandidates(ccp, columnLabel, groups);
        });
        
        return ret;
    }
}
