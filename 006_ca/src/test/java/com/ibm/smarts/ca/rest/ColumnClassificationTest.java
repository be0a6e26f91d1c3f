/*
 * Checks how the sales analysis classifies columns: the first test searches the clue indexes for a
 * word and a data value, and the others fetch the analysed module through SalesAnalysis and
 * compare each column's concepts, the ancestor of the expected concept in ConceptsRegistry, its
 * usage and its default aggregation.
 */
package com.ibm.smarts.ca.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.server.ServiceHarness;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.UsageType;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * How the analysis of the sample module sales classifies its columns, through the clues that
 * Smarts-CA indexed in the host's search service at its start.
 */
public class ColumnClassificationTest {

    @Test
    public void smartsCaIndexesTheOntologyCluesAtItsStart() throws Exception {
        ServiceHarness.start("006_ca");
        // A text search for "turnover" in the smarts_clue index finds Revenue as its first result,
        // so the word is indexed as a clue although it is not the concept's name.
        JSONObject clue = (JSONObject) ((JSONArray) JSONObject.parse(ServiceHarness.send("GET",
                "/bi/v1/select/smarts_clue?query=turnover&qf=text", null).body()).get("results")).get(0);
        assertEquals("http://www.ibm.com/ontologies/waca/domain/common#Revenue", clue.get("conceptID"));
        // The data clue index is filtered on the value EMEA in field valueUC and leads to Region,
        // so values are indexed as clues as well as words.
        JSONObject dataClue = (JSONObject) ((JSONArray) JSONObject.parse(ServiceHarness.send("GET",
                "/bi/v1/select/smarts_data_clue?query=*&fq=valueUC:EMEA", null).body()).get("results")).get(0);
        assertEquals("http://www.ibm.com/ontologies/waca/domain/common#Region", dataClue.get("conceptID"));
    }

    @Test
    public void measuresGeographyAndTimeGetTheirConceptsAndUsage() throws Exception {
        // An empty query fetches the module with no extra options; the first call in the JVM also
        // runs and waits for the analysis.
        SmartsModule sales = SalesAnalysis.module("");
        assertClassified(sales, "Revenue", "Revenue", "Monetary", UsageType.FACT, AggregationType.SUM);
        assertClassified(sales, "Quantity", "Quantity", "Measure", UsageType.FACT, AggregationType.SUM);
        assertClassified(sales, "Region", "Region", "Geography", UsageType.ATTRIBUTE, AggregationType.COUNT_DISTINCT);
        assertClassified(sales, "Order_date", "Date", "Temporal", UsageType.ATTRIBUTE, AggregationType.COUNT_DISTINCT);
        assertClassified(sales, "Product_line", "ProductLine", "Category", UsageType.ATTRIBUTE, AggregationType.COUNT_DISTINCT);
    }

    /** An identifier needs values that are not categories, which only the samples tell. */
    @Test
    public void onlyANonCategoricalColumnIsAnIdentifier() throws Exception {
        SmartsModule sales = SalesAnalysis.module("");
        // Passing null as the ancestor skips the registry check of ancestors.
        assertClassified(sales, "Order_number", "Identifier", null, UsageType.IDENTIFIER, AggregationType.COUNT_DISTINCT);
        // Region carries Caption as well as Region, so a column's set of concept names can hold
        // more than one name.
        assertTrue(names(SalesAnalysis.column(sales, "Region")).contains("Caption"));
    }

    /**
     * Passes when the expected name is among the column's concept names, the concept found under
     * the common ontology namespace has an ancestor of the given name, and usage and default
     * aggregation match; the column id is the failure message.
     */
    private static void assertClassified(SmartsModule module, String column, String concept, String ancestor,
            UsageType usage, AggregationType aggregation) {
        ColumnInfo info = SalesAnalysis.column(module, column);
        Set<String> names = names(info);
        assertTrue(names.contains(concept), column + " " + names);
        Concept found = ConceptsRegistry.instance().getConcept("http://www.ibm.com/ontologies/waca/domain/common#" + concept);
        assertTrue(ancestor == null || found.getAncestors().stream().anyMatch(a -> a.getName().equals(ancestor)), concept + " under " + ancestor);
        assertEquals(usage, info.getUsage(), column);
        assertEquals(aggregation, info.getDefaultAggregation(), column);
    }

    private static Set<String> names(ColumnInfo column) {
        // The concept IDs go through the registry in one call and come back as names in a set, so
        // a name given twice counts once.
        return ConceptsRegistry.instance().getConcepts(column.getSemanticInfo().getConcepts().stream()
                .map(ConceptInfo::getConceptID).collect(Collectors.toList())).stream().map(Concept::getName).collect(Collectors.toSet());
    }
}
