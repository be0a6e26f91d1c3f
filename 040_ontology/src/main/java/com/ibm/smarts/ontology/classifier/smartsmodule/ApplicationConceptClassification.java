/*
 * Classifies each in-scope column of every dataset against a list of OWL ontologies and merges the
 * concepts found into the column's package. execute walks the datasets one after another. A
 * dataset's columns run either sequentially or in parallel, as isExecParallel decides, and each
 * column is run against every ontology in list order. For each ontology, the column's facts are
 * turned into a map from data property IRIs to OWL literals: its index, value decorations, one
 * representative value, statistics, derived ratios, step and quartile ratios. That map is stored
 * on the column package and passed, with the cleaned samples, to ApplicationOntologyReasoner. The
 * concepts it returns are filtered for shallow analysis, then merged so that each concept ID keeps
 * its highest confidence.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.model.datatype.BaseDataType;
import com.ibm.smarts.model.value.DecimalValue;
import com.ibm.smarts.model.value.IntegerValue;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.ColumnClassificationPkg;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.DatasetClassificationPkg;
import com.ibm.smarts.ontology.reasoner.ApplicationOntologyReasoner;
import com.ibm.smarts.schema.AnalysisModeType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.ObjectFactory;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.vocab.OWL2Datatype;

public class ApplicationConceptClassification extends AbstractSmartsModuleClassificationStep {

	/**
	 * Fixed values used as the value literal for timestamp and date columns, in place of a real
	 * sample.
	 */
	private static final String DUMMY_TIMESTAMP = "2004-04-12T13:20:00Z";
	private static final String DUMMY_DATE = "2013-11-09T00:00:00";

	/**
	 * Ontologies that each column is classified against, in list order; set once by the
	 * constructor.
	 */
	private List<Ontology<OWLOntology>> mOntologies = null;

	ApplicationConceptClassification(List<Ontology<OWLOntology>> ontologies, RequestContext reqCtx) {
		super(reqCtx);
		mOntologies = ontologies;
	}

	@Override
	public void execute(SmartsModuleClassificationPkg smPkg) {
		// MDC dataset and column info set during classification is cleared only once, after all
		// datasets are done.
		smPkg.getDatasetClassificationPkgs().forEach(this::classify);
		clearMDC();
	}

	private void classify(DatasetClassificationPkg dsPkg) {
		mdcDSInfo(dsPkg);

		List<ColumnClassificationPkg> inScopeColPkgs = dsPkg.getInScopeColumnClassificationPkgs();
		if (inScopeColPkgs.isEmpty())
			return;

		// The index passed on is the column's position in the in-scope list, not in the full
		// column list; it becomes the column-index property below.
		if (isExecParallel())
			IntStream.range(0, inScopeColPkgs.size()).parallel()
					.forEach(i -> classify(i, inScopeColPkgs.get(i), dsPkg.getDelatAnalysisScope()));
		else
			IntStream.range(0, inScopeColPkgs.size())
					.forEach(i -> classify(i, inScopeColPkgs.get(i), dsPkg.getDelatAnalysisScope()));
	}

	private void classify(int index, ColumnClassificationPkg columnPkg, DeltaAnalysisScope deltaAnalysisScope) {
		// Work happens only when the delta scope allows ALL or CONCEPTS changes for this column.
		if (shouldExecute(columnPkg, deltaAnalysisScope, DeltaAnalysisScope.ModifiableProperty.ALL,
				DeltaAnalysisScope.ModifiableProperty.CONCEPTS)) {

			// If a column is already classified as an application concept, do not
			// reprocess
			if (shouldExecute(columnPkg, deltaAnalysisScope, DeltaAnalysisScope.ModifiableProperty.CONCEPTS)
					&& columnPkg.getColumnInfo().getSemanticInfo() != null && columnPkg.getColumnInfo().getSemanticInfo()
							.getConcepts().stream().anyMatch(this::isApplicatoinConcept))
				return;

			mdcColInfo(index, columnPkg);
			// All ontologies add to the same column concept list, so a later ontology can raise
			// the confidence of a concept found by an earlier one.
			mOntologies.forEach(o -> classify(index, columnPkg, o));
		}
	}

	private void classify(int index, ColumnClassificationPkg columnPkg, Ontology<OWLOntology> ontology) {
		// A failure is caught per column and ontology, so the remaining ontologies and columns
		// still run; concepts added before the failure stay on the column.
		try {
			ColumnInfo column = columnPkg.getColumnInfo();
			LOGGER.info("Classify column [{}]:{}", index, column.getId());

			LOGGER.info("	Name = {}, Data Type = {}", column.getName(), column.getDataType());
			LOGGER.info("	Statistics = {}",
					column.getStatistics().stream().map(s -> s.getType().name() + ":" + s.getValue())
							.collect(Collectors.joining(", ")));
			LOGGER.info("	ValueDecorations =  " + column.getValueDecorations());
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("	Samples = " + column.getSamples());


			ObjectFactory objFactory = new ObjectFactory();
			// TIME columns get the time-type and categorical concepts at confidence 1.0 before any
			// reasoning; since this runs inside the per-ontology call, it repeats for each
			// ontology.
			if (columnPkg.getColumnInfo().getDataType().getBaseType().equals(BaseDataType.TIME)) {
				addConcept(columnPkg, IRI.create("http://www.ibm.com/ontologies/waca/application#TimeType"), objFactory,
						1.0f);
				addConcept(columnPkg, IRI.create("http://www.ibm.com/ontologies/waca/application#Categorical"),
						objFactory, 1.0f);
			}

			OWLDataFactory factory = ontology.getValue().getOWLOntologyManager().getOWLDataFactory();

			Map<IRI, List<OWLLiteral>> propertyValues = buildDataPropertyMap(index, column, factory);

			// This replaces any map stored for an earlier ontology, so after the loop the column
			// holds the last ontology's property map.
			columnPkg.setDataPropertyValues(propertyValues);

			Set<ConceptInfo> concepts = ApplicationOntologyReasoner.getConcepts(ontology.getValue(), propertyValues,
					getCleanedSampleData(column), objFactory, currentReqCtx);

			// validate removes entries from the set the reasoner returned, so that set must allow
			// removal.
			validate(columnPkg, concepts);

			LOGGER.info("Classification Results	= {}",
					concepts.stream().map(ConceptInfo::getConceptID).collect(Collectors.joining(", ")));

			// Merge by concept ID: an existing entry is raised only when the new confidence is
			// strictly higher (0.6 becomes 0.8, but 0.9 stays against 0.8); unknown IDs are
			// appended.
			concepts.forEach(c -> {
				Optional<ConceptInfo> existing = columnPkg.getConcepts().stream()
						.filter(concept -> concept.getConceptID().equals(c.getConceptID())).findFirst();
				if (existing.isPresent()) {
					if (Float.compare(c.getConfidence(), existing.get().getConfidence()) > 0) {
						existing.get().setConfidence(c.getConfidence());
					}
				} else {
					columnPkg.getConcepts().add(c);
				}
			});
		} catch (Exception ex) {
			LOGGER.error(String.format("Caught exception while processing column [%s]", columnPkg.getColumnInfo().getName()), ex);
		}
	}

	/**
	 * In SHALLOW analysis mode the Empty application concept is dropped from the reasoner results.
	 */
	private void validate(ColumnClassificationPkg columnPkg, Set<ConceptInfo> concepts) {
		if(columnPkg.getAnalysisMode() == AnalysisModeType.SHALLOW){
			concepts.removeIf(c->c.getConceptID().equals("http://www.ibm.com/ontologies/waca/application#Empty"));
		}
	}

	/**
	 * Entries are built in a fixed order because later steps read earlier ones: statistics must be
	 * in the map before the count defaults, ratios, min and max defaults, and quartile ratios are
	 * derived.
	 */
	private Map<IRI, List<OWLLiteral>> buildDataPropertyMap(int index, ColumnInfo column, OWLDataFactory factory) {
		Map<IRI, List<OWLLiteral>> propertyValues = new HashMap<>();

		propertyValues.put(DATA_COLUMN_INDEX_PROPERTY_IRI, Collections.singletonList(factory.getOWLLiteral(index)));

		// Value Decoration
		List<OWLLiteral> valueDecorations = column.getValueDecorations().stream()
				.map(d -> factory.getOWLLiteral(d.getType().name(), OWL2Datatype.XSD_STRING))
				.collect(Collectors.toList());
		// The same list object is stored, so adding UNIFORM below still reaches the map; UNIFORM
		// is added for integer or string columns whose non-null, non-empty samples all have one
		// length, e.g. "0012" and "0345" give {4}, while no non-empty samples give an empty set
		// and no UNIFORM.
		propertyValues.put(DATA_DECORATION_PROPERTY_IRI, valueDecorations);

		// Find UNIFORM pattern for integers and text data. Not required for other
		// data type.
		if (column.getDataType().isInteger() || column.getDataType().isString())
			if (column.getSamples().stream().filter(Objects::nonNull).filter(s -> !s.isEmpty()).map(String::length)
					.collect(Collectors.toSet()).size() == 1)
				valueDecorations.add(factory.getOWLLiteral("UNIFORM", OWL2Datatype.XSD_STRING));

		// With samples, the first cleaned sample is used, except that timestamp, date, long and
		// boolean columns get a fixed value; without samples, unknown types get "", timestamps the
		// dummy timestamp, other temporal types the dummy date, and everything else "0".
		String aSampleValue = null;
		List<String> samples = getCleanedSampleData(column);
		if (!samples.isEmpty()) {
			aSampleValue = samples.get(0);
			if (column.getDataType().getBaseType().equals(BaseDataType.TIMESTAMP))
				aSampleValue = DUMMY_TIMESTAMP;
			else if (column.getDataType().getBaseType().equals(BaseDataType.DATE)) {
				aSampleValue = DUMMY_DATE;
			} else if (column.getDataType().getBaseType().equals(BaseDataType.LONG)) {
				aSampleValue = String.valueOf(Integer.MAX_VALUE);
			} else if (column.getDataType().isBoolean()) {
				aSampleValue = "1";
			}
		} else if (column.getDataType().isUnknown()) {
			aSampleValue = "";
		} else if (column.getDataType().getBaseType().equals(BaseDataType.TIMESTAMP)) {
			aSampleValue = DUMMY_TIMESTAMP;
		} else if (column.getDataType().isTemporal()) {
			aSampleValue = DUMMY_DATE;
		} else {
			aSampleValue = "0";
		}

		// Decimal values, whether a sample or the "0" fallback, are rewritten through
		// DecimalValue's string form.
		if (column.getDataType().getBaseType() == BaseDataType.DECIMAL) {
			aSampleValue = getDecimalStringValue(aSampleValue);
		}

		propertyValues.put(DATA_VALUE_PROPERTY_IRI,
				Collections.singletonList(factory.getOWLLiteral(aSampleValue, getOWL2Datatype(column))));

		// Build Statistics
		buildDataPropertyMapFromStatistics(column, factory, propertyValues);
		
		// Post Processing on Proprties Values
		List<OWLLiteral> temp = propertyValues.get(DATA_COUNT_PROPETY_IRI);

		// Without a COUNT statistic, a 0 count is stored only when there are no samples; with
		// samples the property stays absent.
		if (temp == null) {

			if (samples.isEmpty()) {
				propertyValues.put(DATA_COUNT_PROPETY_IRI, Collections.singletonList(factory.getOWLLiteral(0)));
			}
		}

		// temp is the lookup made before any default was stored, so count is 0 whenever no COUNT
		// statistic existed.
		int count = (temp == null) ? 0 : temp.get(0).parseInteger();

		temp = propertyValues.get(DATA_DISTINCT_COUNT_PROPERTY_IRI);

		if (temp == null) {

			if (samples.isEmpty()) {
				propertyValues.put(DATA_DISTINCT_COUNT_PROPERTY_IRI, Collections.singletonList(factory.getOWLLiteral(0)));
			}
		}

		// Same rule as count: 0 unless a DISTINCT_COUNT statistic was stored.
		int countDistinct = (temp == null) ? 0 : temp.get(0).parseInteger();

		temp = propertyValues.get(DATA_DENSITY_PROPERTY_IRI);
		// A missing DENSITY statistic is treated as full density 1.0.
		double density = (temp == null) ? 1.0 : temp.get(0).parseDouble();

		// uniqueValueRatio and repetitionRatio
		if (count > 0 && countDistinct > 0) {
			// Example: count 200, distinct 50, density 0.8 gives a unique value ratio of 0.25 and
			// a repetition ratio of 0.2; neither is stored when either count is 0.
			Double uniqueValueRatio = (double) countDistinct / (double) count;
			propertyValues.put(DATA_UNIQUE_VALUE_RATIO_PROPERTY_IRI, Collections
					.singletonList(factory.getOWLLiteral(uniqueValueRatio.toString(), OWL2Datatype.XSD_DOUBLE)));

			Double repetitionRatio = ((double) countDistinct / (double) count) * density;
			propertyValues.put(DATA_REPETITION_RATIO_PROPERTY_IRI, Collections
					.singletonList(factory.getOWLLiteral(repetitionRatio.toString(), OWL2Datatype.XSD_DOUBLE)));
		}

		// Set min to 0 if it does not exist
		if (!propertyValues.keySet().contains(DATA_MIN_PROPERTY_IRI)) {
			// Missing min, whether from no MIN_VALUE statistic or one with a non-OK value, becomes
			// "0" typed by the column's datatype.
			propertyValues.put(DATA_MIN_PROPERTY_IRI,
					Collections.singletonList(factory.getOWLLiteral("0", getOWL2Datatype(column))));
		}

		// In the unlikely case that max does not exist set it to 0
		if (!propertyValues.keySet().contains(DATA_MAX_PROPERTY_IRI)) {
			propertyValues.put(DATA_MAX_PROPERTY_IRI,
					Collections.singletonList(factory.getOWLLiteral("0", getOWL2Datatype(column))));
		}

		// Compute Quantile Ratios
		computeDataQuartileRatios(propertyValues, column, factory);

		return propertyValues;
	}

	/**
	 * Only statistics with a non-null, OK value write a property; a repeated type overwrites the
	 * earlier entry, and types outside the six handled ones are ignored.
	 */
	private void buildDataPropertyMapFromStatistics(ColumnInfo column, OWLDataFactory factory,
			Map<IRI, List<OWLLiteral>> propertyValues) {
		// Holds the first COUNT statistic's value when it is non-null; it is read only to decide
		// whether a missing value below is worth an error.
		IntegerValue count = new IntegerValue();

		column.getStatistics().stream().filter(s -> s.getType() == StatisticType.COUNT).findFirst()
				.filter(s -> null != s.getValue()).ifPresent(s -> count.set(s.getValue().intValue()));
		
		
		
		column.getStatistics().forEach(s -> {
			if (null != s.getValue() && s.getValue().isOK()) {
				switch (s.getType()) {
				case COUNT:
					propertyValues.put(DATA_COUNT_PROPETY_IRI,
							Collections.singletonList(factory.getOWLLiteral(s.getValue().intValue())));
					break;
				case DISTINCT_COUNT:
					propertyValues.put(DATA_DISTINCT_COUNT_PROPERTY_IRI,
							Collections.singletonList(factory.getOWLLiteral(s.getValue().intValue())));
					break;
				case NULL_COUNT:
					propertyValues.put(DATA_NULL_COUNT_PROPETY_IRI,
							Collections.singletonList(factory.getOWLLiteral(s.getValue().intValue())));
					break;
				case DENSITY:
					propertyValues.put(DATA_DENSITY_PROPERTY_IRI, Collections.singletonList(
							factory.getOWLLiteral(s.getValue().stringValue(), OWL2Datatype.XSD_DOUBLE)));
					break;
				case MIN_VALUE:
					propertyValues.put(DATA_MIN_PROPERTY_IRI, Collections
							.singletonList(factory.getOWLLiteral(getBoundryValue(column, s), getOWL2Datatype(column))));
					break;
				case MAX_VALUE:
					propertyValues.put(DATA_MAX_PROPERTY_IRI, Collections
							.singletonList(factory.getOWLLiteral(getBoundryValue(column, s), getOWL2Datatype(column))));
					break;
				default:
					// No action.
					break;
				}
			} else if ((null == s.getValue() && count.getValue() != 0)
					|| (null != s.getValue() && !s.getValue().isOK())) {
				// A null value is logged only when the count is nonzero, so an empty column with
				// count 0 and no min produces no error; non-OK values are always logged.
				LOGGER.error(String.format("Invalid stats %s with value %s", s.getType(), s.getValue()));
			}
		});

		// The step is computed here because it needs min, max and distinct count from the
		// statistics just stored.
		setDataStep(column, factory, propertyValues);
	}

	/**
	 * Integer columns only: the step is 0 when min equals max, and otherwise ceil((max - min + 1)
	 * / distinct), e.g. min 10, max 100, distinct 10 gives ceil(9.1) = 10; nothing is stored when
	 * distinct count is 0 or missing.
	 */
	private void setDataStep(ColumnInfo column, OWLDataFactory factory,
			Map<IRI, List<OWLLiteral>> propertyValues) {
		if (getOWL2Datatype(column).equals(OWL2Datatype.XSD_INTEGER)) {
			List<OWLLiteral> temp = propertyValues.get(DATA_MIN_PROPERTY_IRI);
			int min = (temp == null) ? 0 : temp.get(0).parseInteger();

			temp = propertyValues.get(DATA_MAX_PROPERTY_IRI);
			int max = (temp == null) ? 0 : temp.get(0).parseInteger();

			temp = propertyValues.get(DATA_DISTINCT_COUNT_PROPERTY_IRI);
			int countDistinct = (temp == null) ? 0 : temp.get(0).parseInteger();

			if (countDistinct > 0) {
				if (min == max) {
					propertyValues.put(DATA_STEP_PROPERTY_IRI, Collections
							.singletonList(factory.getOWLLiteral("0", OWL2Datatype.XSD_INTEGER)));
				} else {
					int dataStep = (int) Math.ceil(((max - min + 1.0) / countDistinct));
					propertyValues.put(DATA_STEP_PROPERTY_IRI, Collections
							.singletonList(factory.getOWLLiteral(String.valueOf(dataStep), OWL2Datatype.XSD_INTEGER)));
				}
			}
		}
	}

	/**
	 * Q1 and Q3 come from sample statistics but min and max from full statistics; lower = (Q1 -
	 * min) / (Q3 - Q1) and upper = (max - Q3) / (Q3 - Q1), e.g. 0, 10, 30, 100 give 0.5 and 3.5.
	 */
	private void computeDataQuartileRatios(Map<IRI, List<OWLLiteral>> propertyValues, ColumnInfo column,
			OWLDataFactory factory) {
		//Skip non-numeric columns
		if (!column.getDataType().isNumeric())
			return;

		Optional<Statistic> sampleQ1 = column.getSampleStatistics().stream().filter(s -> s.getType() == StatisticType.Q_1).findAny();
		Optional<Statistic> sampleQ3 = column.getSampleStatistics().stream().filter(s -> s.getType() == StatisticType.Q_3).findAny();
		
		Optional<Statistic> min = column.getStatistics().stream().filter(s -> s.getType() == StatisticType.MIN_VALUE).findAny();
		Optional<Statistic> max = column.getStatistics().stream().filter(s -> s.getType() == StatisticType.MAX_VALUE).findAny();
		
		if (sampleQ1.isPresent() && sampleQ3.isPresent() && min.isPresent() && max.isPresent()) {
			
			double dQ1 = sampleQ1.get().getValue().doubleValue();
			double dQ3 = sampleQ3.get().getValue().doubleValue();
			double dMin = min.get().getValue().doubleValue();
			double dMax = max.get().getValue().doubleValue();
			
			// Equal quartiles would make the divisor zero, so both ratios are left out.
			if (Double.compare(dQ3, dQ1) != 0) {
				propertyValues.put(DATA_QUARTILE_LOWER_RATIO_PROPERTY_IRI, Collections.singletonList(factory.getOWLLiteral((dQ1 - dMin) / (dQ3 - dQ1))));
				propertyValues.put(DATA_QUARTILE_UPPER_RATIO_PROPERTY_IRI, Collections.singletonList(factory.getOWLLiteral((dMax - dQ3) / (dQ3 - dQ1))));
			}
		}
	}

	/**
	 * For LONG columns the bound is clamped to the int range, e.g. 5000000000 becomes
	 * Integer.MAX_VALUE; DECIMAL bounds are normalized.
	 */
	private String getBoundryValue(ColumnInfo column, Statistic s) {
		String v = s.getValue().stringValue();
		if (column.getDataType().getBaseType().equals(BaseDataType.LONG)) {
			if (s.getValue().longValue() < Integer.MIN_VALUE) {
				v = String.valueOf(Integer.MIN_VALUE);
			} else if (s.getValue().longValue() > Integer.MAX_VALUE) {
				v = String.valueOf(Integer.MAX_VALUE);
			}
		}
		if (column.getDataType().getBaseType() == BaseDataType.DECIMAL) {
			v = getDecimalStringValue(v);
		}
		return v;
	}

	/**
	 * Parses the text into a DecimalValue and returns its string form, giving decimal literals one
	 * textual format.
	 */
	private String getDecimalStringValue(String value) {
		DecimalValue dv = new DecimalValue();
		dv.assignFrom(value);
		return dv.stringValue();
	}
}
