/*
 * Turns per-dataset delta analysis scopes into FlowData objects, each pairing a SmartsTaskContext
 * with an ordered task list and optional initial and final publishing steps. The public entry
 * point first adds publish-only flows when settings report an overwrite, then one analysis flow
 * per scope entry. createSmartsTaskContext fills each context from the shared settings.
 * convertToTasks orders the work: deep-analysis tasks first, then column tasks for each scope.
 */
package com.ibm.smarts.smartsmodule.builder.internal;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.common.pipeline.SampleQueryContext;
import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.pipeline.constants.ExecutionStatus;
import com.ibm.smarts.pipeline.internal.FlowData;
import com.ibm.smarts.pipeline.internal.Task;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.smartsmodule.builder.SmartsModuleBuilderSettings;
import com.ibm.smarts.smartsmodule.builder.tasks.ClassifyColumnsTask;
import com.ibm.smarts.smartsmodule.builder.tasks.ColumnEmbeddingTask;
import com.ibm.smarts.smartsmodule.builder.tasks.InitialPublishingTask;
import com.ibm.smarts.smartsmodule.builder.tasks.PredictTask;
import com.ibm.smarts.smartsmodule.builder.tasks.PublishingTask;
import com.ibm.smarts.smartsmodule.builder.tasks.QGSamplesEncodingTask;
import com.ibm.smarts.smartsmodule.builder.tasks.QuestionsTask;
import com.ibm.smarts.smartsmodule.builder.tasks.SamplesTask;
import com.ibm.smarts.smartsmodule.builder.tasks.TokenizeColumnsTask;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

public class AnalysisFlowBuilder {

  /**
   * The list is ordered with publish-only flows first (overwrite only), followed by analysis flows
   * in the scope map's iteration order.
   */
  public static List<FlowData<SmartsTaskContext>> buildAnalysisFlow(@Nonnull String smartsModuleUri,
                                                                    @Nonnull SmartsModule smartsModule,
                                                                    @Nonnull Map<String, List<DeltaAnalysisScope>> analysisScopes,
                                                                    @Nonnull SmartsModuleBuilderSettings settings) {
    List<FlowData<SmartsTaskContext>> flows = new ArrayList<>();
    // Datasets that have an entry in analysisScopes are filtered out here because the next step
    // gives them a full flow, which keeps each dataset to one flow.
    if (settings.isOverwriting()) {
      flows = smartsModule.getDatasets().stream()
                                        .filter(d -> !analysisScopes.containsKey(d.getId()))
                                        .map(d -> buildPublishOnlyAnalysisFlow(smartsModuleUri, d.getId(), settings))
                                        .collect(Collectors.toList());
    }
    flows.addAll(analysisScopes.entrySet().stream()
                    .map(e -> buildAnalysisFlow(smartsModuleUri, e.getKey(), e.getValue(), settings))
                    .collect(Collectors.toList()));
    return flows;
  }

  /**
   * The context has no analysis scopes and is marked COMPLETE, so no tasks run; only
   * PublishingTask, as the initial step, re-publishes the dataset.
   */
  public static FlowData<SmartsTaskContext> buildPublishOnlyAnalysisFlow(@Nonnull String smartsModuleUri,
                                                                         @Nonnull String datasetId,
                                                                         @Nonnull SmartsModuleBuilderSettings settings) {
    // The null scope list marks this context as having nothing to analyse.
    SmartsTaskContext context = createSmartsTaskContext(smartsModuleUri, datasetId, null, settings);
    // Mark the flow as already complete; it only publishes.
    context.setStatus(ExecutionStatus.COMPLETE);
    return new FlowData<>(context,
                          Collections.emptyList(),
                          PublishingTask.getInstance(),
                          null);
  }

  public static FlowData<SmartsTaskContext> buildAnalysisFlow(@Nonnull String SmartsModuleUri,
                                                              @Nonnull String datasetId,
                                                              @Nonnull List<DeltaAnalysisScope> analysisScopes,
                                                              @Nonnull SmartsModuleBuilderSettings settings) {
    SmartsTaskContext context = createSmartsTaskContext(SmartsModuleUri, datasetId, analysisScopes, settings);
    // The two reserved dataset ids mark global datasets, which skip sampling, prediction,
    // embedding and question generation.
    boolean isGlobalDataset = context.getDatasetId().equals("_global_calculations")
        || context.getDatasetId().equals("_global_namedSets");
    // For example, a deep, non-global dataset with embedding on and scopes [ALL] gets Samples,
    // Predict, ColumnEmbedding, Tokenize and Classify, in that order.
    List<Task<SmartsTaskContext>> tasks = convertToTasks(analysisScopes,
                                                        settings.isDeepAnalysis(),
                                                        isGlobalDataset,
                                                        settings.isEmbeddingEnabled());

    // The question generation tasks encode the samples of a deep analysis and publish the
    // module's questions, so they run with the publishing tasks.
    if (settings.isPublishing() && settings.isQuestionGeneratorEnabled() && settings.isDeepAnalysis() && !isGlobalDataset) {
      // Appended after the tasks from convertToTasks, so in list order they come after tokenizing
      // and classifying.
      tasks.add(QGSamplesEncodingTask.getInstance());
      tasks.add(QuestionsTask.getInstance());
    }

    if (settings.isPublishing()) { // always need to publish the dataset info
      // When publishing, InitialPublishingTask comes first and PublishingTask last, wrapped around
      // the analysis tasks; without publishing, the two-argument constructor adds neither.
      return new FlowData<>(context, tasks, InitialPublishingTask.getInstance(), PublishingTask.getInstance());
    }
    return new FlowData<>(context, tasks);
  }

  private static SmartsTaskContext createSmartsTaskContext(String SmartsModuleUri,
                                                           String datasetId,
                                                           List<DeltaAnalysisScope> analysisScopes,
                                                           SmartsModuleBuilderSettings settings) {
    SmartsTaskContext context = new SmartsTaskContext(SmartsModuleUri,
                                                    datasetId,
                                                    analysisScopes,
                                                    settings.getRequestContext(),
                                                    settings.getStoreProvider());
    // Each property is stored under a fixed string key, so any task that reads one must use
    // exactly the same key.
    context.setMasterSmartsModuleURI(settings.getMasterSmartsModuleUri());
    context.setProperty("nlp", settings.getNLP());
    context.setProperty("dataProvider", settings.getDataProvider());
    context.setProperty("moduleHasOverwrites", settings.moduleHasOverwrites());
    context.setProperty("prettifyLabels",
                           settings.getSmartsModuleOptions().isPrettifyLabels());
    SampleQueryContext sampleContext = settings.getSampleQueryContext();
    // The property is added only when a sample target exists; otherwise the key is absent rather
    // than mapped to null.
    if (sampleContext != null) {
      context.setProperty("SampleQueryContext", sampleContext);
    }
    return context;
  }



  private static List<Task<SmartsTaskContext>> convertToTasks(List<DeltaAnalysisScope> analysisScopes,
                                                            boolean isDeepAnalysis,
                                                            boolean isGlobalDataset,
                                                            boolean isEmbeddingEnabled) {
    List<Task<SmartsTaskContext>> tasks = new ArrayList<>();
    // The deep-analysis tasks are added once per dataset, before any per-scope task, however many
    // scopes there are.
    if (isDeepAnalysis && !isGlobalDataset) {
      //deep analysis
      tasks.add(SamplesTask.getInstance());
      tasks.add(PredictTask.getInstance());
      // Embedding
      if (isEmbeddingEnabled) {
        tasks.add(ColumnEmbeddingTask.getInstance());
      }
    }

    // Each scope adds its own tasks, so repeats are possible: scopes [ALL, TOKENIZE] give
    // Tokenize, Classify, Tokenize. A ScopedTask value other than these three adds nothing.
    analysisScopes.forEach( delta -> {
        // analysis on columns
        if (delta.getScopedTask() == DeltaAnalysisScope.ScopedTask.ALL) { // ALL
          tasks.add(TokenizeColumnsTask.getInstance());
          tasks.add(ClassifyColumnsTask.getInstance());
        } else if (delta.getScopedTask() == DeltaAnalysisScope.ScopedTask.TOKENIZE) { //NLP
          tasks.add(TokenizeColumnsTask.getInstance());
        } else if (delta.getScopedTask() == DeltaAnalysisScope.ScopedTask.CLASSIFY) { //NLC
          tasks.add(ClassifyColumnsTask.getInstance());
        }
    });

    return tasks;
  }

}
