/*
 * Decides, for each in-scope column of each dataset, which ontology class the column's values
 * stand for as an entity, and records the result as entity candidates on the column package.
 * execute fans out over datasets, then columns (in parallel when isExecParallel allows), then each
 * configured ontology, and ORs every boolean result so the package is marked modified when any
 * column changed. For each column and ontology a head is chosen from domain concepts or the most
 * relevant candidates. An entity head moves under a default identifier, caption or description
 * attribute, while any other head gets entity classes looked up for it. The other candidates are
 * then reconciled with the head's entities, and a positive entity-root candidate becomes the
 * entity of a default attribute when no real entity was found.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.common.pipeline.DeltaAnalysisScope.ModifiableProperty;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.Candidate;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.ColumnClassificationPkg;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.DatasetClassificationPkg;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.schema.ConceptInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLNamedObject;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.slf4j.MDC;

/**
 * This class is to elect entity candidates, assuming the headCandidate is the entity itself. For example given
 * [DepartmentID, ProductID, SupervisorID], if DepartmentID is selected as the head candidate, 
 * it should be converted to Department's default attribute. Basically, this class will 
 * <ol>
 * <li> FindHead candidate among all candidates </li>
 * <li> If head candidate is not entity (Group), find entities of head candidate among all candidates </li>
 * <li> If head candidate is entity (Individual), convert head candidate precisely as a default attribute of itself, and this default attribute remove itself from entity candidate. 
 *      If head candidate is entity (Individual), but no candidates mapping to default attribute, internally(not physically) create one, by leveraging its precisely type </li>
 * <li> Resolve the other candidates of the column against the entity candidates of the head
 * </ol>
 */
public class EntityCandidateElection extends AbstractSmartsModuleClassificationStep {
    /**
     * Each ontology in this list is applied to every column in turn, and a column counts as
     * modified if any of them changed it.
     */
    private List<Ontology<OWLOntology>> ontologies = null;

    EntityCandidateElection(List<Ontology<OWLOntology>> ontologies, RequestContext requestContext) {
        super(requestContext);
        this.ontologies = ontologies;
    }

    /**
     * Dataset results are combined with reduce rather than anyMatch, so every dataset is
     * classified even after one reports a change. An empty dataset list yields false through
     * orElse. MDC is cleared only after the whole stream finishes.
     */
    @Override
    public void execute(SmartsModuleClassificationPkg smPkg) {
         smPkg.setModified(
            smPkg.getDatasetClassificationPkgs().parallelStream()
                .map(this::classify)
                .reduce(Boolean::logicalOr)
                .orElse(false)
        );
        clearMDC();
    }

    /**
     * Returns false for a dataset with no in-scope columns. Otherwise each column is classified
     * with its position in the in-scope list, which is used only for the logging context. Columns
     * run one after another or in parallel depending on isExecParallel, and the OR-reduce again
     * forces every column to run.
     */
    private boolean classify(DatasetClassificationPkg dsPkg) {
        MDC.put("DatasetID", "[" + dsPkg.getDataset().getId() + "]");
        List<ColumnClassificationPkg> inScopeColPkgs = dsPkg.getInScopeColumnClassificationPkgs();
        if (inScopeColPkgs.isEmpty()) return false;
        return isExecParallel()
            ? IntStream.range(0, inScopeColPkgs.size()).parallel().mapToObj(i -> classify(i, inScopeColPkgs.get(i), dsPkg.getDelatAnalysisScope())).reduce(Boolean::logicalOr).orElse(false)
            : IntStream.range(0, inScopeColPkgs.size()).mapToObj(i -> classify(i, inScopeColPkgs.get(i), dsPkg.getDelatAnalysisScope())).reduce(Boolean::logicalOr).orElse(false)
        ;
    }

    private boolean classify(int index, ColumnClassificationPkg columnPkg, DeltaAnalysisScope deltaAnalysisScope) {
        // A column is skipped and reports no change when shouldExecute rejects it for this delta
        // scope and the ALL, CONCEPTS, USAGE and NAME properties.
        if (!shouldExecute(columnPkg, deltaAnalysisScope, ModifiableProperty.ALL, ModifiableProperty.CONCEPTS, ModifiableProperty.USAGE, ModifiableProperty.NAME))
            return false;
        MDC.put("ColumnIndex", "[" + index + "]");
        MDC.put("ColumnID", "[" + columnPkg.getColumnInfo().getName() + "]");
        // Every ontology works on the same column package, so later ontologies see the candidates
        // and entity candidates already rewritten by earlier ones.
        return ontologies.stream()
            .map(o -> electEntityCandidates(columnPkg, o))
            .reduce(Boolean::logicalOr)
            .orElse(false);
    }

    private boolean electEntityCandidates(ColumnClassificationPkg columnPkg, Ontology<OWLOntology> ontology) {
        // There is nothing to elect when the column has neither candidates nor a domain concept.
        // This guard also ensures getHeadCandidate has at least one candidate whenever it falls
        // back to the candidate list.
        if (columnPkg.getCandidates().isEmpty() && !columnPkg.getConcepts().stream().anyMatch(this::isDomainConcept))
            return false;
        OWLDataFactory factory = ontology.getValue().getOWLOntologyManager().getOWLDataFactory();
        OWLReasoner reasoner = KnowledgeDiscoveryHelper.getOntologyResourceManager(currentReqCtx).getDomainOntologyManager().getReasoner(ontology);
        // Columns accepted by isActualMeasureColumn are left untouched.
        if (isActualMeasureColumn(columnPkg, reasoner, factory))
        	return false;
        // Acts as a mutable flag shared with the helper methods: each helper appends true when it
        // changes the column, and an empty list means no change.
        List<Boolean> modifiedFlag = new ArrayList<>();
        Optional<Candidate> headCandidate = getHeadCandidate(columnPkg, factory, reasoner);
        // A missing head (every candidate relevance is negative) or a measure head never produces
        // entities.
        if (!headCandidate.isPresent() || isMeasure(headCandidate.get(), reasoner, factory))
            return false;
        Candidate head = headCandidate.get();
        LOGGER.info("Find entity candidate [{}] for non-measure column {}", head.toString(), columnPkg.getColumnInfo().getId());
        // An entity head is itself the entity, so it moves under a default attribute. Any other
        // head is treated as a group whose entity subclasses are looked up and attached to it.
        if (isEntity(head, reasoner, factory)) {
            setHeadEntityDefaultAttribute(columnPkg, ontology, factory, reasoner, modifiedFlag, head);
        }else {
			findEntityCandidates(columnPkg, ontology, factory, reasoner, modifiedFlag, head);
		}
		// Resolution and the entity-root fallback run after either branch, and the fallback checks
		// the entity candidates left after resolution.
		resolveEntityWithinColumn(columnPkg, factory, reasoner, modifiedFlag, head);
        addEntityDefaultAttribute(columnPkg, ontology, factory, reasoner, modifiedFlag);
        return !modifiedFlag.isEmpty();
    }

	private void findEntityCandidates(ColumnClassificationPkg columnPkg, Ontology<OWLOntology> ontology, OWLDataFactory factory, OWLReasoner reasoner,
			List<Boolean> modifiedFlag, Candidate head) {
		// Entities found for the head's class become candidates that inherit the head's three
		// relevance scores. They are kept only if isEntity confirms them, and collecting them in a
		// set merges duplicates. The flag is set only when at least one survives.
		OWLClass aClass = factory.getOWLClass(head.getConceptID());
		Set<Candidate> aClassEntities = getEntities(aClass, ontology.getValue(), reasoner, factory).stream()
				.map(e -> new Candidate(e.getIRI())
						.setRelevance(head.getRelevance())
						.setDataHintRelevance(head.getDataHintRelevance())
						.setDataValueRelevance(head.getDataValueRelevance()))
				.filter(e -> isEntity(e, reasoner, factory)).collect(Collectors.toSet());
		if (!aClassEntities.isEmpty()) {
		    columnPkg.getEntityCandidates(head).addAll(aClassEntities);
		    modifiedFlag.add(true);
		    LOGGER.info("Entity candidate of {} = {}", aClass.getIRI().getShortForm(), aClassEntities.stream().map(e -> e.getConceptID().getShortForm()).collect(Collectors.joining(",")));
		}
	}

	private void setHeadEntityDefaultAttribute(ColumnClassificationPkg columnPkg, Ontology<OWLOntology> ontology,
			OWLDataFactory factory, OWLReasoner reasoner, List<Boolean> modifiedFlag, Candidate head) {
		// The head becomes the entity candidate stored under the chosen default attribute and
		// leaves the plain candidate list. The attribute is added as a candidate only when it is
		// not already there, so repeated runs do not duplicate it. This path always marks the
		// column modified.
		Candidate defaultAttribute = getDefaultAttribute(columnPkg, ontology, factory, reasoner);
		LOGGER.info("Convert Candidate {} to entity of {}", head.getConceptID().getShortForm(), defaultAttribute.getConceptID().getShortForm());
		columnPkg.getEntityCandidates(defaultAttribute).add(head);
		columnPkg.getCandidates().remove(head);
		if (!columnPkg.getCandidates().contains(defaultAttribute)) {
		    columnPkg.addCandidate(Optional.of(defaultAttribute));
		}
		modifiedFlag.add(true);
	}

	private void addEntityDefaultAttribute(ColumnClassificationPkg columnPkg, Ontology<OWLOntology> ontology,
			OWLDataFactory factory, OWLReasoner reasoner, List<Boolean> modifiedFlag) {
		// Fallback for columns that matched only the generic entity root: it takes the first root
		// candidate with relevance above zero.
		Optional<Candidate> entityRoot = columnPkg.getCandidates().stream()
		        .filter(c -> c.getConceptID().equals(ENTITY_ROOT_IRI) && Float.compare(c.getRelevance(), 0) > 0).findFirst();
		// create a default attribute when possible
		if (columnPkg.getAllEntityCandidates().values().stream().flatMap(Collection::stream).filter(c -> isEntity(c, reasoner, factory)).count() == 0 && entityRoot.isPresent()) {
		    // This runs only when no entity candidate under any key passes isEntity, so a column
		    // that already has a real entity keeps it, and measure columns are excluded. The
		    // conversion then works like setHeadEntityDefaultAttribute, with the root in place of
		    // the head.
		    if (!isMeasureColumn(columnPkg, reasoner, factory)) {
		        Candidate defaultAttribute = getDefaultAttribute(columnPkg, ontology, factory, reasoner);
		        LOGGER.info("Convert Candidate {} to entity of {}", entityRoot.get().getConceptID().getShortForm(), defaultAttribute.getConceptID().getShortForm());
		        columnPkg.getEntityCandidates(defaultAttribute).add(entityRoot.get());
		        columnPkg.getCandidates().remove(entityRoot.get());
		        if (!columnPkg.getCandidates().contains(defaultAttribute)) {
		            columnPkg.addCandidate(Optional.of(defaultAttribute));
		        }
		        modifiedFlag.add(true);
		    }
		}
	}

	private void resolveEntityWithinColumn(ColumnClassificationPkg columnPkg, OWLDataFactory factory,
			OWLReasoner reasoner, List<Boolean> modifiedFlag, Candidate head) {
		if (!columnPkg.getCandidates().isEmpty()) {
		    List<Candidate> toBeRemoved = new ArrayList<>();
		    // Every candidate but the head itself is resolved; the head may be absent from the
		    // list (domain concept or moved entity) or not at index 0. Removals are collected and
		    // applied after the loop so indices stay valid during iteration.
		    IntStream.range(0, columnPkg.getCandidates().size())
		            .filter(i -> !columnPkg.getCandidates().get(i).equals(head)).forEach(i -> {
		        Candidate aCandidate = columnPkg.getCandidates().get(i);
		        // When the candidate and one of the head's entities lie on the same subclass
		        // chain, the more specific class is returned. For example, with entity Employee,
		        // candidate Manager gives Manager and candidate Person gives Employee.
		        Optional<Candidate> entity = getIntersectionCandidate(columnPkg.getEntityCandidates(head), aCandidate, reasoner, factory);
		        if (entity.isPresent()) {
		            // a measure with negative relevance drops the entities of head
		            if (Float.compare(entity.get().getRelevance(), 0) < 0 && isMeasure(entity.get(), reasoner, factory)) {
		                // The head's whole entity set is removed, and the negatively scored
		                // measure is queued for removal from the candidate list.
		                columnPkg.getAllEntityCandidates().remove(head);
		                toBeRemoved.add(entity.get());
		            } else { 
			            // replace an abstract or less relevant entity by the intersecting one
			            Candidate can = columnPkg.getEntityCandidates(head).iterator().next();
			            // Only the first element the set's iterator yields is compared. For
			            // example, an existing entity at relevance 0.4 is replaced when the
			            // current candidate scores 0.6 or 0.4, but it is kept against 0.3 unless
			            // isAbstractEntity holds for it.
			            if (isAbstractEntity(can) || (Float.compare(can.getRelevance(), aCandidate.getRelevance()) <= 0)) {
			                columnPkg.getEntityCandidates(head).clear();
			                columnPkg.getEntityCandidates(head).add(entity.get());
			                toBeRemoved.add(entity.get());
			            }
		            }
		            // The column counts as modified whenever an intersection is found, even if
		            // neither branch replaced or removed anything.
		            modifiedFlag.add(true);
		        }
		    });
		    if (!toBeRemoved.isEmpty()) {
		        LOGGER.info("Removed candidates [{}] from column [{}]", toBeRemoved.toString(), columnPkg.getColumnInfo().getName());
		    }
		    columnPkg.getCandidates().removeAll(toBeRemoved);
		}
	}

    
    private Optional<Candidate> getHeadCandidate(ColumnClassificationPkg columnPkg, OWLDataFactory factory, OWLReasoner reasoner) {
    	// The highest-confidence domain concept wins outright and becomes a synthetic head with
    	// relevance 1, even if it is not among the candidates.
    	Optional<ConceptInfo> headConcept = columnPkg.getConcepts().stream()
    		.filter(this::isDomainConcept)
    		.sorted(Comparator.comparingDouble(ConceptInfo::getConfidence).reversed())
    		.findFirst();
        if (headConcept.isPresent()) {
            Candidate headCandidate = new Candidate(IRI.create(headConcept.get().getConceptID()));
            headCandidate.setConfidence(headConcept.get().getConfidence());
            headCandidate.setRelevance(1);
        	return Optional.of(headCandidate);
     	}
        
    	// Sorts the column's own candidate list in place, so later steps see it in descending
    	// relevance order. A maximum of exactly zero still yields a head; only an all-negative
    	// list returns empty.
    	columnPkg.getCandidates().sort((c1, c2) -> Float.compare(c2.getRelevance(), c1.getRelevance())); // descending order
    	float maxRelevance = columnPkg.getCandidates().get(0).getRelevance();
    	if (Float.compare(maxRelevance, 0) < 0)
    		return Optional.empty();
    	
    	// Every candidate tied at the maximum relevance is a head contender.
    	List<Candidate> potentialHead = columnPkg.getCandidates().stream().filter(c1 -> Float.compare(c1.getRelevance(), maxRelevance) == 0).collect(Collectors.toList());
    	Set<OWLClass> potentialHeadSet = potentialHead.stream().map(h -> factory.getOWLClass(h.getConceptID())).collect(Collectors.toSet());
    	// filter out super classes if any
    	for (Iterator<Candidate> it = potentialHead.iterator(); potentialHead.size() > 1 && it.hasNext();) {
    		Candidate c = it.next();
    		// A contender is dropped when another contender appears among its descendants at any
    		// depth, which keeps the most specific class. With Person and Employee tied and
    		// Employee under Person, Person is removed. The loop stops once one contender remains,
    		// so this never empties the list.
    		Set<OWLClass> descendants = reasoner.getSubClasses(factory.getOWLClass(c.getConceptID()), false).getFlattened();
    		if (descendants.removeAll(potentialHeadSet))
    			it.remove();
    	}
    	Optional<Candidate> head = Optional.empty();
    	if (!potentialHead.isEmpty()) {
			// if multiple, sort by alphabetical order
			if (potentialHead.size() > 1)
				potentialHead.sort((c1, c2) -> c1.getConceptID().getShortForm().compareTo(c2.getConceptID().getShortForm()));
			// Ordering by short form makes the choice among remaining ties deterministic, whatever
			// order the relevance sort left them in.
			head = Optional.of(potentialHead.get(0));
    	}
    	return head;
    }

    private Candidate getDefaultAttribute(ColumnClassificationPkg columnPkg, Ontology<OWLOntology> ontology, OWLDataFactory factory, OWLReasoner reasoner) {
        // The accepted default attributes are identifier, caption and description together with
        // all their subclasses. The most relevant positively scored candidate among them is
        // reused.
        Set<IRI> defaultAtts = new HashSet<>();
        defaultAtts.add(IDENTIFIER_IRI);
        defaultAtts.add(CAPTION_IRI);
        defaultAtts.add(DESCRIPTION_IRI);
        defaultAtts.addAll(getSubClasses(factory, reasoner, IDENTIFIER_IRI));
        defaultAtts.addAll(getSubClasses(factory, reasoner, CAPTION_IRI));
        defaultAtts.addAll(getSubClasses(factory, reasoner, DESCRIPTION_IRI));

        Optional<Candidate> attr = columnPkg.getCandidates().stream()
                .filter(c -> defaultAtts.contains(c.getConceptID()))
                .filter(c -> Float.compare(c.getRelevance(), 0) > 0)
                .sorted(Comparator.comparing(Candidate::getRelevance).reversed()).findFirst();

        if (attr.isPresent()) 
        	return attr.get();
        // Without such a candidate a synthetic one is built. It is identifier when
        // isApplicableConcept allows it, otherwise caption unless a caption candidate exists (here
        // it can only have relevance zero or below), otherwise description. Its relevance of 0.01
        // is above zero, so once it is added to the column, a later call, such as the one for the
        // next ontology, reuses it instead of creating another.
        Candidate defaultAttribute = null;
        Map<IRI, List<ConceptInfo>> propertyValues = new HashMap<>();
        List<ConceptInfo> patterns = columnPkg.getConcepts();
        propertyValues.put(HAS_PATTERN_PROPERTY_IRI, patterns);
        
        if (isApplicableConcept(IDENTIFIER_IRI, columnPkg, ontology, factory, reasoner)) {
            defaultAttribute = new Candidate(IDENTIFIER_IRI).setRelevance(0.01f).setDataHintRelevance(1).setDataValueRelevance(1);
        } else if (!columnPkg.getCandidates().stream().anyMatch(c -> c.getConceptID().equals(CAPTION_IRI))) {
            defaultAttribute = new Candidate(CAPTION_IRI).setRelevance(0.01f).setDataHintRelevance(1).setDataValueRelevance(1);
        } else {
            defaultAttribute = new Candidate(DESCRIPTION_IRI).setRelevance(0.01f).setDataHintRelevance(1).setDataValueRelevance(1);
        }
        return defaultAttribute;
    }
    
	/**
	 * Returns subclasses at every depth, not only direct ones, as IRIs.
	 */
	private Set<IRI> getSubClasses(OWLDataFactory factory, OWLReasoner reasoner, IRI aConcept) {
		return reasoner.getSubClasses(factory.getOWLClass(aConcept), false).getFlattened().stream().map(OWLNamedObject::getIRI).collect(Collectors.toSet());
	}
	
	private Set<IRI> getSuperClasses(OWLDataFactory factory, OWLReasoner reasoner, IRI aConcept) {
		return reasoner.getSuperClasses(factory.getOWLClass(aConcept), false).getFlattened().stream().map(OWLNamedObject::getIRI).collect(Collectors.toSet());
	}
    
    /**
     * Returns the candidate when it is already one of the entities or lies below one of them.
     * Otherwise it returns the first entity lying below the candidate, or empty when they are
     * unrelated. Which entity comes first depends on the set's iteration order.
     */
    private Optional<Candidate> getIntersectionCandidate(Set<Candidate> entities, Candidate candidate, OWLReasoner reasoner, OWLDataFactory factory) {
        // candidate is in the entity set, or one of its super classes is in the entity set
        if (entities.contains(candidate) || entities.stream().map(e -> factory.getOWLClass(e.getConceptID())).anyMatch(e -> reasoner.getSubClasses(e, false).getFlattened().contains(factory.getOWLClass(candidate.getConceptID()))))
            return Optional.of(candidate);
        OWLClass candidateClass = factory.getOWLClass(candidate.getConceptID());
        return entities.stream().filter(e ->{ 
            OWLClass eClass = factory.getOWLClass(e.getConceptID());
            return reasoner.getSuperClasses(eClass, false).getFlattened().contains(candidateClass);
        }).findFirst();
    }

}
