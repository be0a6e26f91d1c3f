/*
 * Publishes the question list for one module. execute loads the module by id, and getQuestions
 * gathers the encoded samples of every dataset from the module's object-store container.
 * getQuestions then returns an empty list, which execute passes to SmartsModulePublishUtil
 * together with the module. A missing container raises InternalException before anything is
 * published.
 */
package com.ibm.smarts.question.generator.builder.tasks;

import com.ibm.smarts.common.mq.function.SmartsModulePublishUtil;
import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.logging.PerformanceLogger;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.QGEncodedSamples;
import com.ibm.smarts.model.builder.QGEncodedSamplesContainer;
import com.ibm.smarts.model.qg.Question;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.provider.IObjectStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionsTaskImpl {

    private final Logger LOGGER = LoggerFactory.getLogger(QuestionsTaskImpl.class);

    /**
     * Gets the questions for the module of the task context and publishes them.
     * @param taskContext the pipeline task context
     */
    public void execute(final SmartsTaskContext taskContext) {
        String moduleId = taskContext.getSmartsModuleId();

        // The performance log gets one entry when the task starts and another after publishing;
        // the second adds the module name.
        PerformanceLogger.get().info(moduleId);

        IStoreProvider storeProvider = taskContext.getStoreProvider();
        RequestContext requestContext = taskContext.getRequestContext();
        // There is no null check here; getQuestions reads the module id first, so an absent module
        // stops the task before publishing.
        SmartsModule smartsModule = storeProvider.getModuleStore(requestContext).getById(moduleId);

        //get the set of questions.
        List<Question> questions = getQuestions(storeProvider, smartsModule);

        //publish the questions
        SmartsModulePublishUtil.publishQuestions(requestContext, storeProvider, moduleId, smartsModule, questions);
        PerformanceLogger.get().info(moduleId + "#" + smartsModule.getName());
    }

    /**
     * Reads the container under the module id, the same key the samples encoding task uses when it
     * stores each dataset's samples.
     */
    private List<Question> getQuestions(IStoreProvider storeProvider, SmartsModule smartsModule) {
        // Holds all datasets' lists end to end in map iteration order; for example, datasets with
        // 3 and 2 samples give 5 entries.
        List<QGEncodedSamples> unifiedQGEncodedSamples = new ArrayList<>();
        //get the encoded samples container of the module
        IObjectStore<QGEncodedSamplesContainer> qgEncodedSamplesContainerObjectStore =
                storeProvider.getObjectStore();
        QGEncodedSamplesContainer qgEncodedSamplesContainer =
                qgEncodedSamplesContainerObjectStore.get(smartsModule.getId());

        if(null == qgEncodedSamplesContainer) {
            throw new InternalException("QG Encoded Samples container is null for smartsModuleId : {0}", smartsModule.getId());
        }

        //collect the encoded samples of all the datasets.

        qgEncodedSamplesContainer.getDataSetEncodedSamples().values().stream().forEach(qgEncodedSamplesList -> unifiedQGEncodedSamples.addAll(qgEncodedSamplesList));

        //no questions are generated yet
        return Collections.emptyList();
    }
}
