package com.ibm.smarts.conversation.nlu.skills;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Build step, run by the build (exec-maven-plugin) after compiling: trains the system skill's
 * intent and entity models with {@link ModelTrainer}, as a custom skill is trained, and puts them
 * where {@link SkillsManager} loads the system skill from, beside the intents.prop it builds its
 * intent features with.
 * Arguments: the system skill's training file (dictionary and samples, as a skill's training
 * data), the conversation configuration folder, and a temp folder.
 */
public class SystemSkillTrainer implements ITrainingCallback {

	/**
	 * The folder SkillsManager loads the system skill from; the models and intents.prop are
	 * written here.
	 */
	private Path conversationFolder;
	/**
	 * Set only by the callbacks; main reads it after training to decide whether to fail the build.
	 */
	private boolean completed = false;

	private SystemSkillTrainer(Path conversationFolder) {
		this.conversationFolder = conversationFolder;
	}

	/**
	 * args[0] training file, args[1] conversation folder, args[2] temp folder; all three are
	 * required.
	 */
	public static void main(String[] args) throws IOException {
		JSONObject trainingData;
		try (InputStream is = Files.newInputStream(Paths.get(args[0]))) {
			trainingData = JSONObject.parse(is);
		}
		// Creates the folder and its parents when absent, so a clean install tree works.
		SystemSkillTrainer trainer = new SystemSkillTrainer(Files.createDirectories(Paths.get(args[1])));
		// While training, the provider only takes status updates and the save step, which keeps
		// nothing: the models are copied by the callback.
		IConversationProvider provider = (IConversationProvider) Proxy.newProxyInstance(
				IConversationProvider.class.getClassLoader(), new Class<?>[] { IConversationProvider.class },
				(proxy, method, methodArgs) -> "saveSkillModels".equals(method.getName()) ? Boolean.TRUE : null);
		// completed is read as soon as run returns, so a training outcome must have reached the
		// callback by then.
		new ModelTrainer("system", trainingData, "system", null, null, args[2], provider, trainer).run();
		// Failing here stops the build instead of shipping a tree without models.
		if (!trainer.completed) {
			throw new IllegalStateException("The system skill models could not be trained");
		}
		// Copied only after training succeeded, so the folder never holds intents.prop without
		// models; a missing resource gives a null stream and Files.copy throws.
		try (InputStream is = ModelTrainer.class.getResourceAsStream("/intents.prop")) {
			Files.copy(is, trainer.conversationFolder.resolve("intents.prop"), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Override
	public void trainingCompleted(String storeId, String intentModelPath, String entityModelPath, String activationPhrase,
			String jarFilePath, JSONObject blob) {
		try {
			// Fixed names that SkillsManager loads; REPLACE_EXISTING lets a rebuild overwrite the
			// last build's models.
			Files.copy(Paths.get(intentModelPath), conversationFolder.resolve("intent-model.ser.gz"),
					StandardCopyOption.REPLACE_EXISTING);
			Files.copy(Paths.get(entityModelPath), conversationFolder.resolve("ner-model.ser.gz"),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// The callback signature declares no checked exception.
			throw new UncheckedIOException(e);
		}
		// Set only after both copies succeed, so a partial copy never counts as completed.
		completed = true;
	}

	@Override
	public void trainingFailed(String storeId) {
		completed = false;
	}
}
