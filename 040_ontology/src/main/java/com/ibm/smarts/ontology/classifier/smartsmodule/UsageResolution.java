/*
 * Assigns a usage type (identifier, fact or attribute) to the in-scope columns of every dataset in
 * a smarts module classification package. execute takes the first ontology given at construction.
 * It gets that ontology's data factory and a reasoner for it from the domain ontology manager.
 * Both are passed to resolveUsageType for each column that passes the inherited shouldExecute
 * check against its dataset's delta scope. The resolved value is written back onto the column
 * package with setUsage.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.schema.UsageType;

import java.util.List;

import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

/**
 * This is to classify usage of SSM datasets
 */
public class UsageResolution extends AbstractSmartsModuleClassificationStep {
	
	/**
	 * Only the first element is read, by execute; an empty list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	private List<Ontology<OWLOntology>> mOntologies = null;

	UsageResolution(List<Ontology<OWLOntology>> ontologies, RequestContext requestContext) {
		super(requestContext);
		this.mOntologies = ontologies;
	}

	@Override
	public void execute(SmartsModuleClassificationPkg pkg) {
		
		Ontology<OWLOntology> ontology = mOntologies.get(0);
		OWLDataFactory factory = ontology.getValue().getOWLOntologyManager().getOWLDataFactory();
		OWLReasoner reasoner = KnowledgeDiscoveryHelper.getOntologyResourceManager(currentReqCtx).getDomainOntologyManager()
				.getReasoner(ontology);
		
		pkg.getDatasetClassificationPkgs().forEach(dp -> dp.getInScopeColumnClassificationPkgs().stream()
			.filter(colPkg -> shouldExecute(colPkg, dp.getDelatAnalysisScope(),
					DeltaAnalysisScope.ModifiableProperty.ALL, DeltaAnalysisScope.ModifiableProperty.CONCEPTS,
					DeltaAnalysisScope.ModifiableProperty.USAGE, DeltaAnalysisScope.ModifiableProperty.NAME))
			.forEach(cp -> cp.setUsage(resolveUsageType(cp, factory, reasoner, dp.getDelatAnalysisScope())))
		);
	}

	/**
	 * Checks run in a fixed order and the first match wins. A usage delta with existing semantic
	 * info keeps the stored usage. Any key type gives IDENTIFIER, even for a measure column. FACT
	 * needs both a measure concept and data that isNoneMeasureData does not reject. After that
	 * comes the reasoner-based identifier check, with ATTRIBUTE as the fallback.
	 */
	private UsageType resolveUsageType(SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg, OWLDataFactory factory, OWLReasoner reasoner, DeltaAnalysisScope deltaAnalysisScope) {
		boolean hasUsageDelta = hasModifiedDelta(columnPkg, deltaAnalysisScope, DeltaAnalysisScope.ModifiableProperty.USAGE);
		if (hasUsageDelta && columnPkg.getColumnInfo().getSemanticInfo() != null) {
			return columnPkg.getColumnInfo().getSemanticInfo().getUsage();
		} else if (columnPkg.getColumnInfo().getKeyType() != null) {
			return UsageType.IDENTIFIER;
		} else if (isMeasureColumn(columnPkg.getColumnInfo().getSemanticInfo(), reasoner, factory) && !isNoneMeasureData(columnPkg)) {
			return UsageType.FACT;
		} else if (isIdentifierColumn(columnPkg, reasoner, factory)) {
			return UsageType.IDENTIFIER;
		} else {
			return UsageType.ATTRIBUTE;
		}
	}

	/**
	 * True for string or unknown data types, or when any candidate with positive relevance points
	 * at EMPTY_IRI; candidates with zero or negative relevance are ignored here.
	 */
	private boolean isNoneMeasureData(SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg) {
		return columnPkg.getColumnInfo().getDataType().isString()
				|| columnPkg.getColumnInfo().getDataType().isUnknown()
				|| columnPkg.getCandidates()
					.stream()
					.filter(c -> c.getRelevance() > 0F)
					.anyMatch(c -> c.getConceptID().equals(EMPTY_IRI));
	}
}
