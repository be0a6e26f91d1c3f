/*
 * Pipeline task that classifies the columns of one dataset. It loads the module part holding that
 * dataset from the request's in-memory module store and hands it to the ontology client from
 * KnowledgeDiscoveryClientFactory. It then stores a reduced copy of the classified columns in the
 * task context. KnowledgeDiscoveryClientFactory.initialize must have run first, otherwise the
 * factory lookup ends in an InternalException. When the context carries a delta scope for
 * CLASSIFY, that scope is placed on the request context as an attribute around the classify call.
 */
package com.ibm.smarts.internal.ontology.api.function;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.logging.PerformanceLogger;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.KnowledgeDiscoveryClientFactory;
import com.ibm.smarts.internal.ontology.api.config.KnowledgeDiscoveryProps;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.pipeline.internal.Task;
import com.ibm.smarts.pipeline.progress.TaskStatus;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.store.api.provider.IInMemoryModuleStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements classification of dataset columns.
 */
public class ClassifyColumnsTaskImpl extends Task<SmartsTaskContext> {
	// logger for this class
	private static final Logger LOGGER = LoggerFactory.getLogger(ClassifyColumnsTaskImpl.class);
	
	/** request context attribute for classify analysis delta scope */
	public static final String ATTR_CLASSIFY_SCOPE = "classifyScope";
	
	@Override
	public TaskStatus execute(SmartsTaskContext context) {
		String moduleId = context.getSmartsModuleId();
		String datasetId = context.getDatasetId();

		PerformanceLogger.get().info(moduleId + "." + datasetId);
		
		RequestContext rc = context.getRequestContext();
		IStoreProvider storeProvider = context.getStoreProvider();
		IInMemoryModuleStore moduleStore = getModuleStore(storeProvider,rc);
		
		// The lookup asks for the module part of this single dataset, which is why the first
		// dataset entry below is taken as the target.
		SmartsModule storedSm = moduleStore.getSmartsModulePart(moduleId, datasetId);
		if( storedSm == null) {
			throw new InternalException("Smarts module '" + moduleId + "' not found in store");
		}
		
		
		if (storedSm.getDatasets().isEmpty()) {
			throw new InternalException("Dataset '" + datasetId + "' not found in smarts module '" + moduleId + "'");
		}
		
		DatasetInfo storedDs = storedSm.getDatasets().get(0);
		List<ColumnInfo> columns = SmartsModuleUtil.getFlattenedColumns(storedDs);
		
		// check if the samples are empty
        if(columns.stream().allMatch(c -> c.getSamples().isEmpty())) {
        	// Missing samples are only logged; classification still goes ahead.
        	LOGGER.info("no samples - smarts.ontology.classifyColumnConcepts for "+context.getSmartsModuleId()+", "+context.getDatasetId());
        }
         		
		// look up the client factory
        KnowledgeDiscoveryClientFactory clientFactory;
        try {
        	// getInstance throws IllegalStateException until initialize has been called, so that
        	// case is turned into an InternalException carrying the same message.
        	clientFactory = KnowledgeDiscoveryClientFactory.getInstance();
        } catch( IllegalStateException ex ) {
        	throw new InternalException(ex.getMessage());
        }
        
        DeltaAnalysisScope classifyScope = context.getDeltaAnalysisScope(DeltaAnalysisScope.ScopedTask.CLASSIFY);
        // The attribute is set only when a scope exists, making it reachable through rc under
        // ATTR_CLASSIFY_SCOPE during classification.
        if (classifyScope != null) {
        	rc.setAttribute(ATTR_CLASSIFY_SCOPE, classifyScope);
        }
		SmartsModule classifiedSm = clientFactory.getOntologyClient().classify(rc, storedSm);
		// A null result is the only failure signal checked; the classified module is then expected
		// to hold at least one dataset at index 0.
		if (classifiedSm == null) {
			throw new InternalException("Dataset '" + datasetId + "' in smarts module '" 
					+ moduleId + "' failed classification");
		}
		
		DatasetInfo classifiedDs = classifiedSm.getDatasets().get(0);

		setGroupingColumnInfo(context, classifiedDs);
		
		// The attribute is removed after a successful classification, so later users of the same
		// request context do not see this scope.
		if (classifyScope != null) {
			rc.removeAttribute(ATTR_CLASSIFY_SCOPE);
		}
		
		// This second performance entry with the same key as the first brackets the task's work.
		PerformanceLogger.get().info(moduleId + "." + datasetId);
		return null;
	}
	
	
	private IInMemoryModuleStore getModuleStore(IStoreProvider storeProvider, RequestContext rc) {
		return storeProvider.getModuleStore(rc);
	}


	/**
	 * Set grouping column field in the context. 
	 * @param context the task context
	 * @param datasetInfo the Classified DatasetInfo
	 */
	private static void setGroupingColumnInfo(SmartsTaskContext context, DatasetInfo datasetInfo) {
		// Each flattened column becomes a light copy holding only its id, its expression id and
		// the concepts whose ontology id equals DEFAULT_SELECTED_ONTO_ID. For example, a column
		// tagged with one concept from that common ontology and one from SMA_ONTOLOGY_ID keeps
		// only the common one.
		List<ColumnInfo> groupingColumns = SmartsModuleUtil.getFlattenedColumns(datasetInfo)
				.stream()
				.map(c -> {
					ColumnInfo columnInfo = new ColumnInfo();
					columnInfo.setId(c.getId());
					columnInfo.setIdForExpression(c.getIdForExpression());
					SemanticInfo si = new SemanticInfo();
					si.getConcepts().addAll(c.getSemanticInfo().getConcepts().stream()
							.filter(con -> ConceptsUtil.getOntologyId(con).equals(KnowledgeDiscoveryProps.DEFAULT_SELECTED_ONTO_ID))
							.collect(Collectors.toList()));
					columnInfo.setSemanticInfo(si);
					return columnInfo;
				})
				.collect(Collectors.toList());
		
		// Columns without a matching concept are still kept, with empty concept lists, so the list
		// is empty only when the dataset has no columns.
		if (!groupingColumns.isEmpty()) {
			context.setProperty("globalGroupingColumnInfo", groupingColumns);
		}
		
	}

}
