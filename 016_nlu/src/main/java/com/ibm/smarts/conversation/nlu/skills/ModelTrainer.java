/*
 * Runs one skill's model training as a Runnable. It works in a fresh temp folder: it writes intent
 * and entity samples there, trains a ColumnDataClassifier intent model and, if entity samples
 * exist, a CRF entity model. Both are configured through property files copied from the classpath
 * with their paths rewritten. Each stage goes through updateStatus, which reports to the provider
 * and is also the only point where a cancel request takes effect. The models are saved through the
 * provider and the callback is told the result, and the temp folder is always deleted at the end.
 */
package com.ibm.smarts.conversation.nlu.skills;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;
import com.ibm.smarts.conversation.schema.training.TrainingStatus;
import com.ibm.smarts.conversation.training.SkillSamplesGenerator;

import edu.stanford.nlp.classify.ColumnDataClassifier;
import edu.stanford.nlp.ie.crf.CRFClassifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelTrainer implements Runnable{

	private static final Logger LOGGER = LoggerFactory.getLogger(ModelTrainer.class);
	
	private String storeId;
	private JSONObject trainingData;
	private String activationPhrase;
	private String jarFilePath;
	private JSONObject blob;
	private String systemTempPath;
	private IConversationProvider provider;
	private ITrainingCallback iCallback;
	/**
	 * Set by cancel from another thread; it is checked only at the start of run and in each
	 * updateStatus call.
	 */
	private boolean isCanceled = false;
	private TrainingStatus status = TrainingStatus.QUEUED;

    public ModelTrainer(String storeId, JSONObject trainingData, String activationPhrase, String jarFilePath, JSONObject blob, String systemTempPath, IConversationProvider provider, ITrainingCallback iCallback) {
    	this.storeId = storeId;
    	this.trainingData = trainingData;
    	this.activationPhrase = activationPhrase;
    	this.jarFilePath = jarFilePath;
    	this.blob = blob;
    	this.systemTempPath = systemTempPath;
    	this.provider = provider;
    	this.iCallback = iCallback;
    }
	
	@Override
	public void run() {
		// A trainer cancelled while still queued exits without reporting any status or calling the
		// callback.
		if (isCanceled) return;
		
		LOGGER.info("Model Training {}: Starting", storeId);
		
		String tempFolderPath = null;
		try
		{
			updateStatus(TrainingStatus.INITIALIZING);
			
			// With no configured temp path, the system default temp location is used; otherwise
			// the configured folder is created if needed and a unique "skill" subfolder is made
			// inside it.
			if (StringUtils.isEmpty(systemTempPath)) {
				tempFolderPath = Files.createTempDirectory("skill").toString();
			} else {
				Path temp = Paths.get(systemTempPath);
				Files.createDirectories(temp);
				tempFolderPath = Files.createTempDirectory(temp, "skill").toString();
			}
			
			LOGGER.debug("Model Training {}: Using folder {}", storeId, tempFolderPath);
			
			updateStatus(TrainingStatus.GENERATING_SAMPLES);
			
			String entitiesFilePath = Paths.get(tempFolderPath, "train_entities.tsv").toString();
			String intentsFilePath = Paths.get(tempFolderPath, "train_intents.tsv").toString();
			JSONObject systemDataDictionary = getSystemDataDictionaryFromResource();
			SkillSamplesGenerator.createTrainingData(systemDataDictionary, trainingData, entitiesFilePath, intentsFilePath);
			
			// An empty or missing intent sample file fails the whole run, whereas the entity model
			// is optional.
			if (!isValidTariningFile(intentsFilePath)) throw new IllegalArgumentException("No intent training samples found");

			updateStatus(TrainingStatus.TRAINING_INTENT_MODEL);
			
			String intentModelPath = trainIntentModel(tempFolderPath);
			// Stays null when there are no entity samples, and is passed as null to
			// saveSkillModels and the callback.
			String entityModelPath = null;
			
			if (isValidTariningFile(entitiesFilePath)) {
				
				updateStatus(TrainingStatus.TRAINING_ENTITY_MODEL);
				
				entityModelPath = trainEntityModel(tempFolderPath);
			}
			
			updateStatus(TrainingStatus.TRAINING_COMPLETE);

			// Save to storage:
			if (provider.saveSkillModels(intentModelPath, entityModelPath)) {
						
				updateStatus(TrainingStatus.MODELS_SAVED);
				// The model paths point inside the temp folder, which the finally block deletes
				// once this returns, so the callback must use the files before returning.
				iCallback.trainingCompleted(storeId, intentModelPath, entityModelPath, activationPhrase, jarFilePath, blob);
			} else {
				throw new IllegalStateException("Models could not be saved");
			}
		}
		catch(TrainingCancelledException te) {
			// A cancellation only logs; no FAILED status is set and trainingFailed is not called.
			LOGGER.error(String.format("Training cancelled. Skill: %s while status was %s", storeId, status), te);
		}
		catch (Exception e) {
			LOGGER.error(String.format("Skill: %s failed while status was %s", storeId, status), e);
			try {
				// This status update can itself throw TrainingCancelledException if cancel arrived
				// during the failure, and then trainingFailed is skipped.
				updateStatus(TrainingStatus.FAILED);
				iCallback.trainingFailed(storeId);
			} catch (TrainingCancelledException e1) {
				LOGGER.error(String.format("Training cancelled. Skill: %s while status was %s", storeId, status), e1);
			}
		}
		finally {
			if (tempFolderPath != null) deleteFolder(tempFolderPath);
		}

	}

	public String getStoreId() {
		return storeId;
	}
	
	public TrainingStatus getStatus() {
		return status;
	}
	
	public void cancel() {
		isCanceled = true;
	}
	
	public boolean isCancelled() {
		return isCanceled;
	}
	
	/**
	 * Every stage change passes through here, so a cancel request stops the run at the next stage
	 * boundary rather than in the middle of a training call.
	 */
	private void updateStatus(TrainingStatus status) throws TrainingCancelledException {
		if (isCanceled) throw new TrainingCancelledException(storeId);
		
		this.status = status;
		LOGGER.debug("Model Training {}: Change status to: {}", storeId, status);
		provider.updateSkillStatus(storeId, status);
	}
	
	/*
	 * Train intent model
	 */
	private String trainIntentModel(String destFolderPath) throws IOException {

		// These file names must match those written in run, because the samples are read from
		// them.
		String trainingFilePath = Paths.get(destFolderPath, "train_intents.tsv").toString();
		String modelFilePath = Paths.get(destFolderPath, "intent-model.ser.gz").toString();

		String intentsPropStr = copyPropFileFromResource(destFolderPath, "intents.prop", trainingFilePath, modelFilePath);

		String[] args = new String[] { "-prop", intentsPropStr };
		// Training is driven entirely by the rewritten property file, which also serializes the
		// model to modelFilePath.
		ColumnDataClassifier.main(args);
		return modelFilePath;
	}

	private String trainEntityModel(String destFolderPath) throws Exception {

		String entityFilePath = Paths.get(destFolderPath, "train_entities.tsv").toString();
		String modelFilePath = Paths.get(destFolderPath, "ner-model.ser.gz").toString();
		String propFilePath = copyPropFileFromResource(destFolderPath, "model.prop", entityFilePath, modelFilePath);

		String[] args = new String[] { "-prop", propFilePath };
		CRFClassifier.main(args);
		return modelFilePath;
	}
	
	private String getFileFromResource(String fileName) {
		// The leading slash resolves the name from the classpath root rather than from this
		// class's package.
		try (InputStream is = ModelTrainer.class.getResourceAsStream("/" + fileName);) {
			return IOUtils.toString(is, StandardCharsets.UTF_8);
		} catch (IOException e) {
			LOGGER.error("Skill: " + storeId,  e);
			return null;
		}	
	}

	private JSONObject getSystemDataDictionaryFromResource() throws IOException {
		String fileContent = getFileFromResource("data_dictionary.json");

		return JSONObject.parse(fileContent);
	}
	
	private String copyPropFileFromResource(String destFolderPath, String propFileName, String trainingFilePath, String modelFilePath) {
		String fileContent = getFileFromResource(propFileName);
		if (fileContent != null) {

			// Backslashes are doubled because a property file reads a backslash as an escape, so
			// C:\tmp is written as C:\\tmp. quoteReplacement then makes replaceFirst treat
			// backslashes and $ as literal text.
			String trainingFilePathCorrected = Matcher.quoteReplacement(trainingFilePath.replace("\\", "\\\\"));
			String modelFilePathCorrected = Matcher.quoteReplacement(modelFilePath.replace("\\", "\\\\"));
			
			// Each key matches with at most one whitespace before "=", and its value runs up to
			// the next newline, so a key on a last line with no trailing newline is left as it
			// was. testFile is pointed at the same training file.
			String sb = fileContent.replaceFirst("trainFile\\s?=.*?\n", "trainFile=" + trainingFilePathCorrected + "\n")
				.replaceFirst("testFile\\s?=.*?\n", "testFile=" + trainingFilePathCorrected + "\n")
				.replaceFirst("serializeTo\\s?=.*?\n", "serializeTo=" + modelFilePathCorrected + "\n");

			try {
				File propFile = new File(destFolderPath, propFileName);
				FileUtils.writeStringToFile(propFile, sb);

				return propFile.getAbsolutePath();
			} catch (IOException e) {
				LOGGER.error("Skill: " + storeId,  e);
				return null;
			}
		}

		// Returns null when the resource could not be read, and the null is then passed on as the
		// -prop argument.
		return null;
	}

	/**
	 * Deletes only the folder's direct files; a subfolder that still has content cannot be
	 * deleted, which is only logged.
	 */
	private void deleteFolder(String folderPath) {
		// Delete temp files:
		File folder = new File(folderPath);
		if (folder.exists()) {
			for (File f : folder.listFiles()) {
				if (!f.delete()) LOGGER.error("Skill: {} couldn't delete {}", storeId, f.getAbsolutePath());
			}

			if (!folder.delete())
				LOGGER.error("Skill: {} couldn't delete {}", storeId, folder.getAbsolutePath());
		}
	}
	
	private boolean isValidTariningFile(String filePath) {
		// File.length returns 0 for a missing file as well, so both missing and empty files count
		// as invalid.
		return (new File(filePath)).length() > 0;
	}
}
