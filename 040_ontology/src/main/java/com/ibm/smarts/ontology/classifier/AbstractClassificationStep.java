/*
 * Base for classification steps that run within one request: it keeps the request context and
 * reads the knowledge-discovery configuration and the common domain ontology from it on each call.
 * Visibility checks hand that ontology to the inherited annotation lookup. inDetectedDomains
 * matches a concept's namespace against ontologies reachable through imports.
 */
package com.ibm.smarts.ontology.classifier;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.schema.ConceptInfo;

import java.util.List;
import java.util.Properties;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntology;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractClassificationStep<T> extends ConceptClassificationCommon implements ClassificationStep<T>
{
    public static final IRI MEASURE_ROOT_IRI = IRI.create("http://www.ibm.com/ontologies/waca/domain/common#Measure");
    public static final IRI ENTITY_ROOT_IRI = IRI.create("http://www.ibm.com/ontologies/waca/domain/common#Entity");
    public static final IRI EMPTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/domain/common#Empty");
    public static final IRI STRING_IRI = IRI.create("http://www.ibm.com/ontologies/waca/domain/common#String");

    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractClassificationStep.class);

    /**
     * Every lookup of the ontology resource manager starts from this context; it is set once in
     * the constructor.
     */
    protected final RequestContext currentReqCtx;

    protected AbstractClassificationStep(RequestContext requestContext)
    {
        this.currentReqCtx = requestContext;
    }

    // namespace of the IRI without its trailing separator
    static public String getOntologyID(IRI iri)
    {
        // Drops exactly one final character, e.g. namespace "a/common#" gives "a/common". An empty
        // namespace makes the end index -1, and substring throws.
        return iri.getNamespace().substring(0, iri.getNamespace().length()- 1);
    }

    protected boolean isExecParallel()
    {
        Properties config = KnowledgeDiscoveryHelper.getOntologyResourceManager(this.currentReqCtx).getKnowledgeDiscoveryConfig();
        String execParallel = config.getProperty("smarts.ontology.classification.parallel");
        // A missing property yields null, which Boolean.valueOf maps to false; only "true", in any
        // letter case, gives true.
        return Boolean.valueOf(execParallel);
    }

    protected boolean isVisibleClass(ConceptInfo concept, boolean bDefault)
    {
        return isVisibleClass(IRI.create(concept.getConceptID()), bDefault);
    }

    protected boolean isVisibleClass(IRI conceptID, boolean bDefault)
    {
        // The common domain ontology is fetched anew on every call, so visibility is judged
        // against it and its imports, whichever ontology the concept belongs to.
        Ontology<OWLOntology> ontology = KnowledgeDiscoveryHelper.getOntologyResourceManager(this.currentReqCtx).getDomainOntologyManager().getOntology("http://www.ibm.com/ontologies/waca/domain/common");
        return isVisibleClass(conceptID, bDefault, ontology.getValue());
    }

    /**
     * True only if some ontology in the imports closure of some listed ontology, other than the
     * application ontology, has an IRI equal to the concept's namespace minus its separator; an
     * empty list gives false.
     */
    static public boolean inDetectedDomains(List<Ontology<OWLOntology>> ontologies, String conceptID)
    {
        String ontologyID = getOntologyID(IRI.create(conceptID));
        return ontologies.stream()                                    // for each detected domain
                .flatMap(onto -> onto.getValue().getImportsClosure().stream())   // and every ontology it imports
                .map(o -> o.getOntologyID().getOntologyIRI().get().toString())             // get its IRI
                .filter(oID -> !oID.equals("http://www.ibm.com/ontologies/waca/application")) // that's not application
                .anyMatch(oID -> oID.equals(ontologyID));                      // matched if equal to ontologyID
    }
}
