/*
 * Links each dataset's candidate logical groups into parent-child trees by following the hasPart
 * restrictions that the ontology gives each group's key concept. execute fans out over dataset
 * packages. classify runs once per ontology and starts buildHierarchy from every group that has no
 * parent yet. buildHierarchy recurses, using findChildLevelByConcept to pick which free group
 * fills each part concept. The TNode wrappers are the shared state: once a node gains a parent, it
 * is skipped both as a root and as a child candidate.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.common.util.SampleDataHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.ontology.util.TNode;
import com.ibm.smarts.schema.StatisticType;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

/**
 * 
 * This class detects hierarchy by utilizing "hasPart" restriction defined in the ontology as well as information of the candidate logical groups.
 *
 */
public class HierarchyDetection extends AbstractSmartsModuleClassificationStep {

	private List<Ontology<OWLOntology>> mOntologies = null;

	protected HierarchyDetection(List<Ontology<OWLOntology>> ontologies, RequestContext requestContext) {
		super(requestContext);
		mOntologies = ontologies;
	}

	@Override
	public void execute(SmartsModuleClassificationPkg smPkg) {	
		// The flag is the logical OR of the per-dataset results, so the package is marked modified
		// if any dataset got a hierarchy; with no datasets it is false.
		if(isExecParallel()) {
			smPkg.setModified(smPkg.getDatasetClassificationPkgs().parallelStream()
					.map(this::classify)
					.reduce(Boolean::logicalOr).orElse(false));
		} else {
			smPkg.setModified(smPkg.getDatasetClassificationPkgs().stream()
					.map(this::classify)
					.reduce(Boolean::logicalOr).orElse(false));
		}
		
		// Clears the dataset details that mdcDSInfo put in the logging context for each dataset.
		clearMDC();
	}
	
	private boolean classify(SmartsModuleClassificationPkg.DatasetClassificationPkg dsPkg) {
		mdcDSInfo(dsPkg);
		// reduce does not short-circuit, so every ontology is evaluated; a later ontology that
		// finds hierarchies calls setHierarchies again on the same package.
		return mOntologies.stream().map(o -> classify(dsPkg, o)).reduce(Boolean::logicalOr).orElse(false);
	}

	private boolean classify(SmartsModuleClassificationPkg.DatasetClassificationPkg dsPkg, Ontology<OWLOntology> ontology) {
		List<SmartsModuleClassificationPkg.ColumnClassificationPkg> inScopeColPkgs = dsPkg.getInScopeColumnClassificationPkgs();
		// Returns false without touching the dataset when nothing is in scope or the delta
		// analysis changed only the aggregation property of every in-scope column.
		if(inScopeColPkgs.isEmpty() || 
				inScopeColPkgs.stream().allMatch(colPkg -> onlyPropModified(colPkg, dsPkg.getDelatAnalysisScope(), DeltaAnalysisScope.ModifiableProperty.AGGREGATION))) {
			return false;
		}
		
		OWLDataFactory factory = ontology.getValue().getOWLOntologyManager().getOWLDataFactory();
		OWLReasoner reasoner = KnowledgeDiscoveryHelper.getOntologyResourceManager(currentReqCtx).getDomainOntologyManager().getReasoner(ontology); 
	
		// New TNodes are built on each call, so links made for one ontology never carry over to
		// the next.
		List<TNode<SmartsModuleClassificationPkg.LogicalGroup>> levels = dsPkg.getGroups().stream().map(TNode::new).collect(Collectors.toList());
		for(TNode<SmartsModuleClassificationPkg.LogicalGroup> level : levels) {
			// Groups already attached as children while an earlier root was built are not used as
			// roots again.
			if(level.getParent().isPresent()) {
				continue;
			}
			buildHierarchy(level, Optional.empty(), levels, ontology, reasoner, factory);
		}
		
		// Only parentless nodes with at least one child are kept, so groups with no matching parts
		// are dropped.
		List<TNode<SmartsModuleClassificationPkg.LogicalGroup>>hierarchies = levels.stream()
			.filter(h -> !h.getParent().isPresent() && !h.getChildren().isEmpty())
			.collect(Collectors.toList());
		if(!hierarchies.isEmpty()) {
			dsPkg.setHierarchies(hierarchies);

			return true;
		} 
		return false;
	}
	
	private void buildHierarchy(TNode<SmartsModuleClassificationPkg.LogicalGroup> parentLevel, Optional<OWLClass> parentLevelConcept, List<TNode<SmartsModuleClassificationPkg.LogicalGroup>> levels, 
			Ontology<OWLOntology> ontology, OWLReasoner reasoner, OWLDataFactory factory) {
		// A group needs both a concept key and an ID member column to act as a level; otherwise
		// nothing hangs below it.
		Optional<SmartsModuleClassificationPkg.Candidate> conceptCandidate = parentLevel.getData().getGroupKey();
		if(!conceptCandidate.isPresent()) {
			return;
		}
		Optional<SmartsModuleClassificationPkg.ColumnClassificationPkg> parentLevelColumn = getGroupIDMember(parentLevel.getData());
		if(!parentLevelColumn.isPresent()) {
			return;
		}
		
		// On recursive calls, pConcept is an intermediate part concept that no group matched. This
		// lets the tree skip concepts absent from the data: if Country hasPart Region, Region
		// hasPart City and no Region group exists, a City group is attached straight under the
		// Country node.
		OWLClass pConcept;
		if(parentLevelConcept.isPresent()) {
			pConcept = parentLevelConcept.get();
		} else {
			pConcept = factory.getOWLClass(conceptCandidate.get().getConceptID()); 
		}
		
		Set<OWLClass> childrenLevelConcepts = collectHasPartRestriction(pConcept, ontology.getValue());
		if(childrenLevelConcepts.isEmpty()) {
			return; //Leaf node
		}
		
		// Walks getParent up to the root; excluding these nodes from the candidates keeps a node
		// from becoming its own descendant.
		Set<TNode<SmartsModuleClassificationPkg.LogicalGroup>> ancestors = new HashSet<>();
		Optional<TNode<SmartsModuleClassificationPkg.LogicalGroup>> tempParentLevel = Optional.of(parentLevel);
		for(; tempParentLevel.isPresent(); tempParentLevel = tempParentLevel.get().getParent()) {
			ancestors.add(tempParentLevel.get());
		}
		
		// Sorts candidates by ascending distinct count of their ID column, and groups without one
		// get -1 and sort first. Later grouping and the stable sort keep this order for ties.
		List<TNode<SmartsModuleClassificationPkg.LogicalGroup>> sortedLevels = levels.stream()
		.filter(l -> !ancestors.contains(l))
		.sorted(Comparator.comparing(l-> {
			Optional<SmartsModuleClassificationPkg.ColumnClassificationPkg> idColumn = getGroupIDOrDetailMemberColumn(l.getData(), false);
			if(idColumn.isPresent()) {
				return getStatisticByType(idColumn.get().getColumnInfo(), StatisticType.DISTINCT_COUNT);
			} 
			return -1;
		}))
		.collect(Collectors.toList());
		
		childrenLevelConcepts.stream().forEach(c->{
			Optional<TNode<SmartsModuleClassificationPkg.LogicalGroup>> childLevel = findChildLevelByConcept(c, parentLevelColumn, sortedLevels, reasoner, factory);
			if(childLevel.isPresent()) {
				parentLevel.addChild(childLevel.get());
				// Only recurses into a child that has no children yet, so an already built subtree
				// is not extended a second time.
				if(childLevel.get().getChildren().isEmpty()) {
					buildHierarchy(childLevel.get(), Optional.empty(), levels, ontology, reasoner, factory);
				}
			} else if(!c.equals(pConcept)) {
				buildHierarchy(parentLevel, Optional.of(c), levels, ontology, reasoner, factory);
			}
		});
	}
	
	private Optional<TNode<SmartsModuleClassificationPkg.LogicalGroup>> findChildLevelByConcept(OWLClass concept, Optional<SmartsModuleClassificationPkg.ColumnClassificationPkg> parentLevelColumn, List<TNode<SmartsModuleClassificationPkg.LogicalGroup>> levels, OWLReasoner reasoner, OWLDataFactory factory) {
		// The first pass requires a parentless group whose key concept IRI equals the part
		// concept, that is not a single-measure group, and whose ID column has a one-to-many
		// association from the parent's ID column.
		List<TNode<SmartsModuleClassificationPkg.LogicalGroup>> childrenLevelCandidates = levels.stream().sequential()
				.filter(h -> !h.getParent().isPresent())
				.filter(h -> h.getData().getGroupKey().isPresent() && h.getData().getGroupKey().get().getConceptID().equals(concept.getIRI()))
				.filter(h -> !isMeasureGroup(h.getData(), reasoner, factory))
				.filter(h -> haveOneManyAssociation(parentLevelColumn, getGroupIDOrDetailMemberColumn(h.getData(), false))) //Ensure one-many association between parent ID column and child ID column
				.collect(Collectors.toList());
		
		if(childrenLevelCandidates.isEmpty()) {
			//Fall back to candidates without requiring a one-many association between the ID columns
			childrenLevelCandidates = levels.stream().sequential()
					.filter(h -> !h.getParent().isPresent())
					.filter(h -> h.getData().getGroupKey().isPresent() && h.getData().getGroupKey().get().getConceptID().equals(concept.getIRI()))
					.filter(h -> !isMeasureGroup(h.getData(), reasoner, factory))
					.collect(Collectors.toList()); 
		}
			
		if(childrenLevelCandidates.isEmpty()) {
			return Optional.empty();
		}

		if(childrenLevelCandidates.size() == 1) {
			return Optional.of(childrenLevelCandidates.get(0));
		} 
			
		//More than one Candidate
		Map<Integer, List<TNode<SmartsModuleClassificationPkg.LogicalGroup>>> mapScoreToLevel = childrenLevelCandidates.stream().collect(Collectors.groupingBy
				(c -> getNameMatchingScore(getGroupIDOrDetailMemberColumn(c.getData(), false), parentLevelColumn)));			
			

		// Ties on the highest name-matching score between the parent's and candidate's ID columns
		// go on to a distinct-count comparison below.
		Integer maxScore = mapScoreToLevel.keySet().stream().reduce(Integer::max).orElse(-1); 
		List<TNode<SmartsModuleClassificationPkg.LogicalGroup>> bestCandidates = mapScoreToLevel.get(maxScore);
		if(bestCandidates.isEmpty()) {
			return Optional.empty();	
		} 

		if(bestCandidates.size() == 1) {
			return Optional.of(bestCandidates.get(0));	
		} 
		
		//If there are multiple best candidates, return the candidate having smallest distinct values
		bestCandidates = bestCandidates.stream().sorted(Comparator.comparing(c -> {
			// This tie-break passes true to getGroupIDOrDetailMemberColumn, whereas the earlier
			// sort passed false.
			Optional<SmartsModuleClassificationPkg.ColumnClassificationPkg> idColumn = getGroupIDOrDetailMemberColumn(c.getData(), true);
			if(idColumn.isPresent()) {
				return getStatisticByType(idColumn.get().getColumnInfo(), StatisticType.DISTINCT_COUNT);
			} 
			return -1;
		})).collect(Collectors.toList());
		
		// The smallest distinct count wins, and a candidate without an ID column scores -1, so it
		// wins over any counted one.
		return Optional.of(bestCandidates.get(0));		
	}
	
	private boolean haveOneManyAssociation(Optional<SmartsModuleClassificationPkg.ColumnClassificationPkg> left, Optional<SmartsModuleClassificationPkg.ColumnClassificationPkg> right) {
		// A missing column on either side means no association, so such groups can only be chosen
		// through the fallback pass.
		if(!left.isPresent() || !right.isPresent()) {
			return false; 
		}
		
		return SampleDataHelper.haveOneManyAssociation(left.get().getColumnInfo(), right.get().getColumnInfo());
	}
	
	private boolean isMeasureGroup(SmartsModuleClassificationPkg.LogicalGroup group, OWLReasoner reasoner, OWLDataFactory factory) {
		// Only groups with exactly one member count as measure groups, judged by the reasoner on
		// that member's column; groups with more members are never excluded here.
		if((group.getGroupMembers().size() == 1) //Single column group
		&& isMeasureColumn(group.getGroupMembers().get(0).getSecond(), reasoner, factory)){
			return true;
		} 

		return false;
	}
	
}
