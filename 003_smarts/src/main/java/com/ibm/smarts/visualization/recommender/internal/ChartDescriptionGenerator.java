/*
 * Produces a chart's natural-language label, title and description from its slot bindings.
 * generateNaturalLanguage first turns the bindings into slot-to-column-name parameters. If the NLG
 * pattern code loaded when the class initialized and the locale is supported, it picks the first
 * matching pattern and asks ChartNLGUtils to render it. If that path finds no pattern, yields
 * nothing or throws, it uses the chart descriptor's own text or a single missing-slots message
 * from the resource bundle.
 */
package com.ibm.smarts.visualization.recommender.internal;

import com.ibm.smarts.recommenders.core.utils.VisNLGUtils;
import com.ibm.smarts.visualization.recommender.api.IChartDescriptor;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  This is the basic implementation of the Natural language generation engine.
 *  The engine generates chart labels, titles, and descriptions based on the patterns
 *  defined in the NLG pattern json-code file.
 *  
 *  Currently, the design supports customizing the natural language using a single code file.
 * 
 */
public class ChartDescriptionGenerator {

    private static final Logger LOGGER          	    		 	= LoggerFactory.getLogger(ChartDescriptionGenerator.class);
    private static String       RESOURCE_BUNDLE                     = "strings.visRecommenderStrings";
    private final static String IDS_MISSING_MANDATORY_SLOTS         = "IDS_MANDATORY_MISSING_SLOTS";
    /**
     * Stays null if loading fails in the static block, which turns off the pattern path for as
     * long as the class is loaded.
     */
    private static ChartNLGCode nlgCode                             =  null;


    static {

        try {
            nlgCode = VisNLGUtils.loadNLGCode();
        }
        catch (IOException e) {
            LOGGER.error( "Could not load NLG code file. Using defaults." );
        }
    }

    private ChartDescriptionGenerator() {
    }

    public static ChartDescription generateNaturalLanguage(Locale locale, IChartDescriptor chart,
            List<ExtractedFeatureSet> features, List<Binding> columnBinding,
            Map<String, String> mapColumnIdForExpressionToColumnName,
            boolean missingMandatorySlots) {

        // Built before branching because both the pattern path and every legacy fallback use the
        // same parameters.
        Map<String, List<String>> parameters = getNamedParameters(columnBinding, mapColumnIdForExpressionToColumnName);



        if ((nlgCode != null) && (ChartNLGUtils.NLGSupported(locale)) ) {
            Optional<ChartNLGCodeElement> pattern = getMatchingPattern(columnBinding);

            if(!pattern.isPresent() ){
                return legacyChartDescription(chart,parameters,locale,features,missingMandatorySlots);
            }
            try {
                // Any exception from rendering is caught and logged, then the legacy text is
                // returned, so a bad pattern never stops a description from being produced.
                Optional<ChartDescription> des = ChartNLGUtils.generateChartDescription(new ChartNLGParameters(chart.getName(), pattern.get()), features, parameters,mapColumnIdForExpressionToColumnName,
                        locale);

                if (!des.isPresent()) {
                    return legacyChartDescription(chart, parameters, locale,features,missingMandatorySlots);
                }
                return des.get();
            }
            catch (Exception e) {
                LOGGER.error("Error encountered while processing NLG visualization strings.", e);
                return legacyChartDescription(chart, parameters, locale,features,missingMandatorySlots);
            }
        }

        return legacyChartDescription(chart, parameters, locale,features,missingMandatorySlots);
    }

    /**
     * This method select the natural language pattern that satisfy the matched bindings.
     * 
     * @param bindings
     */
    public static Optional<ChartNLGCodeElement> getMatchingPattern(List<Binding> bindings) {

        if(nlgCode == null){
            return Optional.empty();
        }
        boolean foundPattern = false;

        // Patterns are tried in file order and the loop stops at the first match, so earlier
        // patterns take priority when several fit.
        for (int i=0;i<nlgCode.getPatterns().size() && !foundPattern;i++) {

            ChartNLGCodeElement pattern = nlgCode.getPatterns().get(i);

            List<String> slots = pattern.getSlots();



            // The pattern's slot count must equal the number of distinct bound slots. For example,
            // bindings on CATEGORY, VALUE and VALUE give a count of 2, which matches a pattern
            // with slots ["CATEGORY", "VALUE|COLOR"]. Each "|" entry is then split into CATEGORY,
            // VALUE and COLOR, and every bound slot must be among them.
            if (slots.size() == (bindings.stream().map( b -> b.getSlot()).distinct().count())) {
                List<String> testSlotNames = new ArrayList<>();
                
                // this code hide single-multi slots difference in natural language generation.
                // until we have another design, in which different patterns are used based on slot
                // cardinality. 
                for (String slotTest: slots) {
                    testSlotNames.addAll(Arrays.asList(slotTest.split("\\|")));
                }



                // Assumes a match, then rejects it as soon as any bound slot is missing from the
                // flattened names. Bindings on CATEGORY and COLOR also match the example pattern,
                // because pattern slots are not checked for coverage.
                foundPattern = true;

                for (Binding binding: bindings) {
                    if (!testSlotNames.contains(binding.getSlot())) {
                        foundPattern = false;
                        break;
                    }

                }

                if (foundPattern) {
                    return Optional.of(pattern);
                }

            }
        }

        return Optional.empty();
    }

    
    /**
     * Returns the bound column names grouped by slot, plus the special NLG parameters.
     */
    public static Map<String, List<String>> getNamedParameters(List<Binding> bindings,Map<String,String> idToName) {

        // After the per-slot lists are built, the special parameters from getSpecialParameters are
        // merged in and override any slot with the same key.
        Map<String, List<String>> parameters = new HashMap<>();

        // get columns expressions from dictionary. if not found, keep as it is.
        for (Binding binding : bindings) {
            // Bindings with no columns add no entry, so their slot is absent from the map rather
            // than mapped to an empty list.
            if (!binding.getColumns().isEmpty()) {
                List<String> s = new LinkedList<String>();
                for (String c : binding.getColumns()) {
                    // Column ids without a name in the dictionary are kept as the raw id.
                    String columnName = idToName.get(c);
                    if (columnName != null) {
                        s.add(columnName);
                    } else {
                        s.add(c);
                    }
                }
                // Several bindings on one slot are merged with the later binding's names first.
                // For example, VALUE bound to [a] and then to [b] yields [b, a].
                if (parameters.containsKey(binding.getSlot())) {
                    s.addAll(parameters.get((binding.getSlot())));
                }
                parameters.put(binding.getSlot(), s);
            }
        }

        //TODO this is a code hack to add special pre-defined NLG placeholders in the
        // natural language parameters.
        parameters.putAll(getSpecialParameters(bindings,idToName));

        return parameters;
    }


    public static Map<String, List<String>> getSpecialParameters(List<Binding> columnBinding,
            Map<String, String> mapColumnIdForExpressionToColumnName) {

        // "_ALL" collects the mapped names of every bound column across all slots, in binding
        // order. Unlike getNamedParameters, it drops ids that have no mapping instead of keeping
        // them raw.
        String ALL = "_ALL";

        Map<String, List<String>> parameters = new HashMap<>();

        parameters.put(ALL, columnBinding.stream()
                .flatMap(b -> b.getColumns().stream().map(c -> mapColumnIdForExpressionToColumnName.get(c)))
                .filter(Objects::nonNull).collect(
                        Collectors.toList()));

        return parameters;
    }

    
    public static String getMandatorySlotsMissing(Locale locale) {
        // ResourceBundle uses its usual locale fallback and throws MissingResourceException if
        // neither the bundle nor the key can be found.
        ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, locale);
        return bundle.getString(IDS_MISSING_MANDATORY_SLOTS);

    }


    private static ChartDescription legacyChartDescription(IChartDescriptor chart, Map<String, List<String>> parameters,
            Locale locale, List<ExtractedFeatureSet> features, boolean missingMandatorySlots) {

        // The message is looked up even when no slots are missing, so every legacy call needs the
        // bundle key to be present.
        final String missing = getMandatorySlotsMissing(locale);

        // When mandatory slots are missing, label, title and description all become the same
        // message and the descriptor is never asked for text.
        final String naturalLanguageLabel       =  missingMandatorySlots ? missing : chart.getLabel(parameters, locale);
        final String naturalLanguageTitle       =  missingMandatorySlots ? missing : chart.getTitle(parameters, locale);
        final String naturalLanguageDescription =  missingMandatorySlots ? missing : chart.getDescription(parameters, features, locale);

                return new ChartDescription(naturalLanguageLabel, naturalLanguageTitle, naturalLanguageDescription,
                        locale);
    }

}
