/*
 * Produces NLP labels for a module, one of its datasets and that dataset's columns, and stores
 * them in the in-memory module store. The module's labels are computed directly inside a store
 * update. For the dataset, a first store update copies the texts to describe into NLPInfo holders,
 * chosen either by which labels are missing or by the delta scope. describeText is then called for
 * each text, and a last store update writes the resulting DescribedNLPInfo labels back and sets
 * pretty names. The module update and the final dataset update must report success, or the task
 * fails with an InternalException.
 */
package com.ibm.smarts.nlp.core.tasks;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.common.pipeline.DeltaAnalysisScope.ModifiableProperty;
import com.ibm.smarts.common.pipeline.DeltaAnalysisScope.ScopedColumns;
import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.logging.PerformanceLogger;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.nlp.core.utility.PrettyNameUtil;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.store.api.provider.IInMemoryModuleStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tokenize columns
 *
 */
public class TokenizeColumnsTaskImpl {

	private final Logger LOGGER = LoggerFactory.getLogger(TokenizeColumnsTaskImpl.class);
	/**
	 * Set from the task context at the start of each execute call and read by describeText, so
	 * describeText only works after execute has stored it.
	 */
	private SmartNLP nlp = null;

	public void execute(SmartsTaskContext taskContext) throws InternalException {
		String smartsId = taskContext.getSmartsModuleId();
		String datasetId = taskContext.getDatasetId();

		PerformanceLogger.get().info(smartsId + "." + datasetId);

		RequestContext rc = taskContext.getRequestContext();
		IStoreProvider storeProvider = taskContext.getStoreProvider();
		nlp = (SmartNLP) taskContext.getProperty("nlp");
		// fetching the in-memory module store
		IInMemoryModuleStore store = storeProvider.getModuleStore(rc);
		if (store == null) {
			throw new InternalException("No in-memory store found");
		}
		// Describe the name, description and comment of the SmartsModule
		StoreStatus moduleStatus = store.apply(smartsId, (SmartsModule sm) -> {
			if (sm.getLabel() == null && sm.getName() != null) {
				sm.setLabel(describeText(rc, sm.getName()));
			}

			if (sm.getDescriptionLabel() == null && sm.getDescription() != null) {
				// A description identical to the name reuses the name label rather than sending
				// the same text to the NLP service again.
				if (sm.getDescription().equals(sm.getName())) {
					sm.setDescriptionLabel(sm.getLabel());
				} else
					sm.setDescriptionLabel(describeText(rc, sm.getDescription()));
			}

			if (sm.getCommentLabel() == null && sm.getComment() != null) {
				sm.setCommentLabel(describeText(rc, sm.getComment()));
			}
			
			return sm;
		});
		
		if (moduleStatus == null || !moduleStatus.isSuccess()) {
			LOGGER.error("SmartsModule: {}, failed to store labels.", smartsId);
			throw new InternalException("SmartsModule: {}, failed to store labels.", smartsId);
		}

		// These holders are filled inside the next store update and read after it, so the NLP
		// calls below run outside the store lambda.
		final NLPInfo datasetNLPInfo = new NLPInfo();
		final Map<String, NLPInfo> columnsMap = new HashMap<>();

		DeltaAnalysisScope deltaAnalysisScope = taskContext.getDeltaAnalysisScope(DeltaAnalysisScope.ScopedTask.TOKENIZE);
		// Without a delta scope, or with a scope covering all columns, every field missing a label
		// is collected; otherwise only the properties listed in the delta are.
		boolean bTokenizeAll = deltaAnalysisScope == null || (DeltaAnalysisScope.ScopedColumns.ALL == deltaAnalysisScope.getScopedColumns());
		
		store.apply(smartsId, datasetId, (DatasetInfo dsInfo) -> {
			if(bTokenizeAll) {
				return collectAllDatasetAndColumnInfoForTokenizing(datasetNLPInfo, columnsMap, dsInfo);
			} else {
				return collectDeltaDatasetAndColumnInfoForTokenizing(deltaAnalysisScope, datasetNLPInfo, columnsMap, dsInfo);
			}
		});

		TextInfo dsNameTextInfo = null, dsDescriptionTextInfo = null, dsCommentTextInfo = null;
		if(datasetNLPInfo.name != null) {
			dsNameTextInfo = describeText(rc, datasetNLPInfo.name);
		}
		if(datasetNLPInfo.description != null) {
			// If only the description was collected, name is null and equals fails, so the
			// description gets its own NLP call; for example, a name and description both "ORDERS"
			// lead to one call and a shared label.
			if(datasetNLPInfo.description.equals(datasetNLPInfo.name)) {
				dsDescriptionTextInfo = dsNameTextInfo;
			} else {
				dsDescriptionTextInfo = describeText(rc, datasetNLPInfo.description);
			}
		}
		if(datasetNLPInfo.comment != null) {
			dsCommentTextInfo = describeText(rc, datasetNLPInfo.comment);
		}
		
		DescribedNLPInfo describedDatasetNLPInfo = new DescribedNLPInfo(dsNameTextInfo, dsDescriptionTextInfo, dsCommentTextInfo);
		
		Map<String, DescribedNLPInfo> describedColumnsMap = new HashMap<>();
		
		// Each collected column is described the same way as the dataset, and the results are kept
		// by column id for the write-back.
		columnsMap.forEach((colId, colNLPInfo) -> {
			TextInfo colNameTextInfo = null, colDescriptionTextInfo = null, colCommentTextInfo = null;
			if(colNLPInfo.name != null) {
				colNameTextInfo = describeText(rc, colNLPInfo.name);
			}
			if(colNLPInfo.description != null) {
				if(colNLPInfo.description.equals(colNLPInfo.name)) {
					colDescriptionTextInfo = colNameTextInfo;
				} else {
					colDescriptionTextInfo = describeText(rc, colNLPInfo.description);
				}
			}
			if(colNLPInfo.comment != null) {
				colCommentTextInfo = describeText(rc, colNLPInfo.comment);
			}
			describedColumnsMap.put(colId, new DescribedNLPInfo(colNameTextInfo, colDescriptionTextInfo, colCommentTextInfo));
		});
		
		StoreStatus status = store.apply(smartsId, datasetId, (DatasetInfo dsInfo) -> {			
			// The dataset label is replaced whenever a new one exists and the dataset has a name;
			// description and comment labels are filled only where none is present yet.
			if ((describedDatasetNLPInfo.getLabel() != null) && (dsInfo.getName() != null)) {
				dsInfo.setLabel(describedDatasetNLPInfo.getLabel());
			}
			
			if (dsInfo.getDescriptionLabel() == null && dsInfo.getDescription() != null) {
				// A description equal to the name takes the name's new label when there is one,
				// and otherwise falls back to the separately described label.
				if (dsInfo.getDescription().equals(dsInfo.getName()) && describedDatasetNLPInfo.getLabel() != null) {
					dsInfo.setDescriptionLabel(describedDatasetNLPInfo.getLabel());
				} else if (describedDatasetNLPInfo.getDescriptionLabel() != null) {
					dsInfo.setDescriptionLabel(describedDatasetNLPInfo.getDescriptionLabel());
				}
			}

			if ((describedDatasetNLPInfo.getCommentLabel() != null) && (dsInfo.getCommentLabel() == null) && (dsInfo.getComment() != null)) {
				dsInfo.setCommentLabel(describedDatasetNLPInfo.getCommentLabel());
			}

			SmartsModuleUtil.getFlattenedColumns(dsInfo).forEach(colInfo -> {				
				final String colId = colInfo.getId();
				// Columns with no collected entry, such as those outside the delta, keep their
				// labels untouched.
				final DescribedNLPInfo describedColumnInfo = describedColumnsMap.getOrDefault(colId, null);
				if(describedColumnInfo == null) {
					return;
				}
				
				// As in the dataset case, an existing column label is replaced whenever a new one
				// was produced; in the ALL path that happens only for columns with no label.
				if (describedColumnInfo.getLabel() != null && (colInfo.getName() != null)) {
					colInfo.setLabel(describedColumnInfo.getLabel());
				}

				if (colInfo.getDescriptionLabel() == null && colInfo.getDescription() != null) {
					if (colInfo.getDescription().equals(colInfo.getName()) && describedColumnInfo.getLabel() != null) {
						colInfo.setDescriptionLabel(describedColumnInfo.getLabel());
					} else if (describedColumnInfo.getDescriptionLabel() != null) {
						colInfo.setDescriptionLabel(describedColumnInfo.getDescriptionLabel());
					}
				}

				if ((describedColumnInfo.getCommentLabel() != null) && (colInfo.getCommentLabel() == null) && (colInfo.getComment() != null)) {
					colInfo.setCommentLabel(describedColumnInfo.getCommentLabel());
				}

			});
			
			// Pretty names are set after the labels, inside the same update, using two flags read
			// from the task context.
			PrettyNameUtil.setDatasetPrettyNames(dsInfo, (Boolean) taskContext.getProperty("moduleHasOverwrites"), (Boolean) taskContext.getProperty("prettifyLabels"));
			
			return dsInfo;
		});
		
		// A missing or failed status stops the task before the closing performance log entry.
		if (status == null || !status.isSuccess()) {
			LOGGER.error("SmartsModule: {} | Dataset: {} failed to store labels.", smartsId, datasetId);
			throw new InternalException("SmartsModule: {} | Dataset: {} failed to store labels.", smartsId, datasetId);
		}

		PerformanceLogger.get().info(smartsId + "." + datasetId);

	}

	/**
	 * Copies into the holders only the dataset and column texts that the delta marks as changed,
	 * with ALL standing for name, description and comment together. An empty dataset property set
	 * collects nothing for the dataset, and a NONE column scope returns before any column is
	 * visited.
	 */
	private DatasetInfo collectDeltaDatasetAndColumnInfoForTokenizing(DeltaAnalysisScope deltaAnalysisScope,
			final NLPInfo datasetNLPInfo, final Map<String, NLPInfo> columnsMap, DatasetInfo dsInfo) {

		Set<ModifiableProperty> datasetModifiedProperties = deltaAnalysisScope.getDatasetPropertiesDelta();
		if (!datasetModifiedProperties.isEmpty()) {
			boolean bDatasetModifiedPropertiesAll = datasetModifiedProperties.contains(ModifiableProperty.ALL);

			if (bDatasetModifiedPropertiesAll || datasetModifiedProperties.contains(ModifiableProperty.NAME)) {
				datasetNLPInfo.setName(dsInfo.getName());
			}

			if (bDatasetModifiedPropertiesAll || datasetModifiedProperties.contains(ModifiableProperty.DESCRIPTION)) {
				datasetNLPInfo.setDescription(dsInfo.getDescription());
			}

			if (bDatasetModifiedPropertiesAll || datasetModifiedProperties.contains(ModifiableProperty.COMMENT)) {
				datasetNLPInfo.setComment(dsInfo.getComment());
			}
		}

		Map<String, Set<ModifiableProperty>> columnPropertiesDelta = deltaAnalysisScope.getColumnPropertiesDelta();

		if(deltaAnalysisScope.getScopedColumns() == ScopedColumns.NONE) {
			return dsInfo;
		}
		
		SmartsModuleUtil.getFlattenedColumns(dsInfo).forEach(colInfo -> {
			final NLPInfo colNLPInfo = new NLPInfo();

			// The delta map is keyed by each column's expression id, while the collected entry is
			// stored under the plain id that the write-back step looks up.
			Set<ModifiableProperty> modifiedProperties = columnPropertiesDelta.getOrDefault(colInfo.getIdForExpression(), null);
			if (modifiedProperties == null) {
				return;
			}
			
			boolean bModifiedPropertiesAll = modifiedProperties.contains(ModifiableProperty.ALL);
			if (bModifiedPropertiesAll || modifiedProperties.contains(ModifiableProperty.NAME)) {
				colNLPInfo.setName(colInfo.getName());
			}
			
			if (bModifiedPropertiesAll || modifiedProperties.contains(ModifiableProperty.DESCRIPTION)) {
				colNLPInfo.setDescription(colInfo.getDescription());
			}
			
			if (bModifiedPropertiesAll || modifiedProperties.contains(ModifiableProperty.COMMENT)) {
				colNLPInfo.setComment(colInfo.getComment());
			}

			columnsMap.put(colInfo.getId(), colNLPInfo);
		});

		return dsInfo;
	}

	/**
	 * Collects only texts whose label is still missing. Every flattened column gets an entry, even
	 * one with nothing to describe; such an entry later causes no NLP call and no change.
	 */
	private DatasetInfo collectAllDatasetAndColumnInfoForTokenizing(final NLPInfo datasetNLPInfo, final Map<String, NLPInfo> columnsMap, DatasetInfo dsInfo) {

		if ((dsInfo.getLabel() == null) && (dsInfo.getName() != null)) {
			datasetNLPInfo.setName(dsInfo.getName());
		}

		if (dsInfo.getDescriptionLabel() == null && dsInfo.getDescription() != null) {
			datasetNLPInfo.setDescription(dsInfo.getDescription());
		}

		if ((dsInfo.getCommentLabel() == null) && (dsInfo.getComment() != null)) {
			datasetNLPInfo.setComment(dsInfo.getComment());
		}

		SmartsModuleUtil.getFlattenedColumns(dsInfo).forEach(colInfo -> {
			final NLPInfo colNLPInfo = new NLPInfo();

			if ((colInfo.getLabel() == null) && (colInfo.getName() != null)) {
				colNLPInfo.setName(colInfo.getName());
			}

			if (colInfo.getDescriptionLabel() == null && colInfo.getDescription() != null) {
				colNLPInfo.setDescription(colInfo.getDescription());
			}

			if ((colInfo.getCommentLabel() == null) && (colInfo.getComment() != null)) {
				colNLPInfo.setComment(colInfo.getComment());
			}

			columnsMap.put(colInfo.getId(), colNLPInfo);
		});

		return dsInfo;
	}

	/**
	 * Sends the single text to the NLP service and returns its first label; a null text or an
	 * empty result gives null.
	 */
	private TextInfo describeText(RequestContext rc, String fieldValue) {
		if(fieldValue == null) {
			return null;
		}
		List<TextInfo> labels = nlp.describeText(rc, new String[] { fieldValue });
		if (!labels.isEmpty()) {
			return labels.get(0);
		}
		return null;
	}
	
	/**
	 * A class holding the texts of a dataset or a column that are to be processed for NLP.
	 */
	private static class NLPInfo {

		/**
		 * A field left null marks a text that is not to be described.
		 */
		private String name;
		private String description;
		private String comment;

		public NLPInfo() {
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

	}
	
	/**
	 * A class representing a dataset or a column which have been processed for NLP - describeText() service.
	 */
	private static class DescribedNLPInfo {
		/**
		 * A null field means no label was produced for that text, and the matching stored label is
		 * left as it is.
		 */
		private final TextInfo label;
		private final TextInfo descriptionLabel;
		private final TextInfo commentLabel;
		
		public DescribedNLPInfo(final TextInfo label, final TextInfo descriptionLabel, final TextInfo commentLabel) {
			this.label = label;
			this.descriptionLabel = descriptionLabel;
			this.commentLabel = commentLabel;
		}
		
		public TextInfo getLabel() {
			return label;
		}
		
		public TextInfo getDescriptionLabel() {
			return descriptionLabel;
		}
		
		public TextInfo getCommentLabel() {
			return commentLabel;
		}
		
	}
	
}
