/*
 * Adds candidates for classes the reasoner infers as equivalent to a column's concepts. Each
 * dataset keeps only in-scope columns that shouldExecute accepts for ALL, NAME or CONCEPTS. Of
 * those, it drops columns whose concepts are in scope and whose semantic info already holds a
 * concept matched by isApplicatoinConcept. Each remaining column is run against every ontology,
 * where each equivalent class outside the application namespace becomes a new candidate or raises
 * an existing one's relevance. A column counts as modified only when its candidate count grew.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.Candidate;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.ColumnClassificationPkg;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.DatasetClassificationPkg;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotationAssertionAxiom;
import org.semanticweb.owlapi.model.OWLAnnotationSubject;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.parameters.Imports;
import org.semanticweb.owlapi.model.parameters.Navigation;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

public class EquivalentConceptClassification extends AbstractSmartsModuleClassificationStep
{
    /**
     * Ontologies each column is checked against; set by the constructor and only read afterwards.
     */
    private List<Ontology<OWLOntology>> mOntologies = null;

    EquivalentConceptClassification( List<Ontology<OWLOntology>> ontologies, RequestContext requestContext )
    {
        super( requestContext );
        mOntologies = ontologies;
    }

    @Override
    public void execute( SmartsModuleClassificationPkg smPkg )
    {
        // Datasets run sequentially; reduce consumes every element, so all are classified, and an
        // empty list yields false.
        smPkg.setModified(
            smPkg.getDatasetClassificationPkgs().stream()
                .map(this::classify)
                .reduce(Boolean::logicalOr).orElse(false));
    }

    private boolean classify( DatasetClassificationPkg dsPkg )
    {
        final List<ColumnClassificationPkg> inScopeColPkgs = dsPkg.getInScopeColumnClassificationPkgs();
        if ( inScopeColPkgs.isEmpty() )
            return false;

        return
            inScopeColPkgs.stream()
                .filter( columnPkg ->
                {
                    if ( shouldExecute( columnPkg, dsPkg.getDelatAnalysisScope(), DeltaAnalysisScope.ModifiableProperty.ALL,
                                    DeltaAnalysisScope.ModifiableProperty.NAME, DeltaAnalysisScope.ModifiableProperty.CONCEPTS ) )
                    {
                        // A CONCEPTS-scoped column with any application concept already assigned
                        // is left out.
                        if ( shouldExecute( columnPkg, dsPkg.getDelatAnalysisScope(), DeltaAnalysisScope.ModifiableProperty.CONCEPTS ) &&
                             columnPkg.getColumnInfo().getSemanticInfo() != null &&
                             columnPkg.getColumnInfo().getSemanticInfo().getConcepts().stream()
                                    .anyMatch( this::isApplicatoinConcept ))
                            return false;
                        return true;
                    }
                    return false;
                })
                .map( this::classify )
                .reduce( Boolean::logicalOr ).orElse( false );
    }

    private boolean classify( ColumnClassificationPkg columnPkg )
    {
        return mOntologies.stream()
                .map( o -> { return classifyEquivalentConcept( columnPkg, o ); } )
                .reduce( Boolean::logicalOr )
                .orElse( false );
    }


    private boolean classifyEquivalentConcept( ColumnClassificationPkg columnPkg, Ontology<OWLOntology> ontology )
    {
        // Taken before any additions; only new candidates change the count, so relevance updates
        // to existing candidates report no change.
        final int candidatesCount = columnPkg.getCandidates().size();
        OWLReasoner reasoner = KnowledgeDiscoveryHelper.getOntologyResourceManager(currentReqCtx)
                .getDomainOntologyManager().getReasoner( ontology );
        final OWLDataFactory factory = ontology.getValue().getOWLOntologyManager().getOWLDataFactory();
        // analyze the equivalent concept for the candidate
        columnPkg.getConcepts().stream().forEach( c->
        {
            OWLClass cClass = factory.getOWLClass( IRI.create( c.getConceptID() ) );
            // getEntitiesMinusTop leaves out the top class, and the namespace filter leaves out
            // application-ontology classes.
            reasoner.getEquivalentClasses( cClass )
                .getEntitiesMinusTop().stream()
                .filter( (e) -> !e.getIRI().getNamespace().startsWith( "http://www.ibm.com/ontologies/waca/application" ))
                .forEach((e) ->
            {
                // The originating concept's confidence becomes the data hint relevance of the
                // equivalent candidate.
                float dataHintScore = c.getConfidence();
                // assign relevance score to the equivalent concept
                float relevanceScore = 1.00f;
                if ( !isIndexable(e.getIRI(), ontology.getValue()) )
                    relevanceScore = 0.01f;
                if ( e.getIRI().equals(MEASURE_ROOT_IRI) )
                    relevanceScore = 0.0115f;

                // Classes already listed among the column's concepts are not added as candidates.
                if ( ! columnPkg.getConcepts().stream()
                    .anyMatch( ec -> IRI.create( ec.getConceptID() ).equals( e.getIRI() ) ) )
                {
                    Candidate cn = new Candidate(e.getIRI() );
                    int pos = columnPkg.getCandidates().indexOf( cn );
                    // A negative index means no equal candidate exists yet, so a fresh one is
                    // added with data value relevance 1.0.
                    if ( pos< 0 )
                        columnPkg.addCandidate(
                                Optional.of( cn.setRelevance( relevanceScore )
                                                    .setDataHintRelevance( dataHintScore )
                                                    .setDataValueRelevance( 1.0f ) ) );
                    else
                    {
                        // if the candidate is already in list, update its relevance score
                        cn = columnPkg.getCandidates().get( pos );
                        // Relevance accumulates but is capped at 1.0; an existing 0.2 plus 0.01
                        // gives 0.21, while 0.5 plus 1.00 gives 1.0.
                        cn.setRelevance( Math.min( 1.0f, relevanceScore + cn.getRelevance() ) )
                            .setDataHintRelevance( dataHintScore )
                            .setDataValueRelevance( 1.0f );
                    }
                }
            });
        });
        return candidatesCount != columnPkg.getCandidates().size();
    }

    /**
     * A class is non-indexable only if some annotation assertion on its IRI, imports included,
     * uses NOT_INDEXABLE_CLASS_PROPERTY_IRI with a boolean literal true; no annotations or a false
     * value leaves it indexable.
     */
    private boolean  isIndexable( IRI c, OWLOntology ontology )
    {
        OWLAnnotationSubject entity = c;
        Set<OWLAnnotationAssertionAxiom > axiom = ontology.getAxioms( OWLAnnotationAssertionAxiom.class,
                OWLAnnotationSubject.class, entity, Imports.INCLUDED, Navigation.IN_SUB_POSITION );
        final boolean notIndexable = ( !axiom.isEmpty()) &&
            axiom.stream().anyMatch(
                a ->  a.getProperty().getIRI().equals( NOT_INDEXABLE_CLASS_PROPERTY_IRI ) &&
                      a.getValue().asLiteral().get().isBoolean() &&
                      a.getValue().asLiteral().get().parseBoolean() );
        if ( notIndexable )
            LOGGER.debug("{} is not indexable", c.getShortForm());
        return !notIndexable;
    }
}
