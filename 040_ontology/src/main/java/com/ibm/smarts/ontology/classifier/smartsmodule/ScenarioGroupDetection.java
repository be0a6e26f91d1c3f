/*
 * Detects planned-versus-actual column pairs in each dataset and records each pair as a SCENARIO
 * logical group on the dataset. A column carrying the Planned concept is matched against every
 * other column of the same dataset. The planned measure is its most confident domain concept that
 * the reasoner places under the measure root, or else its generic Measure concept. Datasets run in
 * parallel, but one dataset's columns run sequentially, so group IDs are read and appended on a
 * single thread per dataset. Every classify path returns false, so the modified flag set by
 * execute is false.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.ColumnClassificationPkg;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.DatasetClassificationPkg;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.LogicalGroup;
import com.ibm.smarts.schema.LogicalGroup.Member;
import com.ibm.smarts.schema.LogicalGroupType;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

public class ScenarioGroupDetection extends AbstractSmartsModuleClassificationStep {

	private List<Ontology<OWLOntology>> mOntologies = null;

	ScenarioGroupDetection(List<Ontology<OWLOntology>> ontologies, RequestContext requestContext) {
		super(requestContext);
		mOntologies = ontologies;
	}

	@Override
	public void execute(SmartsModuleClassificationPkg smPkg) {
		// Results are combined with logical OR; an empty dataset list yields false.
		smPkg.setModified(smPkg.getDatasetClassificationPkgs().parallelStream().map(this::classify).reduce(Boolean::logicalOr).orElse(false));
		clearMDC();
	}

	private boolean classify(DatasetClassificationPkg dsPkg) {		
		mdcDSInfo(dsPkg);
		List<ColumnClassificationPkg> inScopeColPkgs = dsPkg.getInScopeColumnClassificationPkgs();
		if(inScopeColPkgs.isEmpty())
			return false;
		IntStream.range(0, inScopeColPkgs.size()).forEach(i -> classify(i, inScopeColPkgs.get(i), dsPkg));
		return false;
	}

	private boolean classify(int index, ColumnClassificationPkg columnPkg, DatasetClassificationPkg dsPkg) {
		// A column whose only change in the delta scope is aggregation is skipped, keeping its
		// earlier groups as they were.
		if (onlyPropModified(columnPkg, dsPkg.getDelatAnalysisScope(), DeltaAnalysisScope.ModifiableProperty.AGGREGATION)) {
			return false;
		}
		mdcColInfo(index, columnPkg);
		// This needs the column's semantic info to be set; the Planned concept is matched by exact
		// IRI string.
		ConceptInfo plannedConcept = columnPkg.getColumnInfo().getSemanticInfo().getConcepts().stream()
				.filter(c -> c.getConceptID().equals("http://www.ibm.com/ontologies/waca/domain/common#Planned")).findFirst().orElse(null);
		if(plannedConcept != null) {
			// Only the first ontology is consulted, so the list must not be empty.
			Ontology<OWLOntology> ontology = mOntologies.get(0);
			OWLDataFactory factory = ontology.getValue().getOWLOntologyManager().getOWLDataFactory();
			OWLReasoner reasoner = KnowledgeDiscoveryHelper.getOntologyResourceManager(currentReqCtx).getDomainOntologyManager().getReasoner(ontology);
			ConceptInfo plannedMeasure = null;
			// search domain concepts of planned column with descending order of confidence for the most specific planned measure
			// as <planned, actual> and measure <plannned> will be further combined as logical group of transaction measure
			// in case there is no domain concept of planned measure, use measure as plannned measure
			List<ConceptInfo> domainConcepts = columnPkg.getColumnInfo().getSemanticInfo().getConcepts().stream()
					.filter(this::isDomainConcept).sorted(Comparator.comparingDouble(ConceptInfo::getConfidence).reversed()).collect(Collectors.toList());
			// Checking all superclasses, not just direct ones, lets a deep subclass count as a
			// measure. Example: Region at 0.95 (not a measure) is checked before Revenue at 0.9 (a
			// measure), so Revenue is chosen.
			for (ConceptInfo concept : domainConcepts) {
				if (reasoner.getSuperClasses(factory.getOWLClass(IRI.create(concept.getConceptID())), false).containsEntity(factory.getOWLClass(MEASURE_ROOT_IRI))) {
					plannedMeasure = concept;
					break;
				}
			}
			// When no domain concept is a measure, the generic Measure concept stands in; if that
			// is absent too, no group is formed.
			if (plannedMeasure == null)
				plannedMeasure = columnPkg.getColumnInfo().getSemanticInfo().getConcepts().stream()
					.filter(c -> c.getConceptID().equals("http://www.ibm.com/ontologies/waca/domain/common#Measure")).findFirst().orElse(null);
			if(plannedMeasure != null) {
				ConceptInfo targetMeasure = plannedMeasure;
				// All columns are scanned, not only in-scope ones, and each match adds its own
				// group, so one planned column can pair with several actual columns.
				dsPkg.getColumnClassificationPkgs().stream() //search for actual measure in other columns
					.filter(col -> !col.getColumnInfo().getId().equals(columnPkg.getColumnInfo().getId()))
						.forEach(col -> {
							// With the generic measure, the partner must carry Actual and Measure
							// and have the same default aggregation as the planned column.
							if (targetMeasure.getConceptID().equals("http://www.ibm.com/ontologies/waca/domain/common#Measure")) { //planned measure is semantically the same as measure
								ConceptInfo actualConcept = col.getColumnInfo().getSemanticInfo().getConcepts().stream()
									.filter(c -> c.getConceptID().equals("http://www.ibm.com/ontologies/waca/domain/common#Actual")).findFirst().orElse(null);
								// actual measure should be a Measure and have same aggregation function as planned measure
								if (actualConcept != null && (col.getDefaultAggregation() == columnPkg.getDefaultAggregation())
										&& col.getColumnInfo().getSemanticInfo().getConcepts().stream()
											.anyMatch(c -> c.getConceptID().equals("http://www.ibm.com/ontologies/waca/domain/common#Measure")))
									addScenarioGroup(plannedConcept, actualConcept, targetMeasure, columnPkg, col, dsPkg);
							} else {
								// With a specific measure, the partner needs the same concept ID
								// and must not itself be Planned; aggregation is not compared
								// here.
								ConceptInfo actualMeasure = col.getColumnInfo().getSemanticInfo().getConcepts().stream()
									.filter(c -> c.getConceptID().equals(targetMeasure.getConceptID())).findFirst().orElse(null);
								if(actualMeasure != null && col.getColumnInfo().getSemanticInfo().getConcepts().stream()
										.noneMatch(c -> c.getConceptID().equals("http://www.ibm.com/ontologies/waca/domain/common#Planned"))) { // find matched measure and the matched column is not planned
									ConceptInfo actualConcept = col.getColumnInfo().getSemanticInfo().getConcepts().stream()
											.filter(c -> c.getConceptID().equals("http://www.ibm.com/ontologies/waca/domain/common#Actual")).findFirst().orElse(null);
									// A partner with the matching measure but no Actual concept
									// still pairs, using a synthesized Actual concept.
									if (actualConcept == null)
										actualConcept = makeImplicitActualConcept(actualMeasure);
									addScenarioGroup(plannedConcept, actualConcept, targetMeasure, columnPkg, col, dsPkg);
								}
							}
				});
			}
		}
		return false;
	}
	
	private void addScenarioGroup(ConceptInfo plannedConcept, ConceptInfo actualConcept, ConceptInfo plannedMeasure, 
			ColumnClassificationPkg plannedCol, ColumnClassificationPkg actualCol, DatasetClassificationPkg dsPkg) {
		// The group is labelled with the planned measure, and the planned member is added before
		// the actual one.
		LogicalGroup lg = new LogicalGroup();
		lg.setLogicGroupType(LogicalGroupType.SCENARIO);
		lg.setConcept(plannedMeasure);
		lg.setId(String.valueOf(nextGroupID(dsPkg)));
		lg.getMember().add(buildGroupMember(plannedConcept, plannedCol, dsPkg));
		lg.getMember().add(buildGroupMember(actualConcept, actualCol, dsPkg));
		dsPkg.getDataset().getLogicalGroups().add(lg);
	}
	
	private int nextGroupID(DatasetClassificationPkg dsPkg) {
		// IDs must parse as integers, and the last group holds the highest: last ID "3" gives 4,
		// no groups gives 0. A non-numeric last ID throws NumberFormatException.
		return dsPkg.getDataset().getLogicalGroups().isEmpty()? 0 : 
			Integer.parseInt(dsPkg.getDataset().getLogicalGroups().get(dsPkg.getDataset().getLogicalGroups().size() - 1).getId()) + 1;
	}
	
	/**
	 * A member ties the concept to its column and dataset by ID, along with the column's
	 * expression ID.
	 */
	private Member buildGroupMember(ConceptInfo concept, ColumnClassificationPkg colPkg, DatasetClassificationPkg dsPkg) {
		Member member = new Member();
		member.setAttribute(concept);
		member.setColumnId(colPkg.getColumnInfo().getId());
		member.setIdForExpression(colPkg.getColumnInfo().getIdForExpression());
		member.setDatasetId(dsPkg.getDataset().getId());
		return member;
	}
	
	private ConceptInfo makeImplicitActualConcept(ConceptInfo actualMeasure) {
		// Only the Actual IRI and the measure's confidence are set; the concept is not added to
		// the column's semantic info.
		ConceptInfo actualConcept = new ConceptInfo();
		actualConcept.setConceptID("http://www.ibm.com/ontologies/waca/domain/common#Actual");
		actualConcept.setConfidence(actualMeasure.getConfidence());
		return actualConcept;
	}
}
