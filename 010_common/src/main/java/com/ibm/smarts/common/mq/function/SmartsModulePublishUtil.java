package com.ibm.smarts.common.mq.function;

import com.ibm.smarts.common.mq.progress.SmartsModuleCancel;
import com.ibm.smarts.common.mq.progress.SmartsModuleProgressUtil;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.qg.Question;
import com.ibm.smarts.schema.AnalysisPhase;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleFactory;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.schema.util.SmartsUtil;
import com.ibm.smarts.store.api.TypeNames;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.io.IOException;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartsModulePublishUtil {
	
	private static final Logger LOGGER = 
			LoggerFactory.getLogger(SmartsModulePublishUtil.class);
	
	/**
	 * A tag limit of 256 characters for ASCII-only text.
	 */
	public static final int MAX_TAG_LENGTH = 256;
	/**
	 * The non-ASCII limit is 256 / 3 = 85 characters, under integer division, allowing up to three
	 * bytes per character.
	 */
	public static final int MAX_UNICODE_TAG_LENGTH = MAX_TAG_LENGTH / 3;
	
	private SmartsModulePublishUtil() {
		//Do nothing
	}
	
	/**
	 * Publish the smartsModule part for the dataset without tags
	 * @param requestContext the rc
	 * @param storeProvider the store provider
	 * @param smartsModuleId the smartsModule id
	 * @param smartsModule the new SmartsModule
	 * @param dataset the dataset
	 * @return the store status
	 */
	public static StoreStatus publishSmartsModuleSkeleton(RequestContext requestContext, 
			IStoreProvider storeProvider, String smartsModuleId, SmartsModule smartsModule, DatasetInfo dataset) {
		
		StoreConfig config = new StoreConfig(requestContext.locale, TypeNames.DDS);	

		//get smartsModule part		
		SmartsModule smartsModulePart = SmartsUtil.smartsModulePartFrom(smartsModule, dataset);
		
		// Stored under the key "<datasetId>-SemanticInfo" with no tags and a null resource URI. It
		// replaces any earlier part.
		StoreStatus status = storeProvider.getPersistenceProvider(config).createOrReplace(requestContext, dataset.getId() + "-SemanticInfo",
				IRecord.create(smartsModulePart, smartsModuleId), Collections.emptyList(), null);		
		
		if (!status.isSuccess()) {
			String msg = "failed to store SmartsModule \"" + smartsModuleId + "\" into persistence.";
			// Failure throws, so a returned status is always a success.
			throw new InternalException(msg, status);			
		}
		
		return status;
	}
	
	public static StoreStatus publishMasterSmartsModule(RequestContext requestContext,
			IStoreProvider storeProvider, String smartsModuleId, SmartsModule smartsModule, String resourceUri) {
		//Create master smartsModule
		SmartsModule masterSmartsModule = SmartsUtil.createMasterSmartsModule(smartsModule);
		
		List<String> masterSmartsModuleTags = new ArrayList<>();
		masterSmartsModuleTags.add("SmartsModule");
		
		//Update master db
		StoreConfig config = new StoreConfig(requestContext.locale, TypeNames.DDS);
		// The status is returned without a success check; callers must inspect it.
		StoreStatus status = storeProvider.getPersistenceProvider(config).createOrReplace(requestContext, "SmartsModule",
				IRecord.create(masterSmartsModule, smartsModuleId), masterSmartsModuleTags, resourceUri);
	 
		
		return status;
	}
	
	public static StoreStatus publishQuestions(RequestContext requestContext,
			IStoreProvider storeProvider, String smartsModuleId, SmartsModule smartsModule, List<Question> questions) {
		//Create questionsSmartsModule smartsModule
		SmartsModule questionsSmartsModule = SmartsModuleFactory.createSmartsModule();
		questionsSmartsModule.setId(smartsModule.getId());
		questionsSmartsModule.setName("Questions");		
		
		try {
			SmartsModuleUtil.marshalQuestions(questionsSmartsModule, questions);
		} catch (IOException e) {
			// The cause IOException is not passed on, only the module id.
			throw new InternalException("Error occurred while marshalling questions for smartsModuleId : {0}",
					smartsModuleId);
		}
		
		List<String> qTags = new ArrayList<>();
		qTags.add("Questions");
		
		//Store questions to persistence
		StoreConfig config = new StoreConfig(requestContext.locale, TypeNames.DDS);
		// Saved under the fixed name "Questions" with a single "Questions" tag and a null resource
		// URI.
		StoreStatus status = storeProvider.getPersistenceProvider(config).createOrReplace(requestContext, "Questions", IRecord.create(questionsSmartsModule, smartsModuleId),
		qTags, null);
		
		if (!status.isSuccess()) {
			String msg = "failed to store questionsSmartsModule \"" + smartsModuleId + "\" into persistence.";
			throw new InternalException(msg, status);			
		}
		
		return status;
	}
	
	/**
	 * Check the smartsModule status to see if cancel is selected. If yes, in-progress analysis phases are marked canceled.
	 * Populate the SmartsModule part for the dataset and store it to persistence. If storing fails, the analysis
	 * phases of the stored part are marked failed and an exception is thrown. If publishing succeeded return a success status.
	 * @param requestContext the rc
	 * @param storeProvider the store provider
	 * @param smartsModuleId the smartsModule Id
	 * @param smartsModule the smartsModule to be published
	 * @param dataset the dataset to be published
	 * @param resourceURI the resource URI
	 * @return the store status
	 */
	public static StoreStatus publish(RequestContext requestContext,
			IStoreProvider storeProvider, String smartsModuleId, SmartsModule smartsModule, DatasetInfo dataset, String resourceURI) {

		//check the smartsModule status, if cancelled mark in-progress phases canceled
		processCancelOption(requestContext, storeProvider, smartsModuleId, dataset);														
		
		//create smartsModule part		
		SmartsModule smartsModulePart = SmartsUtil.smartsModulePartFrom(smartsModule, dataset);
		
		//Store smartsModule part to persistence		
		StoreConfig config = new StoreConfig(requestContext.locale, TypeNames.DDS);
		// Unlike the skeleton publish, this stores the dataset tags and the resource URI.
		StoreStatus status = storeProvider.getPersistenceProvider(config).createOrReplace(requestContext, 
				dataset.getId() + "-SemanticInfo", IRecord.create(smartsModulePart, smartsModuleId), 
				generateDataSetTags(dataset), resourceURI);
		
		if (!status.isSuccess()) {
			SmartsModule failedSmartModule;
			// Re-reads the stored part, which is expected to contain exactly one dataset, read at
			// index 0.
			failedSmartModule = storeProvider.getModuleStore(requestContext).getSmartsModulePart(smartsModuleId, dataset.getId());
			DatasetInfo failedDataset = failedSmartModule.getDatasets().get(0);
			List<AnalysisPhase> phases = failedDataset.getAnalysisPhases();
			for(AnalysisPhase phase : phases) {
				// Every phase is set to FAILED, whatever its current state.
				phase.setAnalysisState(AnalysisStateType.FAILED);
			}
			SmartsModule failedSmartsModulePart = SmartsUtil.smartsModulePartFrom(failedSmartModule, failedDataset);
			// The status of this write is ignored; the exception below is thrown either way.
			storeProvider.getPersistenceProvider(config).createOrReplace(requestContext, 
					failedDataset.getId() + "-SemanticInfo", IRecord.create(failedSmartsModulePart, smartsModuleId), 
					Collections.emptyList(), resourceURI);
			
			String msg = "failed to store SmartsModule \"" + smartsModuleId + "\" into persistence.";
			throw new InternalException(msg, status);			
		}
		
		return status;
	}
	
	/**
	 * The first tag is always the dataset id. Columns with blank idForExpression are logged and
	 * skipped.
	 */
	public static List<String> generateDataSetTags(DatasetInfo datasetInfo) {
		List<String> tags = new ArrayList<>();
		String datasetId = datasetInfo.getId();		
		tags.add(truncateTag(datasetId));
		SmartsModuleUtil.getFlattenedColumns(datasetInfo).forEach((columnInfo)->{
			String idForExpression = columnInfo.getIdForExpression();
			if (StringUtils.isNotBlank(idForExpression)) {
				tags.add(truncateTag(idForExpression));
			}else {
				LOGGER.warn("Dataset {} column {} should have valid idForExpression value", datasetId,
						columnInfo.getId());
			}
		});
		return tags;
	}
	
	public static String truncateTag(String tag) {
		CharsetEncoder charsetEncoder = StandardCharsets.US_ASCII.newEncoder();
		// Text that is entirely ASCII may use the full 256 characters. Anything else is cut to 85.
		if(charsetEncoder.canEncode(tag)) {
			// Trimming comes after truncation, so the result can be shorter than the limit. A null
			// tag fails at canEncode.
			return StringUtils.left(tag, MAX_TAG_LENGTH).trim();
		}else {
			return StringUtils.left(tag, MAX_UNICODE_TAG_LENGTH).trim();
		}			
	}
	
	/**
	 * Delete the SmartsModule with smartsModuleId from persistence
	 * @param requestContext the request context 
	 * @param storeProvider the store provider
	 * @param smartsModuleId the smartsModule id
	 * @return the SmartsModuleCancel status which states whether the DDS record for the smartsModule has been deleted, and possibly why not
	 */
	public static SmartsModuleCancel deleteSmartsModule( RequestContext requestContext,
			IStoreProvider storeProvider, String smartsModuleId ){
		StoreConfig config = new StoreConfig(requestContext.locale, TypeNames.DDS);	
		
		//Delete smartsModule from persistence
		StoreStatus status = storeProvider.getPersistenceProvider(config).delete(requestContext, smartsModuleId, "", Collections.emptyList());
		String errorMessage = "";
		boolean success = status.isSuccess();
		if(!success) {
			errorMessage = "Failed to delete SmartsModule \"" + smartsModuleId + "\" from persistence.";
		}
		// Failure is reported in the returned object, not thrown. On success the error message is
		// empty.
		return new SmartsModuleCancel(success, errorMessage);
				
	}
	
	/**
	 * Process the cancel option. If the smartsModule is cancelled, mark all in-progress analysis phases of the dataset as canceled
	 * @param requestContext the request context
	 * @param storeProvider the store provider
	 * @param smartsModuleId the smartsModule id
	 * @param dataset the dataset
	 */
	private static void processCancelOption(RequestContext requestContext, IStoreProvider storeProvider, String smartsModuleId, DatasetInfo dataset) {
		
		//Check the smartsModule progress for cancel
		boolean isCancelled = SmartsModuleProgressUtil.isCancelled(requestContext, storeProvider, smartsModuleId);
		if(isCancelled) {
			//Update all in-progress analysis phases to be cancelled in dataset
			List<AnalysisPhase> phases = dataset.getAnalysisPhases();
			for(AnalysisPhase phase : phases) {
				// Only IN_PROGRESS phases change; phases in other states are left as they are. The
				// dataset passed in is changed directly.
				if(phase.getAnalysisState() == AnalysisStateType.IN_PROGRESS) {
					phase.setAnalysisState(AnalysisStateType.CANCELED);
				}
			}			
		}	
	}
	
}
