package com.ibm.smarts.conversation.nlu.skills;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The training queue uses the Executor pattern in which a thread handles running classes that
 * implement the Runnable interface. This holds the trainers that are currently training or just waiting to start.
 * The ModelTrainer class, which is at the heart of training, implements Runnable. Once it completes
 * training, it calls the training callback, which removes it from the queue.
 */
public class TrainingQueue extends ConcurrentLinkedQueue<ModelTrainer> {
	private Executor executor;
	private String tempPath;

	public TrainingQueue(String tempPath) {
		// A single worker thread runs one trainer at a time, in submission order; later trainers
		// wait.
		this.executor = Executors.newSingleThreadExecutor();
		this.tempPath = tempPath;
	}

	public void train(String storeId, JSONObject trainingData, String activationPhrase, String jarFilePath,
			JSONObject blob, IConversationProvider provider, ITrainingCallback iCallback) {
		// Pass the store ID and training data to the trainer and start training;
		// the callback is notified when done
		ModelTrainer trainer = new ModelTrainer(storeId, trainingData, activationPhrase, jarFilePath, blob, tempPath,
				provider, iCallback);
		// Add the trainer to the queue to keep track of it
		super.add(trainer);
		// The trainer is queued before it is submitted, so contains sees it even if it finishes at
		// once.
		executor.execute(trainer);
	}

	public void removeByStoreId(String storeId) {
		Iterator<ModelTrainer> it = iterator();
		while (it.hasNext()) {
			// Only the first trainer with this store ID is removed. Duplicates can exist when
			// train is called twice for the same store.
			if (storeId.equals(it.next().getStoreId())) {
				it.remove();
				break;
			}
		}
	}

	public void cancelTraining(String storeId) {
		Iterator<ModelTrainer> it = iterator();
		while (it.hasNext()) {
			ModelTrainer trainer = it.next();
			if (storeId.equals(trainer.getStoreId())) {
				// The trainer is told to cancel and is dropped from tracking. A completion that
				// arrives later is then ignored by the manager.
				trainer.cancel();
				it.remove();
				break;
			}
		}
	}

	public boolean contains(String storeId) {
		Iterator<ModelTrainer> it = iterator();
		while (it.hasNext()) {
			if (storeId.equals(it.next().getStoreId())) {
				return true;
			}
		}
		return false;
	}
}
