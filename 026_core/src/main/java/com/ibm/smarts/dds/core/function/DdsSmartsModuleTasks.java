/*
 * Registers the four DDS pipeline tasks with the inherited message group, each paired with the
 * function that handles its messages. Each task is given a list and an array of fanout names, and
 * these chain the tasks: the initpublish name in the initial publish task's array is the one in
 * the samples task's list, and samples' column.samples is the one in predict's list. Registration
 * runs through the parent's configure, and each task is registered only if its id is in the
 * unregistered list passed in.
 */
package com.ibm.smarts.dds.core.function;

import com.ibm.smarts.common.mq.SmartsModuleTask;
import com.ibm.smarts.common.mq.function.SmartsModuleTasks;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.Arrays;
import java.util.List;

/**
 * Data Description Service specific subclass of {@link SmartsModuleTasks} that
 * creates the list of Data Description Service specific tasks and implements the
 * actual registration.
 */
public class DdsSmartsModuleTasks extends SmartsModuleTasks {

  /**
   * The id of the Data Description Service task.
   */
  public static final String DDS_TASK_ID = "smarts.dds";

  // task for the initial publish
  public static final String INIT_PUBLISH_TASK_ID = "smarts.dds.initpublish";
  public static final String INIT_PUBLISH_TASK_NAME = "InitialPublish";
  public static final String INIT_PUBLISH_TASK_DESCRIPTION = "Initial Publish consumable SmartsModule parts into permanent SmartsModule storage.";

  public static final String SAMPLES_TASK_ID = "smarts.dds.samples";
  public static final String SAMPLES_TASK_NAME = "Samples";
  public static final String SAMPLES_TASK_DESCRIPTION = "Posts a message containing a sample of data for a dataset in the SmartsModule.";

  public static final String PREDICT_TASK_ID = "smarts.dds.predict";
  public static final String PREDICT_TASK_NAME = "Predict";
  public static final String PREDICT_TASK_DESCRIPTION = "Adds univariate and bivariate statistics to columns in the SmartsModule, based on sample data.";

  public static final String PUBLISH_TASK_ID = "smarts.dds.publish";
  public static final String PUBLISH_TASK_NAME = "Publish";
  public static final String PUBLISH_TASK_DESCRIPTION = "Publish consumable SmartsModule parts into permanent SmartsModule storage.";

  /**
   * A static list containing all tasks IDs for reference purpose.
   */
  public static final String[] ALL_TASKS_FOR_REGISTRATION = new String[] {INIT_PUBLISH_TASK_ID,
    SAMPLES_TASK_ID, PREDICT_TASK_ID, PUBLISH_TASK_ID};

  /**
   * Kept only to hand to the functions created in the register methods.
   */
  private final IDataProvider dataProvider;

  /**
   * Constructor based on given instances of {@link IStoreProvider},
   * {@link IDataProvider} and {@link MessageQueueingSystem}
   */
  public DdsSmartsModuleTasks(IStoreProvider storeProvider, IDataProvider dataProvider, MessageQueueingSystem messageSystem) {
    super(storeProvider, messageSystem);
    this.dataProvider = dataProvider;
  }

  public void configure(List<String> unregisteredTasks) {
    // The registration work is wrapped in a Runnable handed to the parent's configure, which
    // decides when it runs.
    super.configure(new Runnable() {
      @Override
      public void run() {
        configureInternal(unregisteredTasks);
      }
    });
  }

  private void configureInternal(List<String> unregisteredTasks) {

    // Each registration needs the id both in ALL_TASKS_FOR_REGISTRATION and in the given list, so
    // removing an id from that array disables its registration; e.g. a list of just
    // "smarts.dds.samples" registers only the samples task.
    List<String> tasks = Arrays.asList(ALL_TASKS_FOR_REGISTRATION);
    if (tasks.contains(INIT_PUBLISH_TASK_ID) && unregisteredTasks.contains(INIT_PUBLISH_TASK_ID)) {
      registerInitPublish();
    }

    if (tasks.contains(SAMPLES_TASK_ID) && unregisteredTasks.contains(SAMPLES_TASK_ID)) {
      registerSamples();
    }

    if (tasks.contains(PREDICT_TASK_ID) && unregisteredTasks.contains(PREDICT_TASK_ID)) {
      registerPredict();
    }

    if (tasks.contains(PUBLISH_TASK_ID) && unregisteredTasks.contains(PUBLISH_TASK_ID)) {
      registerPublish();
    }

  }

  /**
   * Public register methods skip the unregistered check, so callers are responsible for not
   * registering a task twice.
   */
  public void registerInitPublish() {
    SmartsModuleTask initialPublishTask = new SmartsModuleTask(false, INIT_PUBLISH_TASK_ID, INIT_PUBLISH_TASK_NAME,
            INIT_PUBLISH_TASK_DESCRIPTION, SmartsModuleTask.Scope.DATASET,
            Arrays.asList("smartsmodule.fanout.column.name"),
            new String[] {"smartsmodule.fanout.initpublish"});

    messageGroup.register(initialPublishTask, new InitialPublishingFunction(INIT_PUBLISH_TASK_ID, storeProvider, dataProvider));
  }

  public void registerSamples() {
    SmartsModuleTask samplesTask = new SmartsModuleTask(false, SAMPLES_TASK_ID, SAMPLES_TASK_NAME, SAMPLES_TASK_DESCRIPTION,
            SmartsModuleTask.Scope.DATASET, Arrays.asList("smartsmodule.fanout.initpublish"),
            new String[] {"smartsmodule.fanout.column.samples"});
    messageGroup.register(samplesTask, new SamplesFunction(SAMPLES_TASK_ID, storeProvider, dataProvider));
  }

  public void registerPredict() {
    SmartsModuleTask predictTask = new SmartsModuleTask(false, PREDICT_TASK_ID, PREDICT_TASK_NAME, PREDICT_TASK_DESCRIPTION,
            SmartsModuleTask.Scope.DATASET, Arrays.asList("smartsmodule.fanout.column.samples"),
            new String[] {"smartsmodule.fanout.column.predict"});
    messageGroup.register(predictTask, new PredictFunction(PREDICT_TASK_ID, storeProvider, dataProvider));
  }

  public void registerPublish() {
    // Of the four tasks, this one alone is built with true as its first argument and uses the
    // constructor form that takes an extra false after the scope.
    SmartsModuleTask publishTask = new SmartsModuleTask(true, PUBLISH_TASK_ID, PUBLISH_TASK_NAME, PUBLISH_TASK_DESCRIPTION,
            SmartsModuleTask.Scope.DATASET, false, Arrays.asList("smartsmodule.fanout.column.concept"),
            new String[] {"smartsmodule.fanout.publish"});
    messageGroup.register(publishTask, new PublishingFunction(PUBLISH_TASK_ID, storeProvider, dataProvider));
  }
  
}
