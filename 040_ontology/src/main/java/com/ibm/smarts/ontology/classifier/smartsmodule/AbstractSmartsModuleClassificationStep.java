/*
 * Provides shared logic for column classification steps that attach ontology concepts to table
 * columns. OWL reasoner queries test concept kinds such as temporal, geography, measure, entity,
 * identifier and aggregation, for both ranked Candidates and assigned ConceptInfo objects. Helpers
 * clean sample data, read column statistics, build and score ConceptInfo results, and compare
 * logical-group columns by label lemmas and distinct-value counts. Delta-analysis checks decide
 * per column whether a step runs or is skipped. Steps share the ObjectFactory field and the
 * current thread's MDC keys, which mdcDSInfo and mdcColInfo set and clearMDC removes.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.common.pipeline.DeltaAnalysisScope.ModifiableProperty;
import com.ibm.smarts.common.pipeline.DeltaAnalysisScope.ScopedColumns;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.model.value.IntegerValue;
import com.ibm.smarts.ontology.classifier.AbstractClassificationStep;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.Candidate;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.ColumnClassificationPkg;
import com.ibm.smarts.ontology.reasoner.ClassCollector;
import com.ibm.smarts.ontology.reasoner.DataHintReasoner;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.ObjectFactory;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.TokenInfo;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.NodeSet;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.vocab.OWL2Datatype;
import org.slf4j.MDC;

/**
 * Base for steps working on a SmartsModuleClassificationPkg; subclasses reuse its reasoner tests
 * and delta checks and build ConceptInfo results through the objFactory field.
 */
@SuppressWarnings(value = "unchecked")
public abstract class AbstractSmartsModuleClassificationStep extends AbstractClassificationStep<SmartsModuleClassificationPkg> {
	// context variables
	public static final String DATASET_ID = "DatasetID";
	/**
	 * MDC key whose value mdcColInfo sets to the column's name, not an id; it is removed with the
	 * other two keys by clearMDC.
	 */
	public static final String COLUMN_NAME = "ColumnID";
	public static final String COLUMN_INDEX = "ColumnIndex";

	// APPLICATION ONTOLOGY
	// columnType
	protected static final float DEFAULT_SCORE = 0.01F;
	protected static final float DEFAULT_MEASURE_SCORE = 0.0115F;
	/**
	 * Concept IDs kept as strings for comparison with ConceptInfo.getConceptID(), which returns a
	 * string; the IRI constants below wrap several of the same IDs for reasoner lookups.
	 */
	protected static final String CATEGORICAL_ID = "http://www.ibm.com/ontologies/waca/application#Categorical";
	protected static final String CONTINUOUS_ID = "http://www.ibm.com/ontologies/waca/application#Continuous";

	protected static final String MEASURE_TYPE_ID = "http://www.ibm.com/ontologies/waca/application#MeasureType";
	protected static final String TIMETYPE_ID = "http://www.ibm.com/ontologies/waca/application#TimeType";

	// Empty Type
	protected static final String EMPTY_ID = "http://www.ibm.com/ontologies/waca/application#Empty";

	// COMMON DOMAIN
	protected static final String TEMPORAL_ID = "http://www.ibm.com/ontologies/waca/domain/common#Temporal";
	protected static final String GEOGRAPHY_ID = "http://www.ibm.com/ontologies/waca/domain/common#Geography";
	protected static final String IDENTIFIER_ID = "http://www.ibm.com/ontologies/waca/domain/common#Identifier";
	protected static final String ACTUAL = "Actual";
	protected static final String ACTUAL_ID = "http://www.ibm.com/ontologies/waca/domain/common#Actual";
	protected static final String PLANNED_ID = "http://www.ibm.com/ontologies/waca/domain/common#Planned";

	/**
	 * IRI forms compared against Candidate concept IDs, which are IRIs, and passed to
	 * OWLDataFactory class lookups.
	 */
	protected static final IRI ACTUAL_IRI = IRI.create(ACTUAL_ID);
	protected static final IRI PLANNED_IRI = IRI.create(PLANNED_ID);
	protected static final IRI CATEGORICAL_IRI = IRI.create(CATEGORICAL_ID);
	protected static final IRI CONTINUOUS_IRI = IRI.create(CONTINUOUS_ID);
	protected static final IRI TEMPORAL_IRI = IRI.create(TEMPORAL_ID);
	protected static final IRI GEOGRAPHY_IRI = IRI.create(GEOGRAPHY_ID);
	protected static final IRI AGGREGATION_ROOT_IRI = IRI.create("http://www.ibm.com/ontologies/waca/domain/common#Aggregation");
	protected static final IRI IDENTIFIER_IRI = IRI.create("http://www.ibm.com/ontologies/waca/domain/common#Identifier");
	protected static final IRI ROWIDENTIFIER_IRI = IRI.create("http://www.ibm.com/ontologies/waca/domain/common#RowIdentifier");
	protected static final IRI CAPTION_IRI = IRI.create("http://www.ibm.com/ontologies/waca/domain/common#Caption");
	protected static final IRI DESCRIPTION_IRI = IRI.create("http://www.ibm.com/ontologies/waca/domain/common#Description");

	@SuppressWarnings("unused")
	protected static final List<IRI> COMMON_DOMAIN_CONCEPT_IRIS = Arrays.asList(new IRI[] { MEASURE_ROOT_IRI, ENTITY_ROOT_IRI, IDENTIFIER_IRI, ROWIDENTIFIER_IRI });

	// WACA Object Properties
	protected static final IRI HAS_ATTRIBUTE_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#hasAttribute");
	/**
	 * hasPattern is the one key isApplicableConcept fills when it hands the column's current
	 * concepts to the data hint reasoner; hasAttribute is used by getEntities.
	 */
	protected static final IRI HAS_PATTERN_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#hasPattern");
	protected static final IRI NOT_INDEXABLE_CLASS_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#notIndexable");
	protected static final IRI HAS_BOOST_FACTOR_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#hasBoostFactor");
	// hasPart relation
	protected static final IRI HAS_PART_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#hasPart");

	protected static final IRI HAS_DATA_HINT_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#hasDataHint");
	protected static final IRI DATA_MIN_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataMin");
	public static final IRI DATA_MAX_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataMax");
	protected static final IRI DATA_VALUE_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataValue");
	protected static final IRI DATA_VALUE_LENGTH_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataValueLength");
	protected static final IRI DATA_COUNT_PROPETY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataCount");
	protected static final IRI DATA_DISTINCT_COUNT_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataDistinctCount");
	protected static final IRI DATA_NULL_COUNT_PROPETY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataNullCount");
	protected static final IRI DATA_UNIQUE_VALUE_RATIO_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataUniqueValueRatio");
	protected static final IRI DATA_REPETITION_RATIO_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataRepetitionRatio");
	protected static final IRI DATA_COLUMN_INDEX_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataColumnIndex");
	protected static final IRI DATA_DENSITY_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataDensity");
	protected static final IRI DATA_DECORATION_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataDecoration");
	protected static final IRI DATA_QUARTILE_UPPER_RATIO_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataQuartileUpperRatio");
	protected static final IRI DATA_QUARTILE_LOWER_RATIO_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataQuartileLowerRatio");
	protected static final IRI DATA_STEP_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#dataStep");
	
	protected static final IRI BOOST_FACTOR_WEIGHT_PROPERTY_IRI = IRI.create("http://www.ibm.com/ontologies/waca/application#boostFactorWeight");

	/**
	 * Shared factory for the ConceptInfo objects made by createConceptInfo; addConcept takes a
	 * factory argument instead of using this one.
	 */
	protected final ObjectFactory objFactory;

	protected AbstractSmartsModuleClassificationStep(RequestContext requestContext) {
		super(requestContext);
		this.objFactory = new ObjectFactory();

	}

	private Random random = new SecureRandom();

	/**
	 * Upper bound on how many sample values getCleanedSampleData returns.
	 */
	private static final int SAMPLE_SIZE_CAP = 50;

	protected List<String> getCleanedSampleData(final ColumnInfo column) {
		List<String> sample = column.getSampleDistinctValues();
		// Raw samples are used only when there are no distinct samples; if distinct samples exist
		// but are all blank, the result is empty, with no fallback.
		if (sample.isEmpty()) {
			sample = column.getSamples();
		}
		List<String> cleanedSample = sample.stream().filter(Objects::nonNull).filter(s -> !StringUtils.isBlank(s)).collect(Collectors.toList());
		// The cap applies after filtering, so it counts only usable values; e.g. 80 non-blank
		// values yield the first 50, and 12 yield all 12.
		return cleanedSample.subList(0, Math.min(cleanedSample.size(), SAMPLE_SIZE_CAP));
	}

	/**
	 * All three keys stay on the current thread's MDC until this runs, so without it a later log
	 * line on that thread would still carry the last dataset and column.
	 */
	protected void clearMDC() {
		MDC.remove(DATASET_ID);
		MDC.remove(COLUMN_INDEX);
		MDC.remove(COLUMN_NAME);
	}

	protected void mdcDSInfo(final SmartsModuleClassificationPkg.DatasetClassificationPkg dsPkg) {
		// The id is wrapped in brackets here, so log patterns need not add them.
		MDC.put(DATASET_ID, "[" + dsPkg.getDataset().getId() + "]");
	}

	protected void mdcColInfo(final int index, final SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg) {
		// Index and name are bracketed like the dataset id and replace any earlier column's values
		// on this thread.
		MDC.put(COLUMN_INDEX, "[" + index + "]");
		MDC.put(COLUMN_NAME, "[" + columnPkg.getColumnInfo().getName() + "]");
	}

	/**
	 * Exact string match on the concept's ontology id; a concept from any other ontology gives
	 * false.
	 */
	protected boolean isApplicatoinConcept(final ConceptInfo concept) {
		return ConceptsUtil.getOntologyId(concept).equals("http://www.ibm.com/ontologies/waca/application");
	}

	/**
	 * Plain complement of isApplicatoinConcept, so any concept outside the application ontology
	 * counts as a domain concept.
	 */
	protected boolean isDomainConcept(final ConceptInfo concept) {
		return !isApplicatoinConcept(concept);
	}

	/**
	 * An empty candidate gives false without a reasoner call. Only direct superclasses are checked
	 * (second argument true), so a grandchild of Temporal is not matched, and unlike the
	 * ConceptInfo overload Temporal itself is not matched either.
	 */
	protected boolean isTemporal(final Optional<Candidate> candidate, OWLReasoner reasoner, OWLDataFactory factory) {
		if (candidate.isPresent()) {
			return reasoner.getSuperClasses(factory.getOWLClass(candidate.get().getConceptID()), true)
					.containsEntity(factory.getOWLClass(TEMPORAL_IRI));
		}
		return false;
	}

	/**
	 * Matches Temporal itself by string, then its direct subclasses through the reasoner; deeper
	 * descendants return false.
	 */
	protected boolean isTemporal(final ConceptInfo concept, OWLReasoner reasoner, OWLDataFactory factory) {
		return concept.getConceptID().equals(TEMPORAL_ID)
				|| reasoner.getSuperClasses(factory.getOWLClass(IRI.create(concept.getConceptID())), true)
						.containsEntity(factory.getOWLClass(TEMPORAL_IRI));
	}

	/**
	 * Same shape as the temporal test: Geography itself or a direct subclass only.
	 */
	protected boolean isGeography(final ConceptInfo concept, OWLReasoner reasoner, OWLDataFactory factory) {
		return concept.getConceptID().equals(GEOGRAPHY_ID)
				|| reasoner.getSuperClasses(factory.getOWLClass(IRI.create(concept.getConceptID())), true)
						.containsEntity(factory.getOWLClass(GEOGRAPHY_IRI));
	}

	/**
	 * True when either the temporal or the geography test holds; both look only one level up the
	 * hierarchy.
	 */
	protected boolean isMoserTaxonomyConcept(final ConceptInfo concept, OWLReasoner reasoner, OWLDataFactory factory) {
		return isTemporal(concept, reasoner, factory) || isGeography(concept, reasoner, factory);
	}

	/**
	 * Unlike the temporal and geography tests, this walks all ancestors (second argument false),
	 * so the measure root or a descendant at any depth qualifies.
	 */
	protected boolean isMeasureConcept(final ConceptInfo concept, OWLReasoner reasoner, OWLDataFactory factory) {
		return IRI.create(concept.getConceptID()).equals(MEASURE_ROOT_IRI)
				|| reasoner.getSuperClasses(factory.getOWLClass(IRI.create(concept.getConceptID())), false)
						.containsEntity(factory.getOWLClass(MEASURE_ROOT_IRI));
	}

	protected boolean isMeasureColumn(final SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg, OWLReasoner reasoner, OWLDataFactory factory) {
		// Only candidates with positive relevance count, and one measure among them is enough.
		return columnPkg.getCandidates().stream().filter(c -> c.getRelevance() > 0).anyMatch(c -> isMeasure(c, reasoner, factory));
	}

	protected boolean isMeasureColumn(final SemanticInfo column, final OWLReasoner reasoner, final OWLDataFactory factory) {
		// Null semantic info gives false, and concepts with confidence zero or below are ignored.
		return column != null && column.getConcepts().stream().filter(c -> Float.compare(c.getConfidence(), 0) > 0).anyMatch(c -> isMeasureConcept(c, reasoner, factory));
	}

	protected boolean isActualMeasureColumn(final SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg, OWLReasoner reasoner, OWLDataFactory factory) {
		// Takes the positive-relevance candidate with the highest relevance; the sort is stable,
		// so ties go to the earliest in list order. Only that one candidate is tested, while
		// hasActualMeasureConcept tests them all.
		Optional<Candidate> can = columnPkg.getCandidates().stream().filter(c -> c.getRelevance() > 0)
				.sorted(Comparator.comparingDouble(SmartsModuleClassificationPkg.Candidate::getRelevance).reversed()).findFirst();
		if (can.isPresent()) {
			return isActualMeasure(can.get(), reasoner, factory);
		}
		return false;
	}

	protected boolean hasActualMeasureConcept(final SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg, final OWLReasoner reasoner, final OWLDataFactory factory) {
		return columnPkg.getCandidates().stream().filter(c -> c.getRelevance() > 0).anyMatch(c -> isActualMeasure(c, reasoner, factory));
	}

	protected boolean isMeasure(final Candidate candidate, OWLReasoner reasoner, OWLDataFactory factory) {
		// The root is handled by isAbstractMeasure because the reasoner's superclass set does not
		// contain the queried class, so isActualMeasure is false for the root itself.
		return isAbstractMeasure(candidate) || isActualMeasure(candidate, reasoner, factory);
	}

	protected boolean isAbstractMeasure(final Candidate candidate) {
		return candidate.getConceptID().equals(MEASURE_ROOT_IRI);
	}

	protected boolean isAbstractEntity(final Candidate candidate) {
		return candidate.getConceptID().equals(ENTITY_ROOT_IRI);
	}

	protected boolean isActualMeasure(final Candidate candidate, OWLReasoner reasoner, OWLDataFactory factory) {
		// Descendants of the measure root at any depth; the root itself fails since it is not its
		// own superclass.
		return reasoner.getSuperClasses(factory.getOWLClass(candidate.getConceptID()), false).containsEntity(factory.getOWLClass(MEASURE_ROOT_IRI));
	}

	protected boolean isAggregation(final ConceptInfo concept, OWLReasoner reasoner, OWLDataFactory factory) {
		// Any ancestor path up to the aggregation root qualifies; the aggregation root itself does
		// not.
		return reasoner.getSuperClasses(factory.getOWLClass(IRI.create(concept.getConceptID())), false)
				.containsEntity(factory.getOWLClass(AGGREGATION_ROOT_IRI));
	}

	protected boolean isEntity(final ConceptInfo conceptInfo, OWLReasoner reasoner, OWLDataFactory factory) {
		return isEntity(IRI.create(conceptInfo.getConceptID()), reasoner, factory);
	}

	protected boolean isEntity(final Candidate candidate, OWLReasoner reasoner, OWLDataFactory factory) {
		return isEntity(candidate.getConceptID(), reasoner, factory);
	}

	protected boolean isEntity(final IRI conceptIRI, final OWLReasoner reasoner, final OWLDataFactory factory) {
		// The entity root short-circuits to true. Otherwise a concept must descend from the entity
		// root and not from Identifier, so a class below both roots returns false.
		if (conceptIRI.equals(ENTITY_ROOT_IRI)) {
			return true;
		}
		final NodeSet<OWLClass> supers = reasoner.getSuperClasses(factory.getOWLClass(conceptIRI), false);
		return supers.containsEntity(factory.getOWLClass(ENTITY_ROOT_IRI)) && !supers.containsEntity(factory.getOWLClass(IDENTIFIER_IRI));
	}

	protected boolean isIdentifierColumn(final SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg, OWLReasoner reasoner, OWLDataFactory factory) {
		// One positive-relevance candidate that is Identifier or a descendant of it makes the
		// column an identifier column.
		return columnPkg.getCandidates().stream().filter(c -> c.getRelevance() > 0).anyMatch(c -> isIdentifier(c, reasoner, factory));
	}

	protected boolean isIdentifierColumn(final SemanticInfo column, final OWLReasoner reasoner, final OWLDataFactory factory) {
		// Unlike the SemanticInfo overload of isMeasureColumn, column must be non-null here;
		// concepts with confidence zero or below are skipped.
		return column.getConcepts().stream().filter(c -> Float.compare(c.getConfidence(), 0) > 0)
				.anyMatch(c -> isIdentifierConcept(c, reasoner, factory));
	}

	protected boolean isIdentifier(final Candidate candidate, final OWLReasoner reasoner, OWLDataFactory factory) {
		// Identifier itself or any descendant at any depth counts, which are exactly the concepts
		// isEntity rejects.
		if (candidate.getConceptID().equals(IDENTIFIER_IRI)) {
			return true;
		}
		return reasoner.getSuperClasses(factory.getOWLClass(candidate.getConceptID()), false)
				.containsEntity(factory.getOWLClass(IDENTIFIER_IRI));
	}

	protected boolean isIdentifierConcept(final ConceptInfo concept, final OWLReasoner reasoner, final OWLDataFactory factory) {
		// Same test as isIdentifier, with the ConceptInfo's string id wrapped in an IRI first.
		if (IRI.create(concept.getConceptID()).equals(IDENTIFIER_IRI)) {
			return true;
		}
		return reasoner.getSuperClasses(factory.getOWLClass(IRI.create(concept.getConceptID())), false)
				.containsEntity(factory.getOWLClass(IDENTIFIER_IRI));
	}

	/**
	 * Check if the added concept meets the data hint requirement for a given
	 * column.
	 *
	 * @param concept
	 *            - the concept to be checked for its restrictions
	 * @param columnPkg
	 *            - the column classification package which contains data value
	 *            and property values, as well as some useful information such
	 *            as column name, column samples etc.
	 * @param ontology
	 *            - against which the applicable concepts are checked
	 * @param factory
	 *            - owl data factory
	 * @param reasoner
	 *            - owl reasoner
	 * @return true if the given column meets specified data hint strict
	 *         requirement, false if not
	 *
	 */
	protected boolean isApplicableConcept(final IRI concept, final SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg, final Ontology<OWLOntology> ontology,
			final OWLDataFactory factory, final OWLReasoner reasoner) {
		// The only object property values supplied are the column's current concepts under
		// hasPattern; data properties go in separately as the package's data property values.
		final Map<IRI, List<ConceptInfo>> propertyValues = new HashMap<>();
		final List<ConceptInfo> patterns = columnPkg.getConcepts();
		propertyValues.put(HAS_PATTERN_PROPERTY_IRI, patterns);
		// Raw samples, not the cleaned and capped list, are passed; a score of exactly 0 means not
		// applicable and any positive score means applicable.
		return Float.compare(DataHintReasoner.evaluateDataHintRestriction(factory.getOWLClass(concept), propertyValues, columnPkg.getDataPropertyValues(),
				columnPkg.getColumnInfo().getSamples(), ontology.getValue(), reasoner, currentReqCtx), 0) > 0;
	}

	protected static OWL2Datatype getOWL2Datatype(final ColumnInfo column) {
		OWL2Datatype dataType = null;
		// Integral base types map to xsd:integer, DATE to xsd:dateTime, and TIME and TIMESTAMP to
		// xsd:dateTimeStamp; UNKNOWN and any unlisted type fall back to xsd:string.
		switch (column.getDataType().getBaseType()) {
		case BOOLEAN:
			dataType = OWL2Datatype.XSD_BOOLEAN;
			break;
		case STRING:
		case UNKNOWN:
			dataType = OWL2Datatype.XSD_STRING;
			break;
		case INTEGER:
		case LONG:
		case BYTE:
		case SHORT:
			dataType = OWL2Datatype.XSD_INTEGER;
			break;
		case FLOAT:
		case DOUBLE:
			dataType = OWL2Datatype.XSD_DOUBLE;
			break;
		case DECIMAL:
			dataType = OWL2Datatype.XSD_DECIMAL;
			break;
		case DATE:
			dataType = OWL2Datatype.XSD_DATE_TIME;
			break;
		case TIME:
		case TIMESTAMP:
			dataType = OWL2Datatype.XSD_DATE_TIME_STAMP;
			break;
		default:
			dataType = OWL2Datatype.XSD_STRING;
			break;
		}
		return dataType;
	}

	@Deprecated
	protected float getEntityScore(final OWLClass entity, final OWLReasoner reasoner) {
		// Grows with the number of ancestor nodes at all depths; e.g. three ancestor nodes give
		// 0.01 × 3 = 0.03.
		return DEFAULT_SCORE * reasoner.getSuperClasses(entity, false).getNodes().size();
	}

	/**
	 * return the entities associated through the hasAttribute property with the
	 * given class.
	 *
	 * @param aClass
	 *            the class the entities are associated to.
	 * @param ontology
	 *            the ontology of which the entities are obtained.
	 * @param reasoner
	 *            the ontology associated reasoner.
	 * @param factory
	 *            the owl data factory used to obtain the hasAttribute property.
	 * @return the associated entity concept Set.
	 *
	 */
	protected Set<OWLClass> getEntities(final OWLClass aClass, final OWLOntology ontology, final OWLReasoner reasoner, final OWLDataFactory factory) {
		// The hasAttribute property comes from the factory; the collected classes go into a Set,
		// so repeats from the collector drop out.
		final OWLObjectProperty hasAttributeObjectProperty = factory.getOWLObjectProperty(HAS_ATTRIBUTE_PROPERTY_IRI);
		return ClassCollector.collectClassesHasObjectPropertyWithFillerInSignature(hasAttributeObjectProperty, aClass, ontology, reasoner, false).stream()
				.collect(Collectors.toSet());
	}

	protected void addConcept(final SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg, final IRI conceptID, final ObjectFactory objFactory, final float confidence) {
		// The confidence is stored as given, with no cap, unlike createConceptInfo, which derives
		// it through computeConfidenceScore.
		final ConceptInfo concept = objFactory.createConceptInfo();
		concept.setConceptID(conceptID.toString());
		concept.setConfidence(confidence);
		columnPkg.addConcept(concept);
	}

	protected float computeConfidenceScore(final Candidate e) {
		// The higher of relevance and lexical relevance is weighted by LEXICAL_FACTOR, the
		// weighted data hint and data value relevances are added, and the sum is capped at 1; e.g.
		// a weighted sum of 1.3 returns 1 and 0.4 returns 0.4. There is no lower bound.
		return Math.min(1, (Math.max(e.getRelevance(), e.getLexicalRelevance()) * Candidate.LEXICAL_FACTOR) + (e.getDataHintRelevance() * Candidate.DATAHINT_FACTOR)
				+ (e.getDataValueRelevance() * Candidate.DATAVALUE_FACTOR));
	}

	protected Stream<Candidate> getEntities(final SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg) {
		// For each candidate, the package's entity candidates for it are flattened into one
		// stream; no deduplication is done here.
		return columnPkg.getCandidates().stream().map(columnPkg::getEntityCandidates).flatMap(Collection::stream);
	}

	protected Optional<SmartsModuleClassificationPkg.ColumnClassificationPkg> getGroupIDOrDetailMemberColumn(final SmartsModuleClassificationPkg.LogicalGroup group, final boolean idOnly) {
		// Keeps only the column from the chosen pair and drops the candidate.
		final Optional<Pair<Optional<Candidate>, SmartsModuleClassificationPkg.ColumnClassificationPkg>> idGroupMember = getGroupIDOrDetailMember(group, idOnly);
		if (idGroupMember.isPresent()) {
			return Optional.of(idGroupMember.get().getSecond());
		}
		return Optional.empty();
	}

	protected Optional<Pair<Optional<Candidate>, SmartsModuleClassificationPkg.ColumnClassificationPkg>> getGroupIDOrDetailMember(final SmartsModuleClassificationPkg.LogicalGroup group, final boolean idOnly) {
		// Each member's candidate Optional must be present, because get() is called on it. The
		// first member whose candidate is exactly Identifier wins.
		final Optional<Pair<Optional<Candidate>, SmartsModuleClassificationPkg.ColumnClassificationPkg>> idGroupMember = group.getGroupMembers().stream()
				.filter(m -> m.getFirst().get().getConceptID().equals(IDENTIFIER_IRI)).findFirst();
		if (!idGroupMember.isPresent() && !idOnly) {
			// With no Identifier member and idOnly false, fall back to the member with the most
			// distinct values; e.g. counts 10, 250 and 40 pick the 250 column, and a missing count
			// reads as 0. An empty group gives empty.
			return group.getGroupMembers().stream()
					.sorted(Comparator.comparingInt((Pair<Optional<Candidate>, SmartsModuleClassificationPkg.ColumnClassificationPkg> c) -> getStatisticByType(c.getSecond().getColumnInfo(), StatisticType.DISTINCT_COUNT))
							.reversed())
					.findFirst();
		}
		return idGroupMember;
	}

	protected Optional<SmartsModuleClassificationPkg.ColumnClassificationPkg> getGroupIDMember(final SmartsModuleClassificationPkg.LogicalGroup group) {
		// Same exact-Identifier match as getGroupIDOrDetailMember but with no fallback; each
		// member's candidate must be present.
		return group.getGroupMembers().stream().filter(m -> m.getFirst().get().getConceptID().equals(IDENTIFIER_IRI)).map(Pair::getSecond)
				.findFirst();
	}

	protected int getStatisticByType(final ColumnInfo column, final StatisticType type) {
		// Uses the first statistic of the type that has a non-null value, or 0 when there is none;
		// intValue narrows the stored value to an int.
		return column.getStatistics().stream().filter(s -> s.getType().equals(type)).filter(s -> null != s.getValue()).map(Statistic::getValue).findFirst().orElse(new IntegerValue(0))
				.intValue();
	}

	protected int getNameMatchingScore(final SmartsModuleClassificationPkg.LogicalGroup group, final SmartsModuleClassificationPkg.ColumnClassificationPkg columnPkg) {
		// -1 signals that no comparable column exists, as opposed to 0, which means the labels
		// share no lemma.
		final Optional<SmartsModuleClassificationPkg.ColumnClassificationPkg> groupIDMember = getGroupIDOrDetailMemberColumn(group, false);
		if (!groupIDMember.isPresent()) {
			return -1;
		}
		return getNameMatchingScore(groupIDMember.get().getColumnInfo(), columnPkg.getColumnInfo());
	}

	protected int getNameMatchingScore(final Optional<SmartsModuleClassificationPkg.ColumnClassificationPkg> column1, final Optional<SmartsModuleClassificationPkg.ColumnClassificationPkg> column2) {
		// -1 when either side is absent.
		if (column1.isPresent() && column2.isPresent()) {
			return getNameMatchingScore(column1.get().getColumnInfo(), column2.get().getColumnInfo());
		}
		return -1;
	}

	protected int getNameMatchingScore(final ColumnInfo column1, final ColumnInfo column2) {
		// Only the first phrase of each label is used, and tokens whose POS is unknown are
		// dropped; lemmas go into sets, so repeats count once. Each label must have at least one
		// phrase.
		final Set<String> groupLammas = column1.getLabel().getPhrases().get(0).getTokens().stream().filter(t -> !t.getPOS().equalsIgnoreCase("unknown")).map(TokenInfo::getLemma).collect(Collectors.toSet());
		final Set<String> columnLammas = column2.getLabel().getPhrases().get(0).getTokens().stream().filter(t -> !t.getPOS().equalsIgnoreCase("unknown")).map(TokenInfo::getLemma).collect(Collectors.toSet());
		// Two single-lemma labels score 1 whether or not the lemmas agree.
		if (columnLammas.size() == 1 && groupLammas.size() == 1) { // both single words
			return 1;
		}

		Set<String> commonLammas;
		// retainAll changes the larger local set in place; the intersection is the same whichever
		// side is chosen.
		if (groupLammas.size() >= columnLammas.size()) {
			groupLammas.retainAll(columnLammas);
			commonLammas = groupLammas;
		} else {
			columnLammas.retainAll(groupLammas);
			commonLammas = columnLammas;
		}

		// Shared lemmas score their count plus one, so sharing even one lemma (1 + 1 = 2) outranks
		// the single-word case; e.g. {total, sale, amount} against {sale, amount} keeps {sale,
		// amount} and returns 3.
		return commonLammas.isEmpty() ? 0 : commonLammas.size() + 1;
	}

	protected boolean meetOneManyRatioRequirement(final ColumnInfo left, final ColumnInfo right) {
		final int leftDistinctCount = getStatisticByType(left, StatisticType.DISTINCT_COUNT);
		final int rightDistinctCount = getStatisticByType(right, StatisticType.DISTINCT_COUNT);
		// The right column needs at least 1.5 times the left's distinct values; e.g. 20 against 30
		// gives 1.5 and passes, while 20 against 29 fails. A missing left count reads as 0, so the
		// ratio becomes infinite or NaN, and Double.compare ranks both above 1.5, so the check
		// passes.
		final double ratio = ((double) rightDistinctCount / (double) leftDistinctCount);
		return Double.compare(ratio, 1.5) >= 0;
	}

	protected Set<OWLClass> collectHasPartRestriction(final OWLClass cClass, final OWLOntology ontology) {
		// Delegates to getChildrenLevelConcepts with the hasPart property.
		return getChildrenLevelConcepts(cClass, ontology, HAS_PART_PROPERTY_IRI);
	}

	protected int getDescendantLevelsConcepts(final Set<OWLClass> descendants, final OWLClass cClass, final OWLOntology ontology) {
		// The set returned here is changed below, so it must be mutable.
		final Set<OWLClass> children = collectHasPartRestriction(cClass, ontology);
		// Removing already-seen classes before recursing stops repeats and keeps hasPart cycles
		// from recursing forever.
		children.removeAll(descendants);
		descendants.addAll(children);
		children.stream().forEach(c -> getDescendantLevelsConcepts(descendants, c, ontology));
		// The count covers only this level's new children, while the full closure builds up in
		// descendants; e.g. A with parts B and C, and B with part D, returns 2 while descendants
		// gains B, C and D.
		return children.size();
	}

	/**
	 * Helper function to create a ConceptInfo from a candidate.
	 */
	protected ConceptInfo createConceptInfo(final Candidate candidate) {
		// Uses the shared objFactory field; the confidence is the capped blend from
		// computeConfidenceScore.
		final ConceptInfo eConcept = objFactory.createConceptInfo();
		eConcept.setConceptID(candidate.getConceptID().toString());
		eConcept.setConfidence(computeConfidenceScore(candidate));
		return eConcept;

	}

	/**
	 * Check a column against the delta analysis scope to determine if the current classification step should be executed or not.
	 * Basically, if the delta analysis scope is:
	 *
	 * 1. null: execute
	 * 2. SOME: execute only if one of the given properties is in the column's property delta
	 * 3. ALL: execute
	 * 4. otherwise: do not execute
	 *
	 * @param columnPkg the current column info package
	 * @param deltaAnalysisScope the delta analysis scope
	 * @param props the possible properties to be overwritten by the future classification step
	 * @return whether the current classification step should be executed
	 */
	protected boolean shouldExecute(
		final ColumnClassificationPkg columnPkg,
		final DeltaAnalysisScope deltaAnalysisScope,
		final ModifiableProperty... props
	) {
		if (deltaAnalysisScope == null) {
			return true;
		}
		final ScopedColumns scopedColumns = deltaAnalysisScope.getScopedColumns();
		if (scopedColumns.equals(ScopedColumns.SOME)) {
			boolean shouldExecute = false;
			// Delta entries are keyed by the column's expression id, and the delta map must be
			// non-null for a SOME scope here; a column with no entry or an empty set does not run.
			final Set<ModifiableProperty> modifiableProps = deltaAnalysisScope.getColumnPropertiesDelta().get(columnPkg.getColumnInfo().getIdForExpression());
			if (null == modifiableProps || modifiableProps.isEmpty()) {
				return shouldExecute;
			} else {
				// One matching property is enough; a call with no props returns false.
				for (final ModifiableProperty prop : props) {
					if (modifiableProps.contains(prop)) {
						shouldExecute = true;
						break;
					}
				}
				return shouldExecute;
			}
		} else if (scopedColumns.equals(ScopedColumns.ALL)) {
			return true;
		}
		return false;
	}

	/*
	 * 	Returns true only for a SOME scope whose delta for the column contains all of the given properties.
	 * 	Meant to be used together with hasModifiedDelta.
	 * */
	protected boolean shouldSkip(
		final ColumnClassificationPkg columnPkg,
		final DeltaAnalysisScope deltaAnalysisScope,
		final ModifiableProperty... props
	) {
		if (deltaAnalysisScope == null) {
			return false;
		}
		if (deltaAnalysisScope.getScopedColumns().equals(ScopedColumns.SOME)) {
			// No delta map means nothing to skip.
			if (deltaAnalysisScope.getColumnPropertiesDelta() == null) {
				return false;
			} else {
				final Set<ModifiableProperty> modifiableProps = deltaAnalysisScope
					.getColumnPropertiesDelta()
					.get(columnPkg.getColumnInfo().getIdForExpression());
				// Every given prop must be in the column's delta; with no props, containsAll on an
				// empty list is true, so any column with a delta entry is skipped.
				if (modifiableProps != null && modifiableProps.containsAll(Arrays.asList(props))) {
					return true;
				}
			}
		} else if (deltaAnalysisScope.getScopedColumns().equals(ScopedColumns.ALL)) {
			// An ALL scope, and any other scope, never skips.
			return false;
		}
		return false;
	}

	/**
	 * Returns true if the given property is the only modified property of the column.
	 */
	protected boolean onlyPropModified(
		final ColumnClassificationPkg columnPkg,
		final DeltaAnalysisScope deltaAnalysisScope,
		final ModifiableProperty props
	) {
		boolean onlyPropModified = false;
		if (deltaAnalysisScope == null) {
			return onlyPropModified;
		}
		// The scope kind is not checked, so for any non-null scope the delta map must be non-null.
		final Set<ModifiableProperty> modifiableProps = deltaAnalysisScope.getColumnPropertiesDelta().get(columnPkg.getColumnInfo().getIdForExpression());

		// The delta must hold exactly one property, equal to props; e.g. a delta of two properties
		// that includes it gives false.
		if (null != modifiableProps
			&& modifiableProps.size() == 1
			&& modifiableProps.iterator().next().equals(props)) {
			onlyPropModified = true;
		}
		return onlyPropModified;

	}

	/**
	 * Checks whether the given property is modified for the column, using the column's delta
	 * and the overwrites of its semantic info, which must exist.
	 */
	protected boolean hasModifiedDelta(
		final ColumnClassificationPkg columnPkg,
		final DeltaAnalysisScope deltaAnalysisScope,
		final ModifiableProperty prop
	) {
		boolean hasModifiedDelta = false;
		// Both the semantic info and its overwrites map are needed; without either, the result is
		// false whatever the scope.
		if (
			deltaAnalysisScope != null &&
			columnPkg.getColumnInfo().getSemanticInfo() != null &&
			columnPkg.getColumnInfo().getSemanticInfo().getOverwrites() != null
		) {
			// if ALL, check the overwrites for the property
			if (deltaAnalysisScope.getScopedColumns().equals(ScopedColumns.ALL)) {
				// Overwrites are keyed by the enum constant's name, so the lookup uses
				// prop.name().
				hasModifiedDelta = columnPkg.getColumnInfo().getSemanticInfo().getOverwrites().containsKey(prop.name());
			} else if (deltaAnalysisScope.getScopedColumns().equals(ScopedColumns.SOME)) {
				final Set<ModifiableProperty> modifiableProps = deltaAnalysisScope.getColumnPropertiesDelta().get(columnPkg.getColumnInfo().getIdForExpression());
				if (null != modifiableProps && !modifiableProps.isEmpty()) {
					if (modifiableProps.contains(prop)) {
						hasModifiedDelta = true;
					} else if (modifiableProps.contains(ModifiableProperty.ALL)) {
						hasModifiedDelta = columnPkg.getColumnInfo().getSemanticInfo().getOverwrites().containsKey(prop.name());
					}
				}
			}
		}
		return hasModifiedDelta;
	}

}
