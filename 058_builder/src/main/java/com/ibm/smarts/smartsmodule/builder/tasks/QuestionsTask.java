package com.ibm.smarts.smartsmodule.builder.tasks;

import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.QG_ENCODING;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.pipeline.internal.Task;
import com.ibm.smarts.question.generator.builder.tasks.QuestionsTaskImpl;

import java.util.function.Consumer;

/**
 * QuestionsTask class that extends Task, processes smartsmodule and determines the questions for the process
 * with context
 * 
 *
 */
public class QuestionsTask extends SmartsModuleTask {
    private final QuestionsTaskImpl questionsTaskImpl = new QuestionsTaskImpl();
    private static final String IDENTIFIER = "QUESTIONS_TASK";

    private QuestionsTask() {
        // Reads the encoded samples that QGSamplesEncodingTask stores, so it runs after that task.
        super(IDENTIFIER, asList(QG_ENCODING), emptyList());
    }

    @Override
    protected Consumer<SmartsTaskContext> task() {
        return context -> questionsTaskImpl.execute(context);
    }

    /**
     * Holder class gives a lazily created singleton.
     */
    private static class SingletonHelper {
        private static final QuestionsTask INSTANCE = new QuestionsTask();
    }

    /**
     * getInstance method for this task
     * 
     * @return Task&lt;SmartsTaskContext&gt;
     */
    public static Task<SmartsTaskContext> getInstance() {
        return SingletonHelper.INSTANCE;
    }
}
