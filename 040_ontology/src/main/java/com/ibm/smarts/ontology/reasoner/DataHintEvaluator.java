/*
 * Scores how well a column's samples and its concept and literal clues fit an OWL class
 * expression, returning a float score. The visitor walks the expression: intersections multiply
 * operand scores, unions add them with a cap of 1, and complements flip the result to 0 or 1.
 * Named classes take the confidence of a matching concept, or of a concept that is one of their
 * subclasses. Object restrictions on the data-instance or pattern property count the samples that
 * match regexes or clue-manager lookups, then divide by a threshold. Data restrictions are handed
 * to DataEvaluator along with the literals stored for their property.
 */
package com.ibm.smarts.ontology.reasoner;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.schema.ConceptInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataAllValuesFrom;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDataHasValue;
import org.semanticweb.owlapi.model.OWLDataPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLDataSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLIndividual;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLObject;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectComplementOf;
import org.semanticweb.owlapi.model.OWLObjectHasValue;
import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;
import org.semanticweb.owlapi.model.OWLObjectMinCardinality;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectUnionOf;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLQuantifiedObjectRestriction;
import org.semanticweb.owlapi.model.parameters.Imports;
import org.semanticweb.owlapi.model.parameters.Navigation;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.util.OWLObjectVisitorExAdapter;

/**
 * Each instance holds one request's clues and samples; DataHintReasoner builds a new one for every
 * data hint it evaluates.
 */
public class DataHintEvaluator extends OWLObjectVisitorExAdapter<Float> {

	private static final String APPLICATI_ONONTOLOGY_IRI = "http://www.ibm.com/ontologies/waca/application";
	private static final String DOMAIN_COMMON_ONONTOLOGY_IRI = "http://www.ibm.com/ontologies/waca/domain/common";
	private static final IRI HAS_REGEX_IRI = IRI.create(APPLICATI_ONONTOLOGY_IRI + "#hasRegex");
	private static final IRI DATA_VALUE_PROPERTY_IRI = IRI.create(APPLICATI_ONONTOLOGY_IRI + "#dataValue");
	private static final IRI HAS_PATTERN_PROPERTY_IRI = IRI.create(APPLICATI_ONONTOLOGY_IRI + "#hasPattern");
	public static final IRI HAS_DATA_INSTANCE_IRI = IRI.create(APPLICATI_ONONTOLOGY_IRI + "#hasDataInstance");
	/**
	 * Returned by the restriction form of evaluateHasDataInstance when there is no non-null
	 * sample; the caller divides it by its threshold, so with the existential threshold of 3 the
	 * score is 1.0.
	 */
	private static final int MINIMUM_THRESHOLD = 3;

	/**
	 * Concept clues keyed by object property IRI; visit(OWLClass) searches every list regardless
	 * of key.
	 */
	private Map<IRI, List<ConceptInfo>> m_objectPropertyValues = null;
	/**
	 * Literal clues keyed by data property IRI; a data restriction whose property has no entry
	 * scores 0.
	 */
	private Map<IRI, List<OWLLiteral>> m_dataPropertyValues = null;
	/**
	 * May contain null entries; the counting methods drop them before matching.
	 */
	private List<String> m_samples = null;
	private OWLOntology m_ontology = null;
	private OWLReasoner m_reasoner = null;

	/**
	 * Passed to the clue manager for individual and clue lookups.
	 */
	private RequestContext m_currentReqCxt = null;
	
	// Classes whose data instances are accepted without a clue lookup
	private static final String CityInstance = DOMAIN_COMMON_ONONTOLOGY_IRI + "#City";
	private static final String StateProvinceInstance = DOMAIN_COMMON_ONONTOLOGY_IRI + "#StateProvince";
	private static final String CountryInstance = DOMAIN_COMMON_ONONTOLOGY_IRI + "#Country";
	
	public DataHintEvaluator(OWLOntology ontology,
							 OWLReasoner reasoner,
			                 Map<IRI, List<ConceptInfo>> objectPropertyValues,
			                 Map<IRI, List<OWLLiteral>> dataPropertyValues,
			                 List<String> samples,
			                 RequestContext reqContext) {
		// 0.0f is the adapter's default result, so any expression type without a visit override
		// below scores 0.
		super(0.0f);
		m_objectPropertyValues = objectPropertyValues;
		m_dataPropertyValues = dataPropertyValues;
		m_samples = samples;
		m_ontology = ontology;
		m_reasoner = reasoner;
		m_currentReqCxt = reqContext;
	}
	

	/**
	 * Returns the first individual the clue manager reports for this single value, or empty if it
	 * reports none.
	 */
	public static Optional<String> matchIndividual(String value, RequestContext ctx) {
		return KnowledgeDiscoveryHelper.getClueManager(ctx).lookupIndividuals(ctx, new String[]{value})
												  .stream().findFirst();
	}

	/**
	 * Groups the clue manager's results and divides each count by the total sample count, nulls
	 * included; 10 samples with 4 reports of X give X = 0.4.
	 */
	public static Map<String, Float> matchIndividuals(RequestContext ctx, List<String> samples) {
		Map<String, Long> matches = KnowledgeDiscoveryHelper.getClueManager(ctx).lookupIndividuals(ctx, samples.toArray(new String[0]))
																				.stream()
																				.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
		
		return matches.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, (e -> 1f * e.getValue() / samples.size())));
	}

	/**
	 * Same grouping as matchIndividuals but keeps raw counts, which evaluateHasDataInstance
	 * compares against the filler class IRI.
	 */
	public static Map<String, Long> matchIndividualsCounts (RequestContext ctx, List<String> samples) {
		return KnowledgeDiscoveryHelper.getClueManager(ctx).lookupIndividuals(ctx, samples.toArray(new String[0]))
																				.stream()
																				.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
	}
	

	/**
	 * The three geographic classes accept any value without consulting the clue manager; any other
	 * IRI needs a data clue match for the value.
	 */
	public static boolean matchIndividual(String value, IRI individual, RequestContext ctx) {
		String key = individual.toString();
		if (key.equals(CityInstance)|| key.equals(CountryInstance) ||key.equals(StateProvinceInstance)) {
			return true;
		}
		return KnowledgeDiscoveryHelper.getClueManager(ctx).matchDataClue(value, individual.toString(), ctx);
			
	}

	/**
	 * Evaluates the filler with this same visitor, so nested expressions inside a pattern
	 * restriction recurse.
	 */
	private float evaluateHasPattern( final OWLQuantifiedObjectRestriction ce ) {
		return ce.getFiller().accept(this);
	}

	/**
	 * The data-instance count is divided by the threshold, so 2 matching samples against a
	 * threshold of 3 score about 0.67; properties other than data-instance or pattern score 0.
	 */
	private float evaluateOWLQuantifiedObjectRestriction( final OWLQuantifiedObjectRestriction ce, final int threshold ) {
		IRI property = ce.getProperty().asOWLObjectProperty().getIRI();
		if( property.equals(HAS_DATA_INSTANCE_IRI) ) {
			return evaluateHasDataInstance(ce, threshold, m_samples, m_ontology, m_currentReqCxt)/threshold;
		}
		else
		if( property.equals(HAS_PATTERN_PROPERTY_IRI) )
			return evaluateHasPattern(ce);
		else
		{
			return 0.0f;
		}
	}


	/**
	 * Finds data property assertions whose subject is the given object, keeps those on the
	 * dataValue property, and compiles each literal's text as a regex; compilation happens as the
	 * stream is consumed, so a bad pattern throws PatternSyntaxException there.
	 */
	public static Stream<Pattern> getRegularExpressions( final OWLObject instance,
														 final OWLOntology ontology) {
		Set<OWLDataPropertyAssertionAxiom> properties = ontology.getAxioms(OWLDataPropertyAssertionAxiom.class, OWLIndividual.class, instance, Imports.INCLUDED, Navigation.IN_SUB_POSITION);
        return properties.stream()
                        .filter(p -> p.getProperty().asOWLDataProperty().getIRI().equals(DATA_VALUE_PROPERTY_IRI))
                        .map(reg -> reg.getObject().asLiteral().get().getLiteral())
                        .map(Pattern::compile);
	}


	/**
	 * Counts the samples that fit the restriction's filler. When the filler carries hasRegex
	 * restrictions, regexes are applied; otherwise the filler class is checked through the
	 * geographic shortcut or the clue manager. The caller divides the result by threshold.
	 */
	public static float evaluateHasDataInstance(OWLQuantifiedObjectRestriction ce, final long threshold, final List<String> samples, final OWLOntology ontology, RequestContext currentReqCtx) {

		// Samples may contain nulls; filter them out once
		List<String> nonNullSamples = samples.stream().filter(Objects::nonNull)
													  .collect(Collectors.toList());
		
		if( nonNullSamples.isEmpty() )
			return MINIMUM_THRESHOLD;

		// findFirst is false, so every hasRegex filler from the filler and its named superclasses
		// is collected.
		final ExistentialRestrictionCollector hasRegexRestrictionVisitor = new ExistentialRestrictionCollector(Collections.singleton(ontology), Collections.singletonList(HAS_REGEX_IRI), false);
		ce.getFiller().accept(hasRegexRestrictionVisitor);

		if( ! hasRegexRestrictionVisitor.getRestrictedProperties().isEmpty() ) {
			Set<OWLObject> instances = hasRegexRestrictionVisitor.getRestrictedProperties();
			// Each pattern counts full matches until it reaches the threshold, and the per-pattern
			// counts are summed; with threshold 3 and two patterns matching 5 and 1 samples, the
			// first stops at 3, giving 3 + 1 = 4.
			return instances.stream().flatMap(i -> getRegularExpressions(i, ontology))
									 .map(p -> {
										 int n = 0;
										 for (String s : nonNullSamples) {
											 if( p.matcher(s).matches() )
												n++;
											 if( n >= threshold )
												 return n;
										 }
										 return n;
									 })
								    .reduce(Integer::sum)
									.orElse(0);
		}
		else
		{
			// asOWLClass throws if the filler is an anonymous class expression.
			IRI instanceClassIRI = ce.getFiller().asOWLClass().getIRI();
			String key = instanceClassIRI.toString(); 
			if( key.equals(CityInstance)|| key.equals(CountryInstance) ||key.equals(StateProvinceInstance)) {
				// Every non-null sample counts, capped at the threshold: 5 samples with threshold
				// 3 give 3.
				return Math.min(nonNullSamples.size(), threshold);
			}
			
			// Otherwise count the samples the clue manager maps to this class
			Map<String, Long> matches = matchIndividualsCounts (currentReqCtx, nonNullSamples);
			// A class the clue manager never reported counts 0.
			return Math.min(matches.getOrDefault(key, 0L), threshold);
		}
	}


	/**
	 * Variant for hasValue restrictions, where the accumulator decides when counting stops. A
	 * hasRegex property applies the filler individual's patterns; any other property checks each
	 * sample against the filler individual through matchIndividual. With no usable samples the
	 * result is 0.
	 */
	public static float evaluateHasDataInstance(OWLObjectHasValue ce, IntFunction<Boolean> accumulator, List<String> samples, OWLOntology ontology) {

		// Samples may contain nulls; filter them out once
		List<String> nonNullSamples = samples.stream().filter(Objects::nonNull)
													  .collect(Collectors.toList());
		
		if( nonNullSamples.isEmpty() )
			return 0.0f;
		
		if(ce.getProperty().asOWLObjectProperty().getIRI().equals(HAS_REGEX_IRI)) {
			Set<OWLObject> instances = Collections.singleton(ce.getFiller());
			return instances.stream()
                    		.flatMap(i -> getRegularExpressions(i, ontology))
					        .map(p -> {
					        	int n = 0;
					            for (String s1 : nonNullSamples) {
					                if (p.matcher(s1).matches())
					                    n++;
					                if (accumulator.apply(n))
					                    return n; // stop once the accumulator condition holds
					            }
					            return n;
					         
					        })
					         .reduce(Integer::sum)
					         .orElse(0);
		} else {
			// asOWLNamedIndividual throws if the filler is an anonymous individual.
			IRI instanceClassIRI = ce.getFiller().asOWLNamedIndividual().getIRI();
			int n = 0;
			for (String s : nonNullSamples) {
				if (matchIndividual(s, instanceClassIRI, null)) n++;
				if (accumulator.apply(n)) return n;
			}
			return n;
		}
	}

	
	/**
	 * Runs two passes over all concept lists. The first looks for an exact ID match. The second
	 * looks for a concept outside the application namespace whose inferred superclasses include
	 * this class; the false flag asks for indirect superclasses too. The first hit's confidence is
	 * returned, in the map's iteration order.
	 */
	@Override
    public Float visit(OWLClass ce) {
        // Is the class itself one of the concepts?
        Optional<ConceptInfo> concept = m_objectPropertyValues
                                                    .values().stream().flatMap(Collection::stream)
                                                    .filter(c -> c.getConceptID().equals(ce.getIRI().toString()))
                                                    .findFirst();
        if(concept.isPresent()) {
            return concept.get().getConfidence();
        }
        
        // Is the class a superclass of one of the non-application concepts?
        final OWLDataFactory factory = m_ontology.getOWLOntologyManager().getOWLDataFactory();
        concept = m_objectPropertyValues.values()
                .stream().flatMap(Collection::stream)
                .filter(c -> !c.getConceptID().startsWith(APPLICATI_ONONTOLOGY_IRI))
                .filter(c -> m_reasoner.getSuperClasses(factory.getOWLClass(IRI.create(c.getConceptID())), false).getFlattened().contains(ce))
                .findFirst();

        if(concept.isPresent()) {
            return concept.get().getConfidence();
        }

        return 0.0f;
    }

    /**
     * Operands multiply from 1, so one zero operand zeroes the result; 0.5 and 0.8 give 0.4.
     */
    @Override
    public Float visit(OWLObjectIntersectionOf ce) {
        return ce.getOperandsAsList().stream()
                .map(p -> p.accept(this))
                .reduce(1.0f, (a,b) -> a * b);
    }


    /**
     * Scores add, capped at 1 after each step: 0.7 then 0.6 gives 1.0, and further operands keep
     * it there.
     */
    @Override
    public Float visit(OWLObjectUnionOf ce) {
        return ce.getOperandsAsList().stream()
                .map(p -> p.accept(this))
                .reduce(0.0f, (a,b) -> Float.compare(a+b, 1.0f) > 0 ? 1.0f : a+b );                
    }

    /**
     * Any positive operand score gives 0; a score of 0 or less gives 1.
     */
    @Override
    public Float visit(OWLObjectComplementOf ce) {
        return ce.getOperand().accept(this) > 0.0f ? 0.0f : 1.0f;
    }

    /**
     * With a single pattern or class check, the score reaches 1.0 at three matching samples and
     * scales linearly below that.
     */
    @Override
    public Float visit(OWLObjectSomeValuesFrom ce) {
        // Threshold of 3
        return evaluateOWLQuantifiedObjectRestriction(ce, 3);
    }

    /**
     * A full score needs every sample to match; the fallback of 1 for an empty list keeps the
     * divisor nonzero.
     */
    @Override
    public Float visit(OWLObjectAllValuesFrom ce) {
        // Threshold of the number of members in m_samples
        return evaluateOWLQuantifiedObjectRestriction(ce, m_samples.isEmpty() ? 1 : m_samples.size());
    }

    /**
     * A minimum cardinality of n needs n matching samples for a score of 1.0.
     */
    @Override
    public Float visit(OWLObjectMinCardinality ce) {
        return  evaluateOWLQuantifiedObjectRestriction(ce, ce.getCardinality());
    }

    @Override
    public Float visit(OWLObjectHasValue ce) {
        // Counting stops at three matches and the count is divided by 3, so a single pattern or
        // individual scores 1.0 once three samples match.
        IntFunction <Boolean> f = i -> i >= 3;
        return evaluateHasDataInstance(ce, f, m_samples, m_ontology)/3.0f;
    }

    @Override
    public Float visit(OWLDataSomeValuesFrom ce) {
        // The literal clues for the restriction's data property go to DataEvaluator, which scores
        // the filler data range against them.
        List<OWLLiteral> values = m_dataPropertyValues.get(ce.getProperty().asOWLDataProperty().getIRI());
        if(values == null) return 0.0f;
        final DataEvaluator dataRangeEvaluator = new DataEvaluator(values, ce.getProperty().asOWLDataProperty().getIRI());
        return  ce.getFiller().accept(dataRangeEvaluator);
    }

    @Override
    public Float visit(OWLDataHasValue ce) {
        final List<OWLLiteral> values = m_dataPropertyValues.get(ce.getProperty().asOWLDataProperty().getIRI());
        // No data clues, we exit with a zero
        if(values == null) return 0.0f;
        // Scores 1 when any clue literal equals the filler under OWLLiteral equality, which
        // compares lexical form, datatype and language; otherwise scores 0.
        return values.stream().anyMatch(v -> ce.getFiller().equals(v))?1.0f:0f;
    }

    @Override
    public Float visit(OWLDataAllValuesFrom ce) {
        final List<OWLLiteral> values = m_dataPropertyValues.get(ce.getProperty().asOWLDataProperty().getIRI());
        // No data clues, we exit with a zero
        if(values == null) return 0.0f;
        final DataEvaluator dataRangeEvaluator = new DataEvaluator(values, ce.getProperty().asOWLDataProperty().getIRI());
        return ce.getFiller().accept(dataRangeEvaluator);
    }
}
