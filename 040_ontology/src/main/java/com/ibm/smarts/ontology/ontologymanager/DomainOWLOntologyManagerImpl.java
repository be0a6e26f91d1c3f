/*
 * Domain ontology manager whose ontology list comes from the configured property
 * smarts.ontology.resource.settings. During initialization each loaded ontology may trigger a clue
 * update through the clue manager. It then has its default column-to-concept mapping read from a
 * tab-separated file named in the same configuration. Reasoners are built on first request for
 * each ontology and pooled by ontology id, and distroy releases the shared manager, the mappings
 * and every pooled reasoner.
 */
package com.ibm.smarts.ontology.ontologymanager;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.ClueManager;
import com.ibm.smarts.internal.ontology.api.DomainOWLOntologyManager;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.exceptions.InitializationException;
import com.ibm.smarts.ontology.reasoner.ReasonerWrapper;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.ontology.util.LRUCache;
import com.ibm.smarts.schema.ConceptInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainOWLOntologyManagerImpl extends AbstractOWLOntologyManagerImpl implements DomainOWLOntologyManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DomainOWLOntologyManagerImpl.class);
    private static final String SPLITTER = "#";
    private static final String COL_NAME = "columnName";
    private static final String CONCEPT_IRI = "conceptIRI";
    /**
     * The outer key is the ontology IRI string; the inner map goes from a column name to its
     * default concept.
     */
    private Map<String, Map<String, ConceptInfo>> domainDefaultConceptMappings; //storing the default column to concept mapping
    /**
     * Reasoner wrappers keyed by ontology id, built with capacity 10.
     */
    private LRUCache<String, ReasonerWrapper> reasonerPool;

    DomainOWLOntologyManagerImpl(Properties config, ClueManager<OWLOntology> clueManager) {
        super(config, clueManager);
        domainDefaultConceptMappings = new HashMap<>();
        reasonerPool = new LRUCache<>(10);

        // Build a reasoner for every ontology already loaded.
        getOntologies().stream().forEach(o -> this.getReasoner(o));

    }

    @Override
    String getResourceLoc(Properties config) {
        return config.getProperty("smarts.ontology.resource.settings");
    }

    @Override
    public void addOntology(String tenant, Ontology<?> ontology) {

    }

    @Override
    public void updateOntology(String tenant, String ontologyID, Ontology<?> ontology) {

    }

    @Override
    public void removeOntology(String tenant, String ontologyID) {

    }

    @Override
    public boolean validateOntology(Ontology<?> ontology) {
        return false;
    }

    @Override
    public OWLReasoner getReasoner(Ontology<OWLOntology> ontology) {
        // Creates and pools a wrapper the first time an id is requested; later calls reuse the
        // same reasoner.
        ReasonerWrapper reasonerWrapper = reasonerPool.get(ontology.getOntologyID());
        if (reasonerWrapper == null) {
            reasonerWrapper = new ReasonerWrapper(ontology.getValue());
            reasonerPool.put(ontology.getOntologyID(), reasonerWrapper);
        }
        return reasonerWrapper.getReasoner();
    }

    @Override
    public void distroy() {
        // The parent runs first, clearing the shared OWL manager and the ontology cache before
        // local state is released.
        super.distroy();
        domainDefaultConceptMappings.values().forEach(m -> m.clear());
        domainDefaultConceptMappings.clear();

        //reasoner
        reasonerPool.getAll().forEach(wrapper -> {
            try {
                // A failure to close one reasoner is printed and the loop moves on to the rest.
                wrapper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        reasonerPool.clear();
        LOGGER.info("destroyed DomainOWLOntologyManagerImpl");
    }

    @Override
    protected void additionalInit(OWLOntology ontology, RequestContext requestContext) throws Exception {
        Object isServiceOwner = requestContext.getAttribute("serviceInitOwner");

        // Clues are updated when the owner flag is missing or set.
        if ((isServiceOwner == null) || (isServiceOwner.equals(Boolean.TRUE))) {
            if (null == clueManager) {
                // Thrown only when clues must be updated, so a non-owner runs without needing a
                // clue manager.
                throw new InitializationException("Clue Manager is not initialized");
            }
            clueManager.updateClues(ontology, requestContext);
        }

        initializeDefaultConceptMapping(ontology);
    }

    private void initializeDefaultConceptMapping(OWLOntology ontology) {
        // The configuration key is the ontology's IRI string, and its value is the classpath
        // location of the mapping file.
        final String mappingPath = config.getProperty(ontology.getOntologyID().getOntologyIRI().get().toString());
        // The mapping for this domain has not been configured, skip initializing it.
        if (mappingPath != null) {
            try (InputStream in = KnowledgeDiscoveryHelper.loadFromClasspath(mappingPath);) {
                if (in == null) {
                    // A configured but absent file aborts initialization, while an unconfigured
                    // one is simply skipped.
                    throw new InitializationException(mappingPath + " not found on the classpath");
                }
                try (BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));) {

                    // The file is tab-delimited and its first row is skipped as a header; columns
                    // are read by the names columnName and conceptIRI.
                    CSVParser records = CSVFormat.TDF.withHeader(COL_NAME, CONCEPT_IRI).withSkipHeaderRecord().parse(br);
                    List<CSVRecord> mappings = records.getRecords();
                    LOGGER.info("There are [{}] of default concepts in Ontology {}", mappings.size(), ontology.getOntologyID().toString());
                    Map<String, ConceptInfo> conceptMappings = new HashMap<>(mappings.size());
                    mappings.forEach(record -> {
                        final String colName = StringUtils.trim(record.get(COL_NAME));
                        final String conceptID = StringUtils.trim(record.get(CONCEPT_IRI));
                        String[] cInfo = conceptID.split(SPLITTER);
                        // Keeps a row only when the column name is not blank and the concept id
                        // has exactly one '#': "base#Customer" is kept, while "Customer" or
                        // "a#b#c" is dropped. A repeated column name overwrites the earlier row.
                        if (StringUtils.isNotBlank(colName) && cInfo.length == 2) {
                            ConceptInfo concept = new ConceptInfo();
                            concept.setConfidence(1.0F);
                            concept.setConceptID(conceptID);
                            conceptMappings.put(colName, concept);
                        }
                    });
                    // An ontology whose file yields no valid rows gets no entry at all.
                    if (!conceptMappings.isEmpty()) {
                        domainDefaultConceptMappings.put(ontology.getOntologyID().getOntologyIRI().get().toString(), conceptMappings);
                    }
                }
            } catch (IOException e) {
                // Only I/O errors are logged here; other exceptions propagate to the initialize
                // loop.
                LOGGER.error("Failed to close input stream for " + mappingPath, e);
            }

        }

    }

    @Override
    public Map<String, Map<String, ConceptInfo>> getDomainDefaultConceptMappings() {
        // The outer map is read-only, but the inner maps are returned as they are and can still be
        // changed.
        return Collections.unmodifiableMap(domainDefaultConceptMappings);
    }

}
