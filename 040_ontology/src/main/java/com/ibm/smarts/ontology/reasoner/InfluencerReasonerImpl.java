/*
 * Ranks the concepts that influence a given concept in an OWL domain ontology, scoring each by how
 * far from the target it was found. The public inferInfluencers first picks the domain ontology
 * whose id matches the concept. The private overload then walks the target class with a
 * RelationshipNavigator bound to the hasInfluencer property and that domain's reasoner. It turns
 * the navigator's class-to-hop map into pairs of class IRI and score. The resource manager
 * supplies both the ontology list and the reasoner for each ontology.
 */
package com.ibm.smarts.ontology.reasoner;

import com.ibm.smarts.internal.ontology.api.InfluencerReasoner;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.exceptions.InvalidOntologyDomainException;
import com.ibm.smarts.ontology.ontologymanager.OntologyResourceManager;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.util.OntologyCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

@SuppressWarnings({"PMD.AvoidStringBufferField", "PMD.CommentSize"})
public class InfluencerReasonerImpl extends OntologyCommon implements InfluencerReasoner {

	// Supplies the domain ontology list and the reasoner for each domain ontology.
	private OntologyResourceManager resourceManager;

	// Only restrictions on this property are followed when inferring influencers.
	private static final IRI HAS_INFLUENCER_PROPERTY_IRI = IRI
			.create("http://www.ibm.com/ontologies/waca/application#hasInfluencer");
	// Used only by getChildrenLevelsConcepts.
	private static final IRI HAS_ATTRIBUTE_PROPERTY_IRI = IRI
			.create("http://www.ibm.com/ontologies/waca/application#hasAttribute");

	public InfluencerReasonerImpl(OntologyResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	@Override
	public List<Pair<String, Float>> inferInfluencers(ConceptInfo conceptInfo) {
		// Throws InvalidOntologyDomainException before any navigation if no loaded domain matches
		// the concept's ontology id.
		return inferInfluencers(conceptInfo, resolveDomain(conceptInfo));
	}

	private List<Pair<String, Float>> inferInfluencers(ConceptInfo conceptInfo, Ontology<OWLOntology> ontology) {
		OWLDataFactory df = ontology.getValue().getOWLOntologyManager().getOWLDataFactory();
		OWLReasoner reasoner = this.resourceManager.getDomainOntologyManager().getReasoner(ontology);
		// The concept id is read as the full IRI of a named class in the domain.
		OWLClass target = df.getOWLClass(IRI.create(conceptInfo.getConceptID()));
		RelationshipNavigator rw = new RelationshipNavigator(ontology.getValue(), reasoner, HAS_INFLUENCER_PROPERTY_IRI);
		try {
			// Visiting fills the navigator's distance map with the named classes reached through
			// hasInfluencer restrictions, each keyed to the smallest hop count at which it was
			// met.
			target.accept(rw);
			if (rw.getDistanceMap().isEmpty()) {
				return new ArrayList<>(0);
			}
			// The entries are copied out before scoring because dispose in the finally block
			// clears the navigator's map.
			List<Pair<OWLClassExpression, Integer>> candidates = new ArrayList<>(rw.getDistanceMap().size());
			rw.getDistanceMap()
					.entrySet()
					.forEach(entry -> candidates.add(new ImmutablePair<>(entry.getKey(), entry.getValue())));
			
			// The stream is collected while the return expression is evaluated, so the list is
			// complete before the finally block clears the map. The target itself is dropped by
			// comparing its id with each IRI string.
			return candidates.stream()
					.map(c -> pair(c))
					.filter(pair -> !conceptInfo.getConceptID().equals(pair.getKey()))
					.collect(Collectors.toList());
		}
		finally {
			rw.dispose();
		}
	}

	//gives influence score = 1 - 5% for each level of separation from target
	private Pair<String, Float> pair(Pair<OWLClassExpression, Integer> pair) {
		// Example: a class found at hop 1 scores 1 - 0.05 * 0 = 1.0, and one found at hop 3 scores
		// 1 - 0.05 * 2 = 0.9.
		return new ImmutablePair<>(pair.getLeft().asOWLClass().getIRI().toString(),
				(float) (1 - 0.05 * (pair.getRight() - 1)));
	}

	private Ontology<OWLOntology> resolveDomain(ConceptInfo conceptInfo) {
		List<Ontology<OWLOntology>> domains = this.resourceManager.getDomainOntologyManager().getOntologies();
		// Ids are compared with equals, and the first matching domain wins if several share an id.
		Optional<Ontology<OWLOntology>> onto = domains.stream().filter(o -> o.getOntologyID().equals(ConceptsUtil.getOntologyId(conceptInfo))).findFirst();
		return onto.orElseThrow(() -> new InvalidOntologyDomainException(String.format("Invalid ontology domain: [%s]", ConceptsUtil.getOntologyId(conceptInfo))));
	}
	
	
	// Returns only the OWLClass values that an ExistentialRestrictionCollector, run over this one
	// ontology with the hasAttribute property, reports for the class; other expression kinds are
	// filtered out.
	private Set<OWLClass> getChildrenLevelsConcepts(OWLClass cClass, OWLOntology ontology){
		ExistentialRestrictionCollector restrictionVisitor = new ExistentialRestrictionCollector(Collections.singleton(ontology), Collections.singletonList(HAS_ATTRIBUTE_PROPERTY_IRI), false);
		cClass.accept(restrictionVisitor);
		return restrictionVisitor.getRestrictedProperties().stream().filter(c -> c instanceof OWLClass).map(c -> (OWLClass)c).collect(Collectors.toSet());
	}


}
