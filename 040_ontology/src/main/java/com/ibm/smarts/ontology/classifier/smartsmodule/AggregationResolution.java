/*
 * Picks a default aggregation for each in-scope column of every dataset in a classification
 * package and stores it on the column package. A per-column priority order applies: an aggregation
 * taken from the column's existing semantic model, then COUNT_DISTINCT for key columns, then an
 * ontology-driven heuristic. The heuristic reads hasDefaultAggregation restrictions from ontology
 * classes, using the first ontology's reasoner to classify and prune concepts. It then maps the
 * restricted class's short name onto an AggregationType and falls back to NONE, SUM or
 * COUNT_DISTINCT when no single answer emerges.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.reasoner.ExistentialRestrictionCollector;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.Relation;
import com.ibm.smarts.schema.UsageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLObject;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

/**
 * Resolves the default aggregation of in-scope columns
 */
public class AggregationResolution extends AbstractSmartsModuleClassificationStep {

    /**
     * Object property whose existential restrictions on a concept class name the class that gives
     * that concept's default aggregation.
     */
    private static final IRI HAS_DEFAULT_AGGREGATION_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#hasDefaultAggregation");

    /**
     * The first entry supplies the data factory and reasoner in execute; collectAggregationClasses
     * searches all entries for the ontology matching a concept.
     */
    private List<Ontology<OWLOntology>> mOntologies = null;

    AggregationResolution(List<Ontology<OWLOntology>> ontologies,
                          RequestContext requestContext)
    {
        super(requestContext);
        mOntologies = ontologies;
    }

    /**
     * Only columns whose delta scope covers ALL, NAME, CONCEPTS, USAGE or AGGREGATION are
     * recomputed, so unchanged columns keep their stored aggregation.
     */
    @Override
    public void execute(SmartsModuleClassificationPkg pkg)
    {
        // Throws if the list is empty, because get(0) is called unconditionally.
        Ontology<OWLOntology> ontology = mOntologies.get(0);
        OWLDataFactory factory = ontology.getValue().getOWLOntologyManager().getOWLDataFactory();
        OWLReasoner reasoner = KnowledgeDiscoveryHelper.getOntologyResourceManager(currentReqCtx).getDomainOntologyManager().getReasoner(ontology);

        pkg.getDatasetClassificationPkgs().forEach( dp -> dp.getInScopeColumnClassificationPkgs()
                .stream()
                .filter(colPkg -> shouldExecute(colPkg,dp.getDelatAnalysisScope(), DeltaAnalysisScope.ModifiableProperty.ALL, DeltaAnalysisScope.ModifiableProperty.NAME,
                        DeltaAnalysisScope.ModifiableProperty.CONCEPTS, DeltaAnalysisScope.ModifiableProperty.USAGE, DeltaAnalysisScope.ModifiableProperty.AGGREGATION))
                .forEach(cp-> cp.setDefaultAggregation(getAggregationType(cp, factory, reasoner, dp.getDelatAnalysisScope()))));
    }

    /**
     * Heuristics aggregation code based on semantic, datatype, and default for measure values
     */
    @Nonnull
    private AggregationType getAggregationType( SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg, OWLDataFactory factory, OWLReasoner reasoner, DeltaAnalysisScope deltaAnalysisScope)
    {
        // Order of priorities:
        // 1. From an existing semantic model
        // 2. Identifier variable
        // 3. Heuristic
        AggregationType aggregation;


        // The semantic model's aggregation wins only when AGGREGATION is among the modified
        // properties; otherwise a key column or the heuristic decides even if a semantic model
        // exists.
        boolean hasAggregationDelta = hasModifiedDelta(columnPkg, deltaAnalysisScope, DeltaAnalysisScope.ModifiableProperty.AGGREGATION);
        // 1. From an existing semantic model
        if (hasAggregationDelta && columnPkg.getColumnInfo().getSemanticInfo() != null)
        {
            aggregation = columnPkg.getColumnInfo().getSemanticInfo().getDefaultAggregation();

        } else if (columnPkg.getColumnInfo().getKeyType() != null)
        { // 2. Identifier variable

            // Any non-null key type counts as an identifier, so counting distinct values replaces
            // summing.
            aggregation = AggregationType.COUNT_DISTINCT;

        }  else
        {   // 3. Heuristic
            // The heuristic may suggest SUM or AVERAGE for a text column; the check below turns
            // that into COUNT_DISTINCT, while other results pass through unchanged.
            aggregation = resolveAggregationType(columnPkg, factory, reasoner);

            // no summing or averaging for non-numeric data
            if (!columnPkg.getColumnInfo().getDataType().isNumeric()) {
                if (aggregation.equals(AggregationType.SUM) ||
                    aggregation.equals(AggregationType.AVERAGE)) {

                    aggregation = AggregationType.COUNT_DISTINCT;
                }
            }

        }

        return aggregation;
    }

    /**
     * Measure columns are tried first through their column concepts; otherwise the semantic
     * model's concepts are pruned and their hasDefaultAggregation restrictions are compared.
     */
    @Nonnull
    private AggregationType resolveAggregationType(SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg, OWLDataFactory factory, OWLReasoner reasoner) {

        AggregationType aggregation;

        Set<OWLClass> aggregations = new HashSet<>();
        // Only a column whose semantic info is classified as a measure gets the concept-based
        // shortcut; all others go straight to the semantic-model path below.
        if (isMeasureColumn(columnPkg.getColumnInfo().getSemanticInfo(), reasoner, factory))
        {
            // Concepts are kept only if they are outside the application ontology, are aggregation
            // classes, and have confidence strictly above 0.5, so a concept at exactly 0.5 is
            // dropped.
            List<ConceptInfo> aggregationDomainConcepts = columnPkg
                    .getConcepts()
                    .stream()
                    .filter(c -> !ConceptsUtil.getOntologyId(c).equalsIgnoreCase("http://www.ibm.com/ontologies/waca/application"))
                    .filter(c -> isAggregation(c, reasoner, factory))
                    .filter(c -> Double.compare(c.getConfidence(), 0.5) > 0)
                    .collect(Collectors.toList());

            aggregationDomainConcepts.stream().forEach(a -> aggregations.add(factory.getOWLClass(IRI.create(a.getConceptID()))));
        }
        if (!aggregations.isEmpty()) {

            // The set is a HashSet, so when several aggregation classes qualify, which one
            // findFirst returns is not determined by confidence or insertion order.
            aggregation = aggregations
                .stream()
                .map(this::getAggregationType)
                .findFirst()
                .orElse(AggregationType.NONE);

        } else {
            // With no semantic info, the list starts empty and the path ends in the SUM or
            // COUNT_DISTINCT fallback.
            List<ConceptInfo> domainConcepts = columnPkg.getColumnInfo().getSemanticInfo() == null ? new ArrayList<>() : columnPkg.getColumnInfo().getSemanticInfo().getConcepts().stream().filter(c -> !ConceptsUtil.getOntologyId(c).equalsIgnoreCase("http://www.ibm.com/ontologies/waca/application")).collect(Collectors.toList());

            // Pruning superclasses first leaves the most specific concepts, so a general concept's
            // aggregation does not compete with its subclass's.
            consolidateConcepts(domainConcepts, reasoner, factory);

            // For a fact column, entity and identifier concepts are dropped so that their
            // aggregations do not override a measure's.
            if (columnPkg.getUsage()== UsageType.FACT){ //we try to remove entity and identifier only for facts
                domainConcepts.removeIf(c -> isEntity(c,reasoner,factory));
                domainConcepts.removeIf(c -> isIdentifierConcept(c,reasoner,factory));
            }

            Map<ConceptInfo, Set<OWLClass>> aggrs = collectAggregationClasses(domainConcepts);
            // With exactly one concept carrying a restriction, its first mapped aggregation is
            // used directly.
            if (aggrs.size() == 1) {
                aggregation = aggrs
                    .values()
                    .iterator()
                    .next()
                    .stream()
                    .map(this::getAggregationType)
                    .findFirst()
                    .orElse(AggregationType.NONE);

            } else if (aggrs.size() > 1) {
                // Generic Entity and Measure concepts are ignored when several concepts compete;
                // the rest are ordered by descending confidence.
                List<ConceptInfo> specificConcepts = aggrs
                    .keySet()
                    .stream()
                    .filter(k -> !k.getConceptID().equals("http://www.ibm.com/ontologies/waca/domain/common#Entity") && !k.getConceptID().equals("http://www.ibm.com/ontologies/waca/domain/common#Measure"))
                    .sorted(Comparator.comparing(ConceptInfo::getConfidence).reversed())
                    .collect(Collectors.toList());

                // If only the generic concepts had restrictions, the same categorical-or-SUM
                // fallback as the empty case applies.
                if (specificConcepts == null || specificConcepts.isEmpty())
                {
                    if (isCategorical(columnPkg)) {
                        // Sets the value on the package here as well as returning it; execute then
                        // stores the same value again.
                        columnPkg.setDefaultAggregation(AggregationType.COUNT_DISTINCT);
                        return AggregationType.COUNT_DISTINCT;
                    }
                    return AggregationType.SUM;
                }
                // A tie between the two most confident concepts is broken by relations; without a
                // tie, the top concept decides.
                if (specificConcepts.size() >= 2 && Float.compare(specificConcepts.get(0).getConfidence(), specificConcepts.get(1).getConfidence()) == 0) // equals
                {

                    List<Relation> relations = columnPkg.getColumnInfo().getSemanticInfo().getRelations();

                    // If the top concept is the start of any relation, the runner-up's aggregation
                    // is used instead. For example, with A and B both at 0.8 and a relation from
                    // A, B's aggregation is chosen.
                    if (relations.stream().anyMatch(r -> r.getEndFrom().getConceptID().equals(specificConcepts.get(0).getConceptID()))) {
                        aggregation = aggrs.get(specificConcepts.get(1)).stream().map(this::getAggregationType).findFirst().orElse(AggregationType.NONE);
                    } else {
                        aggregation = aggrs.get(specificConcepts.get(0)).stream().map(this::getAggregationType).findFirst().orElse(AggregationType.NONE);
                    }
                } else {
                    aggregation = aggrs.get(specificConcepts.get(0)).stream().map(this::getAggregationType).findFirst().orElse(AggregationType.NONE);
                }
            } else {
                // No concept carried a restriction: categorical columns count distinct values and
                // every other column sums.
                if (isCategorical(columnPkg)) {
                    columnPkg.setDefaultAggregation(AggregationType.COUNT_DISTINCT);
                    return AggregationType.COUNT_DISTINCT;
                }
                return AggregationType.SUM;
            }
        }

        return aggregation;
    }

    /**
     * For every ordered pair of distinct entries, the reasoner checks whether one is an inferred
     * (indirect) superclass of the other; the superclass is marked and removed afterwards, so the
     * list is not changed while it is being iterated.
     */
    private void consolidateConcepts(List<ConceptInfo> domainConcepts, OWLReasoner reasoner, OWLDataFactory factory) {
        //removes concepts that are super classes of other concepts in the list

        List<ConceptInfo> candidatesToRemove = Collections.synchronizedList(new ArrayList<>(domainConcepts.size()/2));

        // The outer loop may run in parallel, which is why the candidates list above is
        // synchronized; the inner loop stays sequential.
        Stream<ConceptInfo> candidatesStream = isExecParallel() ? domainConcepts.parallelStream() : domainConcepts.stream();
        candidatesStream
                .forEach(current -> {
                    OWLClass currentOWLClass = factory.getOWLClass(IRI.create(current.getConceptID()));
                    domainConcepts
                            .stream()
                            .filter(other-> other != current)
                            .forEach(other-> {
                                OWLClass otherOWLClass = factory.getOWLClass(IRI.create(other.getConceptID()));
                                // The identity comparison skips only the same ConceptInfo object,
                                // so two objects holding the same ID are still compared, and the
                                // reasoner decides whether a class counts as its own superclass.
                                if (reasoner.getSuperClasses(otherOWLClass,false).getFlattened().contains(currentOWLClass))
                                    candidatesToRemove.add(current);

                            });

                });

        // removeAll drops every occurrence, so a concept marked more than once is simply removed.
        domainConcepts.removeAll(candidatesToRemove);
    }

    /**
     * Reads the column package's own concept list, not the semantic model's.
     */
    private boolean isCategorical(SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg)
    {
        // Check whether the concept list refers to a categorical concept
        return columnPkg
            .getConcepts()
            .stream()
            .anyMatch(c -> c.getConceptID().equals("http://www.ibm.com/ontologies/waca/application#Categorical"));
    }

    /**
     * Short forms that are not a valid enum value map to NONE instead of raising an error.
     */
    private AggregationType getAggregationType(OWLClass agg)
    {
        try
        {
            // For example, a class with short form CountDistinct is looked up as countDistinct.
            return AggregationType.fromValue(getValidAggregationName(agg.getIRI().getShortForm()));
        }
        catch(java.lang.IllegalArgumentException e)
        {
            return AggregationType.NONE;
        }
    }

    private String getValidAggregationName(String name)
    {
        StringBuilder buffer = new StringBuilder();
        // Assumes a non-empty name; only the first character is lowercased and the rest is kept as
        // is.
        buffer.append(name.substring(0,1).toLowerCase());
        buffer.append(name.substring(1));
        return buffer.toString();

    }

    /**
     * Returns only concepts whose ontology is loaded and that have at least one
     * hasDefaultAggregation restriction; other concepts are absent, not mapped to empty sets.
     */
    private Map<ConceptInfo, Set<OWLClass>> collectAggregationClasses(List<ConceptInfo> domainConcepts)
    {
        Map<ConceptInfo, Set<OWLClass>> aggrs = new HashMap<>(domainConcepts.size());
        domainConcepts
                .stream()
                .forEach(c -> {
                    // Matches the concept's ontology id against each ontology's IRI by exact
                    // string equality, which is case-sensitive unlike the equalsIgnoreCase filters
                    // above.
                    Optional<OWLOntology> ontology = mOntologies.stream().map(Ontology::getValue).filter(o -> o.getOntologyID().getOntologyIRI().get().toString().equals(ConceptsUtil.getOntologyId(c))).findFirst();
                    if (ontology.isPresent()) {
                        OWLDataFactory factory = ontology.get().getOWLOntologyManager().getOWLDataFactory();

                        OWLClass cClass = factory.getOWLClass(IRI.create(c.getConceptID()));

                        // The collector is limited to this one ontology and to the single
                        // hasDefaultAggregation property.
                        ExistentialRestrictionCollector hasDefaultAggregationVisitor = new ExistentialRestrictionCollector(java.util.Collections.singleton(ontology.get()), java.util.Collections.singletonList(HAS_DEFAULT_AGGREGATION_IRI), true);
                        cClass.accept(hasDefaultAggregationVisitor);

                        Set<OWLObject> aggr = hasDefaultAggregationVisitor.getRestrictedProperties(HAS_DEFAULT_AGGREGATION_IRI);

                        if (!aggr.isEmpty()) {
                            // putIfAbsent keeps the first result for a ConceptInfo that appears
                            // twice, and only class-expression fillers are turned into classes.
                            aggrs.putIfAbsent(c, aggr.stream().filter(a -> a instanceof OWLClassExpression).map( a -> ((OWLClassExpression)a).asOWLClass()).collect(Collectors.toSet()));
                        }
                    }
                });
        return aggrs;
    }
}
