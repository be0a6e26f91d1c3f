/*
 * Raises candidate relevance scores for each in-scope column using two kinds of ontology
 * restrictions found on the candidate's class: data hints and boost factors. execute goes through
 * every dataset, and each dataset's columns are processed sequentially or in parallel depending on
 * isExecParallel. A column is processed only if shouldExecute accepts it for the dataset's delta
 * scope. It is then processed once per ontology, with that ontology's reasoner. Adjustments only
 * add to relevance and accumulate across ontologies. Logging context is set per dataset and column
 * and cleared once all datasets are done.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.Candidate;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.ColumnClassificationPkg;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.DatasetClassificationPkg;
import com.ibm.smarts.ontology.reasoner.ClassCollector;
import com.ibm.smarts.ontology.reasoner.DataHintEvaluator;
import com.ibm.smarts.ontology.reasoner.ExistentialRestrictionCollector;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.schema.ConceptInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDataHasValue;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.util.OWLObjectVisitorAdapter;

public class RelevanceScoreAdjustment extends AbstractSmartsModuleClassificationStep {

	/**
	 * Every column is processed against each ontology in list order, so a candidate can be raised
	 * once per ontology.
	 */
	private List<Ontology<OWLOntology>> mOntologies = null;

	RelevanceScoreAdjustment(List<Ontology<OWLOntology>> ontologies, RequestContext requestContext) {
		super(requestContext);
		mOntologies = ontologies;
	}

	@Override
	public void execute(SmartsModuleClassificationPkg smPkg) {
		smPkg.getDatasetClassificationPkgs().forEach(this::classify);
		clearMDC();
	}

	private void classify(DatasetClassificationPkg dsPkg) {	
		mdcDSInfo(dsPkg);
		List<ColumnClassificationPkg> inScopeColPkgs = dsPkg.getInScopeColumnClassificationPkgs();
		// A dataset with no in-scope columns is skipped before any column work is scheduled.
		if(inScopeColPkgs.isEmpty())
			return;
		// Each column index is handled by exactly one task, so a column's candidates are never
		// mutated by two threads at once.
		if(isExecParallel()) {
			IntStream.range(0, inScopeColPkgs.size()).parallel().forEach(
				i -> classify(i, inScopeColPkgs.get(i), dsPkg.getDelatAnalysisScope()));
		} else {
			IntStream.range(0, inScopeColPkgs.size()).forEach(
				i -> classify(i, inScopeColPkgs.get(i), dsPkg.getDelatAnalysisScope()));
		}
	}

	private void classify(int index, ColumnClassificationPkg columnPkg, DeltaAnalysisScope deltaAnalysisScope) {
		// Whether a column runs is decided by shouldExecute, given the delta scope and the ALL and
		// NAME properties; skipped columns keep their scores.
		if (shouldExecute(columnPkg, deltaAnalysisScope, DeltaAnalysisScope.ModifiableProperty.ALL, DeltaAnalysisScope.ModifiableProperty.NAME)) {
			mdcColInfo(index, columnPkg);
			mOntologies.forEach(o -> classify(index, columnPkg, o));
		}
	}
	
	private void classify(int index, ColumnClassificationPkg columnPkg, Ontology<OWLOntology> ontology) {
		LOGGER.info("Classify column [{}]:{}", index, columnPkg.getColumnInfo().getId());
		
		OWLReasoner reasoner = KnowledgeDiscoveryHelper.getOntologyResourceManager(currentReqCtx).getDomainOntologyManager().getReasoner(ontology);
		adjustScoreRevelanceScore(columnPkg, ontology, reasoner);
	}
	
	private void adjustScoreRevelanceScore(ColumnClassificationPkg columnPkg, Ontology<OWLOntology> ontology, OWLReasoner reasoner) {
		OWLDataFactory factory = ontology.getValue().getOWLOntologyManager().getOWLDataFactory();
		
		// The data-hint step runs first and scales with current relevance; the boost step adds a
		// fixed or lexically scaled amount. Example: relevance 0.5, a hint on a concept with
		// confidence 1.0 adds 0.02*0.5=0.01 (0.51), then a boost weight 0.1 with lexical relevance
		// 0 adds 0.1 (0.61).
		columnPkg.getCandidates().forEach(c -> {
			adjustRelevanceAccordingToDataHint(c, columnPkg, ontology, factory);
			adjustRelevanceAccordingToBoostFactors(c, columnPkg, ontology, reasoner, factory);
		});
	}

	private void adjustRelevanceAccordingToBoostFactors(Candidate c, ColumnClassificationPkg columnPkg, Ontology<OWLOntology> ontology,
			OWLReasoner reasoner, OWLDataFactory factory) {
		OWLClass cClass = factory.getOWLClass(c.getConceptID()); 
		// Gathers the restrictions on the candidate's class that use the boost-factor property;
		// each one is a separate boost factor.
		ExistentialRestrictionCollector restrictionVisitor = new ExistentialRestrictionCollector(Collections.singleton(ontology.getValue()), Collections.singletonList(HAS_BOOST_FACTOR_PROPERTY_IRI), false);
		cClass.accept(restrictionVisitor);

		restrictionVisitor.getRestrictedProperties().forEach(boostFactor -> {
			// The first value is the pattern restriction and the second the weight literal; both
			// stay empty until the visitor finds them.
			Pair<Optional<OWLClassExpression>, Optional<OWLLiteral>> factorWeight = new Pair<>(Optional.empty(), Optional.empty());
			// Intersections are walked operand by operand so the pattern and weight can sit side
			// by side in one boost expression; if several match, the last one visited wins.
			OWLObjectVisitorAdapter v = new OWLObjectVisitorAdapter() {
				@Override
				public void visit(OWLObjectIntersectionOf ce) {
					ce.getOperandsAsList().forEach(o -> o.accept(this));
				}
				@Override
				public void visit(OWLDataHasValue ce) {
					if(ce.getProperty().asOWLDataProperty().getIRI().equals(BOOST_FACTOR_WEIGHT_PROPERTY_IRI)) {
						factorWeight.setSecond(Optional.of(ce.getFiller()));
					}
				}
				@Override
				public void visit(OWLObjectAllValuesFrom ce) {
					if(ce.getProperty().asOWLObjectProperty().getIRI().equals(HAS_PATTERN_PROPERTY_IRI)) {
							factorWeight.setFirst(Optional.of(ce));
					}
				}
				@Override
				public void visit(OWLObjectSomeValuesFrom ce) {
					if(ce.getProperty().asOWLObjectProperty().getIRI().equals(HAS_PATTERN_PROPERTY_IRI)) {
						factorWeight.setFirst(Optional.of(ce));
					}
				}
			};
			boostFactor.accept(v);
			// A boost factor with a weight but no pattern is ignored.
			if(factorWeight.getFirst().isPresent()) {
				Map<IRI, List<OWLLiteral>> dataPropertyValues = columnPkg.getDataPropertyValues();
				
				Map<IRI, List<ConceptInfo>> propertyValues = new HashMap<IRI, List<ConceptInfo>>();
				// The evaluator checks the pattern against the column's concepts under the
				// has-pattern key and against the column's data property values.
				propertyValues.put(HAS_PATTERN_PROPERTY_IRI, columnPkg.getConcepts());
				float result = factorWeight.getFirst().get().accept(new DataHintEvaluator(ontology.getValue(), reasoner, propertyValues, dataPropertyValues, Collections.emptyList(), currentReqCtx));
				// Only a positive evaluation boosts; zero or negative leaves relevance unchanged.
				if(Float.compare(result, 0) > 0) {
					// Without a weight the boost is 0.01. A positive lexical relevance scales the
					// weight: weight 0.1 and lexical 0.8 add 0.08, while lexical 0 adds the full
					// 0.1.
					float boostScore = 0.01F;
					if(factorWeight.getSecond().isPresent())
						boostScore = factorWeight.getSecond().get().parseFloat();
					
					if(Float.compare(c.getLexicalRelevance(), 0) > 0)
						boostScore = boostScore * c.getLexicalRelevance();
					c.setRelevance(c.getRelevance() + boostScore);
					LOGGER.info("adjusted score {} for {} due to boostFactor {}", boostScore, c.getConceptID().getShortForm(), boostFactor.toString());
				}
			}
		});
	}
	
	private void adjustRelevanceAccordingToDataHint(Candidate c, ColumnClassificationPkg columnPkg, Ontology<OWLOntology> ontology, OWLDataFactory factory) {
		OWLClass cClass = factory.getOWLClass(c.getConceptID()); 
		// The column's concepts as OWL classes, for checking which classes named in a hint the
		// column actually carries.
		Set<OWLClass> applicationConcepts = columnPkg.getConcepts().stream().map(ac -> factory.getOWLClass(IRI.create(ac.getConceptID()))).collect(Collectors.toSet());
		ExistentialRestrictionCollector restrictionVisitor = new ExistentialRestrictionCollector(Collections.singleton(ontology.getValue()), Collections.singletonList(HAS_DATA_HINT_PROPERTY_IRI), true);
		cClass.accept(restrictionVisitor);
		
		restrictionVisitor.getRestrictedProperties().forEach(dataHint -> {
			// Application-namespace classes named anywhere in the hint expression; each one the
			// column carries triggers its own increase.
			Set<OWLClass> dependentApplicationConcepts = ClassCollector.collectClassesFromSignature(dataHint, "http://www.ibm.com/ontologies/waca/application#");
			dependentApplicationConcepts.forEach(da -> {
				// A hint naming two of the column's concepts raises the score twice, the second
				// time from the already raised value.
				if(applicationConcepts.contains(da)) {
						Optional<ConceptInfo> cInfo = columnPkg.getConcepts().stream().filter(cpt -> cpt.getConceptID().equals(da.getIRI().toString())).findFirst();
						LOGGER.debug("ConceptInfo in CandidateFiltering:" + CommonJAXBHelper.marshalToJSON(cInfo.get()));
						// Confidence below 1 gives 0.2*confidence; full confidence or no match
						// gives 0.02. Example: confidence 0.5 and relevance 0.6 give 0.1*0.6=0.06,
						// so 0.66; confidence 1.0 gives 0.012.
						float adjustment = (cInfo.isPresent() && Float.compare(cInfo.get().getConfidence(), 1.0F) < 0) ? 0.2F * cInfo.get().getConfidence() : 0.02F;
						adjustment = adjustment * c.getRelevance();
						// increase the score in proportion to the candidate's current relevance
						c.setRelevance(c.getRelevance() + adjustment);
						LOGGER.info("adjusted score {} for {} due to {} satisfies datahint {}", adjustment, c.getConceptID().getShortForm(), da.getIRI().getShortForm(), dataHint.toString());
					}
				});
		});
	}
	
}
