package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope.ModifiableProperty;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.Candidate;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.ColumnClassificationPkg;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.DatasetClassificationPkg;
import com.ibm.smarts.ontology.reasoner.DataHintReasoner;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.StatisticType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

public class CandidateFiltering extends AbstractSmartsModuleClassificationStep {
    
    private List<Ontology<OWLOntology>> mOntologies = null;
    
    /*
     * The relevance threshold for a significant data-value based relevance for a basic semantic
     * category.
     */
    private static final float SIGNIFICANT_DATA_VALUE_REL_THRESHOLD = 0.90f;
    
    /*
     * The penalty factor to apply to a low/negative lexical relevance in order to detect and spot a
     * conflict with data-based candidates.
     */
    private static final float CONFLICTING_LEX_CANDIDATE_PENALTY = 0.5f;
    
    // anything lower than the value is low confidence because of negative restrict triples
    private static final float LOW_CONFIDENCE_THRESHOLD = 0.2f;
    

    CandidateFiltering(List<Ontology<OWLOntology>> ontologies, RequestContext requestContext) {
        super(requestContext);
        this.mOntologies = ontologies;
    }

    /**
     * Check if the column has a value based data-hint restriction that match this column data for
     * each column.
     * 
     * @param smPkg
     */
    @Override
    public void execute(SmartsModuleClassificationPkg smPkg) {
        // Every dataset is classified, because the stream map is not short-circuited. The package
        // is marked modified if any dataset reports a change, and an empty dataset list counts as
        // unmodified.
        smPkg.setModified(
            smPkg.getDatasetClassificationPkgs().stream()
            .map(this::classify)
            .reduce(Boolean::logicalOr)
            .orElse(false));
        clearMDC();
    }
    
    /**
     * 
     * @param dsPkg
     * @return True if this step modifies the pkg.
     */
    private boolean classify(DatasetClassificationPkg dsPkg) {

        mdcDSInfo(dsPkg);
        
        boolean bModified = false;
        
        List<ColumnClassificationPkg> inScopeColPkgs = dsPkg.getInScopeColumnClassificationPkgs();
        
        if (inScopeColPkgs.isEmpty()) {
            return bModified;
        }
        
        for (int i = 0; i < inScopeColPkgs.size(); i++) {
            if (!shouldExecute(inScopeColPkgs.get(i), dsPkg.getDelatAnalysisScope(), 
                    ModifiableProperty.ALL, ModifiableProperty.NAME,
                    ModifiableProperty.CONCEPTS, ModifiableProperty.USAGE)) {
                continue;
            }
            
            // A column can pass shouldExecute and still be skipped when only concepts or usage
            // changed in a way shouldSkip excludes.
            if (shouldSkip(inScopeColPkgs.get(i), dsPkg.getDelatAnalysisScope(), 
                    ModifiableProperty.CONCEPTS, ModifiableProperty.USAGE)) {
                continue;
            }
            
            bModified |= classify(i, inScopeColPkgs.get(i));
        }
        
        return bModified;
    }


    /**
     * Check if the column has a value based data-hint restriction that match this column data. This
     * will be achieved by sending a query based on the data hint over the column data to the
     * reasoner.
     * 
     * @param columnPkg
     */
    private boolean classify(int index, ColumnClassificationPkg columnPkg) {
        mdcColInfo(index, columnPkg);
        
        try {
            // Every ontology's filter runs; results are OR-ed, so one change counts.
            return mOntologies.stream()
                    .map(o -> filterCandidates(columnPkg, o))
                    .reduce(Boolean::logicalOr)
                    .orElse(false);
        }
        catch (Exception ex) {
            LOGGER.error("Caught exception while processing [{}]", columnPkg, ex);
        }

        // Reached only after an exception and reports the column as modified, so downstream steps
        // revisit it.
        return true; // Force update
    }

    /**
     * Test each candidate concept with respect to the column properties and values (mostly the
     * latter) and reject those related candidates that are exclusively based on lexical
     * relatedness. That happens in the presence of data information that is semantically conflicting
     * with the case for the candidate concept. For instance, the column cannot be a SIN identifier
     * but it contains arbitrary names.
     * 
     * @param columnPkg
     * @param ontology
     * @return True if any candidate got rejected.
     */
    private boolean filterCandidates(ColumnClassificationPkg columnPkg,
            Ontology<OWLOntology> ontology) {
        

        LOGGER.info("Filtering {}", columnPkg.getColumnInfo().getId());
        LOGGER.info("Starting Candidates: {}", columnPkg.getCandidates());

        
        // A missing statistic counts as 0.
        int distinctCount = getStatisticByType(columnPkg.getColumnInfo(), StatisticType.DISTINCT_COUNT);

        int count = getStatisticByType(columnPkg.getColumnInfo(), StatisticType.COUNT);

        // TODO: The ability to suppress the value based analysis, on a given column, when
        // sufficient data is not available by the time this code is executed.

        if (count == 0 && distinctCount == count || columnPkg.getColumnInfo().getSamples().isEmpty()) { 
            LOGGER.info("Column {} has no sample data. Value based validation will be skipped.",
                    columnPkg.getColumnInfo().getId());
        }
        
        OWLDataFactory factory = ontology.getValue().getOWLOntologyManager().getOWLDataFactory();
        
        // The data property mappings including the data property values and statistics. Note that
        // some of the DatatypeProperty may have multiple OWLLiteral values.
        Map<IRI, List<OWLLiteral>> dataPropertyValues = columnPkg.getDataPropertyValues();
        
        // The concepts assigned to the column by the syntactical pattern recognition step.
        // syntactical pattern concepts are assigned to the HasPattern role.
        Map<IRI, List<ConceptInfo>> propertyValues = new HashMap<>();
        List<ConceptInfo> patternsOfColumn = columnPkg.getConcepts();
        
        OWLReasoner reasoner = KnowledgeDiscoveryHelper.getOntologyResourceManager(currentReqCtx)
                .getDomainOntologyManager()
                .getReasoner(ontology);
        
        
        List<Candidate> rejectedCandidate = new ArrayList<>();
        List<Candidate> acceptedCandidate = new ArrayList<>();
        // Only candidates with positive relevance take part. Those already at or below zero,
        // including earlier rejections, are dropped from this pass.
        List<Candidate> validCandidate = columnPkg.getCandidates().stream()
                .filter(c -> c.getRelevance() > 0)
                .collect(Collectors.toList());

        /*
         * Sort the candidates in descending order, prior to filtering, so that valid candidates with
         * higher relevances are retained and not replaced at the end by those with lower
         * relevances.
         */
        validCandidate.sort(Comparator.comparing(Candidate::getRelevance).reversed());

        Iterator<Candidate> iter = validCandidate.iterator();
        while (iter.hasNext()) {
            Candidate c = iter.next();
            // Cannot normally trigger because of the filter above, but it stays true if relevance
            // was lowered during iteration.
            if (Float.compare(c.getRelevance(), 0.0f) < 0) {
                // May get invalidated by analyzing other candidates. TODO: Figure out why!
                continue;
            }

            /*
             * Take into consideration both, the syntactical patterns already assigned to the
             * column, if any, as well as the candidates accepted so far (cumulative
             * assignment/co-existence of roles in value-based validation).
             */
            List<ConceptInfo> patterns = new ArrayList<>(patternsOfColumn);
            // Each evaluation sees the column's pattern concepts plus every candidate accepted so
            // far, so acceptance depends on order. This is why the list is sorted first.
            patterns.addAll(acceptedCandidate.stream()
                    .map(c1 -> {
                        ConceptInfo cncpt = new ConceptInfo();
                        cncpt.setConceptID(c1.getConceptID().toString());
                        cncpt.setConfidence(c1.getRelevance());
                        return cncpt;
                    }).collect(Collectors.toSet()));
            propertyValues.put(HAS_PATTERN_PROPERTY_IRI, patterns); 
            
            // Evaluate the data hint restriction within the context of an instance of this data
            // type.
            float dataHintRelevance = DataHintReasoner.evaluateDataHintRestriction(
                factory.getOWLClass(c.getConceptID()), propertyValues, dataPropertyValues,
                getCleanedSampleData(columnPkg.getColumnInfo()), ontology.getValue(), reasoner,
                currentReqCtx);

            // A candidate is rejected when the data hint evaluates to zero or below, or when its
            // relevance is under 0.001. Relevance -1 marks the rejection.
            if (dataHintRelevance <= 0 || Float.compare(c.getRelevance(), 0.001F) < 0) {
                // Certainly not a positive suggestion !
                c.setRelevance(-1);
                rejectedCandidate.add(c);
                
                // Check if we reject and ID/Key/GUID etc. If so reject any other candidates that are
                // mere entities.
                if (isIdentifier(c, reasoner, factory)) {
                    // Rejecting an identifier also rejects every entity accepted earlier in this
                    // pass.
                    rejectEntity(acceptedCandidate, rejectedCandidate, factory, reasoner);
                }
                continue;
            }

            c.setDataHintRelevance(dataHintRelevance);
            acceptedCandidate.add(c);
        }
        
        /*
         * PATCH: This detection mechanism prevents (in certain circumstances) poor lexical-based
         * candidates or poor candidates of some other kind coming from thin air, thereby building on
         * more plausible data-based candidates.
         */
        // TODO: Again, this function should be modified in order to work with sorted rejected
        // candidates. The method should be generalized to avoid other cases to slip into thin air.
        detectConflictingCandidates(columnPkg, factory, reasoner);
        
        // Given negative lexical award some candidates negative relevance, signal that the candidate has changes by returning true
        boolean changed = !rejectedCandidate.isEmpty();
        
        /*
         * Reset the accepted/validated candidates back to the original data column classification
         * package. The rejected candidates are retained in case of recycling via the
         * DisputedOntologyHintValidation stage.
         */
        if (changed) {
            // The column keeps accepted candidates followed by rejected ones, then the candidates
            // that were filtered out at the start because their relevance was at or below zero.
            List<Candidate> earlierRejected = columnPkg.getCandidates().stream()
                    .filter(c -> !validCandidate.contains(c))
                    .collect(Collectors.toList());
            columnPkg.getCandidates().clear();
            columnPkg.getCandidates().addAll(acceptedCandidate);
            columnPkg.getCandidates().addAll(rejectedCandidate);
            columnPkg.getCandidates().addAll(earlierRejected);
        }

        LOGGER.info("Rejected Candidates: {}", rejectedCandidate);
        LOGGER.info("Validate Candidates: {}", columnPkg.getCandidates());

        return changed;
    }

    /**
     * Accept any strong entities explicitly, before starting to reject weaker poor candidates that
     * are purely based on lexical information. This also means that if all entity candidates get
     * eventually rejected, they are not reinstated by the so-called PATCH. Of course this also
     * requires that the ontology has specifically tagged some roles as entities, classes,
     * properties etc.
     * 
     * @param validCandidate
     * @param acceptedCandidate
     * @param factory
     * @param reasoner
     */
    @SuppressWarnings("unused")
    private void acceptEntity(List<Candidate> validCandidate, List<Candidate> acceptedCandidate,
            OWLDataFactory factory, OWLReasoner reasoner) {
        // We place Entity in the pattern to deal with some competition
        // First we accept any entities of interest
        validCandidate.stream()
            .filter(c->Float.compare(c.getRelevance(), 0)>0)
            .filter(c->isEntity(c, reasoner, factory))
            .forEach(c->acceptedCandidate.add(c));
  
    }
    
    /**
     * This is symmetric to <tt>acceptEntity</tt> method for the opposite scenario.
     * 
     * @param acceptedCandidate
     * @param rejectedCandidates
     * @param factory
     * @param reasoner
     */
    private void rejectEntity(List<Candidate> acceptedCandidate,
            List<Candidate> rejectedCandidates, OWLDataFactory factory, OWLReasoner reasoner) {

        // Moves every entity from the accepted list to the rejected list and sets its relevance to
        // -1.
        Iterator<Candidate> iter = acceptedCandidate.iterator();
        while (iter.hasNext()) {
            Candidate c = iter.next();
            if (isEntity(c, reasoner, factory)) {
                // May get invalidated by analyzing other candidates
                c.setRelevance(-1);
                rejectedCandidates.add(c);
                iter.remove();
            }
        }
    }

    /**
     * Detect patently conflicting candidates that are solely based on lexical relatedness, in
     * certain circumstances/appropriate scenarios, and impose a penalty on their relevance score.
     * For instance, the label of the column may suggest it is a `City Name' but it actually
     * represents a Canadian `Postal Code' thereby not allowing the `City Name' to be a primary
     * candidate.
     */
    // TODO: Fix issue with sorted (as of now) candidates.
    private void detectConflictingCandidates(ColumnClassificationPkg columnPkg,
            OWLDataFactory factory, OWLReasoner reasoner) {

        // Ensure that the `lexical' candidates are non-negative (implicitly
        // covered by filterCandidates(), but a sanity check potentially
        // reduces the computational effort required by the method).
        List<Candidate> lexBasedCandidates = columnPkg.getCandidates().stream()
                .filter(c -> c.getRelevance() > 0).filter(c -> c.getLexicalRelevance() > 0)
                .collect(Collectors.toList());

        /*
         * We need to be very careful when the candidates are not sorted in descending order on the
         * input to this method (i.e., could invalidate the semantics of this method).
         */
        lexBasedCandidates.stream().forEach(lexBasedCandidate -> {
            // Stick only to `non-generic' data-based candidates
            List<Candidate> nonGenericDataBasedCandidates =
                    columnPkg.getCandidates().stream()
                            .filter(c -> c.getLexicalRelevance() == 0
                                    && c.getDataValueRelevance() > SIGNIFICANT_DATA_VALUE_REL_THRESHOLD)
                            .filter(c -> !getCommonConceptIDs().contains(c.getConceptID().toString()))
                            .collect(Collectors.toList());

            if (nonGenericDataBasedCandidates.isEmpty()) {
                return;
            }

            OWLClass lexBasedCandidateClass = factory.getOWLClass(lexBasedCandidate.getConceptID());

            // No penalty applies when the lexical candidate is an ancestor or descendant of any
            // qualifying data-based candidate, because related concepts are not treated as
            // conflicting.
            boolean lexCandidateIsParent = nonGenericDataBasedCandidates.stream()
                    .map(c -> factory.getOWLClass(c.getConceptID()))
                    .anyMatch(dbC -> reasoner.getSuperClasses(dbC, false).getFlattened()
                            .contains(lexBasedCandidateClass));
            if (lexCandidateIsParent) {
                // That's fine; use this as an explicit alternative PATCH
                return;
            }

            boolean lexCandidateIsChild = nonGenericDataBasedCandidates.stream()
                    .map(c -> factory.getOWLClass(c.getConceptID()))
                    .anyMatch(dbC -> reasoner.getSubClasses(dbC, false).getFlattened()
                            .contains(lexBasedCandidateClass));
            if (lexCandidateIsChild) {
                // That's fine; use this as an explicit alternative PATCH
                return;
            }

            // Penalize the lexical-based candidate as needed.
            lexBasedCandidate
                    .setLexicalRelevance(
                            CONFLICTING_LEX_CANDIDATE_PENALTY * lexBasedCandidate.getLexicalRelevance())
                    .setDataHintRelevance(CONFLICTING_LEX_CANDIDATE_PENALTY * Math
                            .min(lexBasedCandidate.getDataHintRelevance(), 1))
                    .setRelevance(CONFLICTING_LEX_CANDIDATE_PENALTY * lexBasedCandidate.getRelevance());

            LOGGER.info(
                    "Reduced the relevance of [Candidate:{}] due to conflict with data-based candidates",
                    lexBasedCandidate);
        });
    }
}
