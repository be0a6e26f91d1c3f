/*
 * Narrows each in-scope column's entity candidates down to one best entity per type candidate.
 * execute handles datasets in parallel. Each dataset handles its in-scope columns, in parallel
 * when isExecParallel is set, and each column is checked against every configured ontology. The
 * per-step modified flags are OR-ed up into the package. For a column with two or more entities,
 * the OWL top class wins outright if present; otherwise the entities are sorted by a comparator
 * built from relevance, then subclass specificity taken from that ontology's reasoner, and the
 * last one is kept. updateEntitiesFromContext and getEntityWeight apply the same comparator with
 * cross-column reference counts, replacing root entities with a more specific entity from later
 * columns.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.Candidate;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.ColumnClassificationPkg;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.DatasetClassificationPkg;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.slf4j.MDC;

public class EntityResolution
    extends AbstractSmartsModuleClassificationStep
{
    /**
     * Ontologies each column is resolved against; set by the constructor and only read afterwards.
     */
    private List<Ontology<OWLOntology>> m_ontologies = null;

    EntityResolution( List<Ontology<OWLOntology>> ontologies, RequestContext requestContext )
    {
        super( requestContext );
        m_ontologies = ontologies;
    }

    @Override
    public void execute( SmartsModuleClassificationPkg smPkg )
    {
        // reduce with logicalOr, unlike anyMatch, consumes every element, so every dataset is
        // classified even after one reports a change; an empty dataset list yields false.
        smPkg.setModified(
                smPkg.getDatasetClassificationPkgs().parallelStream()
                .map( this::classify )
                .reduce( Boolean::logicalOr ).orElse( false ) );

        // Called once every dataset has been processed, after the MDC entries written during
        // classification are no longer needed.
        clearMDC();
    }

    private boolean classify( DatasetClassificationPkg dsPkg )
    {
        // Tags later log lines on this thread with the dataset id in brackets, for example "[42]".
        MDC.put( "DatasetID", "[" + dsPkg.getDataset().getId() + "]" );
        final List<ColumnClassificationPkg> inScopeColPkgs = dsPkg.getInScopeColumnClassificationPkgs();
        // No in-scope columns means nothing to resolve and no change.
        if ( inScopeColPkgs.isEmpty() )
            return false;

        boolean bModified = false;
        // Both branches compute the same OR of per-column results and differ only in parallelism;
        // the index is passed on for the MDC column info.
        if ( isExecParallel() )
        {
            bModified =
                    IntStream.range( 0, inScopeColPkgs.size() ).parallel()
                    .mapToObj(i -> classify( i, inScopeColPkgs.get(i), dsPkg.getDelatAnalysisScope() ) )
                    .reduce( Boolean::logicalOr )
                    .orElse( false );
        }
        else
        {
            bModified =
                    IntStream.range( 0, inScopeColPkgs.size() )
                    .mapToObj(i -> classify( i, inScopeColPkgs.get(i), dsPkg.getDelatAnalysisScope() ) )
                    .reduce( Boolean::logicalOr )
                    .orElse( false );
        }

        return bModified;
    }

    private boolean classify( int index, ColumnClassificationPkg columnPkg, DeltaAnalysisScope deltaAnalysisScope )
    {
        // Columns for which shouldExecute accepts none of ALL, CONCEPTS, USAGE or NAME are skipped
        // and count as unmodified.
        if ( shouldExecute( columnPkg, deltaAnalysisScope,
                DeltaAnalysisScope.ModifiableProperty.ALL, DeltaAnalysisScope.ModifiableProperty.CONCEPTS,
                DeltaAnalysisScope.ModifiableProperty.USAGE, DeltaAnalysisScope.ModifiableProperty.NAME ) )
        {
            mdcColInfo( index, columnPkg );
            // Every ontology is tried in turn, and the column counts as modified if any of them
            // changed it.
            return m_ontologies.stream()
                    .map( o -> { return resolveEntityCandidates( columnPkg, o ); } )
                    .reduce( Boolean::logicalOr ).orElse( false );
        }

        return false;
    }

    private boolean resolveEntityCandidates( ColumnClassificationPkg columnPkg, Ontology<OWLOntology> ontology )
    {
        // The factory and reasoner belong to this ontology and feed the comparator's subclass
        // checks.
        final OWLDataFactory factory = ontology.getValue().getOWLOntologyManager().getOWLDataFactory();
        final OWLReasoner reasoner =
                KnowledgeDiscoveryHelper.getOntologyResourceManager(currentReqCtx)
                .getDomainOntologyManager().getReasoner( ontology );
        // Get all candidate entities for the column
        final List<Candidate> entities = getEntities( columnPkg ).collect( Collectors.toList() );
        // With zero or one entity candidate there is nothing to choose between.
        if ( entities.size() <= 1 )
            return false;
        LOGGER.info( "Resolve entity candidate for {}", columnPkg.getColumnInfo().getId() );
        // If the OWL top class is among the candidates it is chosen directly and no sort happens.
        Optional<Candidate> entityWithHighestScore = entities.stream()
                .filter( e -> e.getConceptID().equals( IRI.create( "http://www.w3.org/2002/07/owl#Thing"  ) ) )
                .findFirst();
        if ( !entityWithHighestScore.isPresent() )
        {
            // sort the candidate and find the top score candidate
            entities.sort( getCandidateComparator( factory, reasoner, Optional.empty() ) );
            // find the highest score entity
            entityWithHighestScore = Optional.of( entities.get( entities.size() - 1 ) );
        }

        Candidate bestEntity = entityWithHighestScore.get();
        // Only type candidates still holding more than one entity are collapsed onto bestEntity;
        // the result is true if any of them changed.
        return
                columnPkg.getCandidates().stream()
                .filter( c -> columnPkg.getEntityCandidates( c ).size() > 1 )
                .map( c -> updateEntities( c, bestEntity, columnPkg ) )
                .reduce( Boolean::logicalOr )
                .orElse( false );
    }

    /**
     * Counts how many of this column's type candidates list each entity, then adds 10 to every
     * count; an entity named by three type candidates gets 3 + 10 = 13, one named once gets 11.
     */
    private Map<Candidate, Long> getEntityWeight( ColumnClassificationPkg columnPkg )
    {
        // calculate the weight of each entity based on how many times it's referred by different type candidate,
        // where each type candidate generates a weight to the entity.
        final Map<Candidate, Long> weights =
                columnPkg.getCandidates().stream()
                .map( columnPkg::getEntityCandidates )
                .flatMap( Collection::stream )
                .collect( Collectors.groupingBy( Function.identity(), Collectors.counting() ) );
        // add a fixed additional weight to each entity.
        weights.keySet().stream()
            .forEach( e ->
            {
                // computeIfPresent on an existing key only replaces its value, so updating while
                // streaming keySet leaves the key set unchanged.
                Long l = weights.computeIfPresent( e, ( k, v ) ->
                {
                    return v +10L;
                });
            });
        return weights;
    }

    private boolean updateEntities( Candidate candidate, Candidate entityWithHighestScore, ColumnClassificationPkg columnPkg )
    {
        Set<Candidate> candidateEntities = columnPkg.getEntityCandidates( candidate );
        // Rewrites the set when it holds several entities or lacks the winner; a set that already
        // holds just the winner is left alone and reports no change.
        if ( candidateEntities.size() > 1 || !candidateEntities.contains( entityWithHighestScore ) )
        {
            // The set returned by getEntityCandidates is emptied and refilled rather than
            // replaced.
            candidateEntities.clear();
            candidateEntities.add( entityWithHighestScore );
            return true;
        }
        return false;
    }

    /**
     * Replaces root-entity references in each column with the best non-root entity found in the
     * columns after it, ranked with dataset-wide weights.
     */
    private boolean updateEntitiesFromContext( DatasetClassificationPkg dsPkg, Ontology<OWLOntology> ontology )
    {
        final OWLDataFactory factory = ontology.getValue().getOWLOntologyManager().getOWLDataFactory();
        final OWLReasoner reasoner =
                KnowledgeDiscoveryHelper.getOntologyResourceManager(currentReqCtx)
                .getDomainOntologyManager().getReasoner( ontology );
        // calculate the weight of each entity based on how many times it's referred by different type candidate.
        final Map<Candidate, Long> weights =
                dsPkg.getColumnClassificationPkgs().stream()
                .map( this::getEntityWeight )
                .flatMap( w -> w.entrySet().stream() )
                .collect( Collectors.groupingBy( Map.Entry::getKey, Collectors.summingLong( Map.Entry::getValue ) ) );

        // A list stands in for a boolean because a local assigned inside the lambda would have to
        // be effectively final; any element added means a change.
        final List<Boolean> modifiedFlag = new java.util.ArrayList<>();
        IntStream.range( 0, dsPkg.getColumnClassificationPkgs().size() )
        .forEach( i ->
        {
            final ColumnClassificationPkg iColumn =  dsPkg.getColumnClassificationPkgs().get( i );
            // if the column refers to the root entity, look for a more specific entity in the following columns
            if ( iColumn.getCandidates().stream()
                    .flatMap( c -> iColumn.getEntityCandidates(c).stream() )
                    .anyMatch(  e -> e.getConceptID().equals( ENTITY_ROOT_IRI ) ) )
            {
                final List<Candidate> potentialEntities = new ArrayList<>();
                // Only columns after i are searched, so the last column never finds a replacement;
                // each column's set drops duplicates within it, but one entity can be added once
                // per later column.
                IntStream.range( i+1, dsPkg.getColumnClassificationPkgs().size() )
                .forEach( j ->
                {
                    final ColumnClassificationPkg jColumn =  dsPkg.getColumnClassificationPkgs().get( j );
                    final Stream<Candidate> jEntities = jColumn.getCandidates().stream()
                            .flatMap( c -> jColumn.getEntityCandidates( c ).stream() );
                    potentialEntities.addAll( jEntities
                                .filter( e -> ! e.getConceptID().equals( ENTITY_ROOT_IRI ) )
                                .collect( Collectors.toSet() ) );
                });
                if ( ! potentialEntities.isEmpty() )
                {
                    // Sorted ascending with weights as the final tie-breaker, so the last element
                    // becomes the replacement.
                    potentialEntities.sort( getCandidateComparator( factory, reasoner, Optional.of( weights ) ) );
                    // update the encapsulated candidate entity by the max value entity;
                    iColumn.getCandidates().forEach(  c ->
                    {
                        final Set<Candidate> iEntities= iColumn.getEntityCandidates( c );
                        // Only type candidates whose entities include the root are rewritten, each
                        // to that single best entity.
                        if ( !iEntities.isEmpty() &&
                                iEntities.stream().anyMatch( e -> e.getConceptID().equals( ENTITY_ROOT_IRI ) ) )
                        {
                            iEntities.clear();
                            iEntities.add( potentialEntities.get(potentialEntities.size() - 1) );
                            modifiedFlag.add( Boolean.TRUE );
                        }
                    });
                }
            }
        });
        return ! modifiedFlag.isEmpty();
    }

    private Comparator<Candidate> getCandidateComparator( OWLDataFactory factory, OWLReasoner reasoner,
            Optional<Map<Candidate, Long>> weights )
    {
        // Relevance decides first. On a tie, if e2 is among e1's inferred superclasses (direct set
        // to false returns all ancestors), e1 is more specific and ranks higher; the reverse gives
        // -1. With equal relevance 0.8 and e1 a subclass of e2 this returns 1, so e1 sorts last
        // and is picked.
        return ( e1, e2 ) -> {
            int result = Float.compare( e1.getRelevance(), e2.getRelevance() );
            if ( result == 0 )
            {
                final OWLClass e1Class = factory.getOWLClass(e1.getConceptID());
                final OWLClass e2Class = factory.getOWLClass(e2.getConceptID());
                if ( reasoner.getSuperClasses( e1Class, false).containsEntity( e2Class ) )
                {
                    // set e1 weight be higher than e2 weight if e1 is a subclass of e2
                    result = 1;
                }
                else if ( reasoner.getSuperClasses( e2Class, false).containsEntity( e1Class ) )
                {
                    // set e1 weight be lower than e2 weight if e2 is a subclass of e1
                    result = -1;
                }
                else if ( weights.isPresent() )
                {
                    // Reached only for classes unrelated by subclass; entities missing from the
                    // weight map count as 0, and with no weight map the result stays 0.
                    Long e1Weight = weights.get().get( e1 );
                    e1Weight = e1Weight != null ? e1Weight : 0L;
                    Long e2Weight = weights.get().get( e2 );
                    e2Weight = e2Weight != null ? e2Weight : 0L;
                    result = Long.compare( e1Weight, e2Weight );
                }
            }
            return result;
        };
    }
}
