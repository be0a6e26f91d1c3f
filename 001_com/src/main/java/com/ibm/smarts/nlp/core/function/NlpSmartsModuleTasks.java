package com.ibm.smarts.nlp.core.function;

import com.ibm.smarts.common.mq.SmartsModuleMessageGroup;
import com.ibm.smarts.common.mq.SmartsModuleTask;
import com.ibm.smarts.common.mq.function.SmartsModuleTasks;
import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.Arrays;
import java.util.List;

/**
 * NLP specific subclass of {@link SmartsModuleTasks} that registers the NLP tasks of the
 * SmartsModule pipeline with the Message Queue Server.
 */
public class NlpSmartsModuleTasks extends SmartsModuleTasks {

    /** SmartsModule task identifier for tokenizing the names, descriptions and comments */
    public static final String TOKENIZE_COLUMNS_TASK_ID = "smarts.nlp.tokenizeColumns";

    private static final String TOKENIZE_COLUMNS_TASK_NAME = "Tokenize Columns";

    private static final String TOKENIZE_COLUMNS_TASK_DESCRIPTION = "Adds NLP labels for the names, descriptions and comments of the SmartsModule, its datasets and columns.";

    // Smarts module tasks for registration
    private static final String[] ALL_TASKS_FOR_REGISTRATION = { TOKENIZE_COLUMNS_TASK_ID };

    /**
     * The same component is handed to every function this class registers.
     */
    private final SmartNLP nlp;

    public NlpSmartsModuleTasks(IStoreProvider storeProvider, MessageQueueingSystem messageSystem, SmartNLP nlp) {
        super(storeProvider, messageSystem);
        this.nlp = nlp;
    }

    /**
     * Registers the tokenize task once; it is skipped when it is already registered in the store.
     */
    public void configure() {
        super.configure(new Runnable() {
            @Override
            public void run() {
                // Asks the store which of the listed task IDs have no registration yet; the list
                // is empty when all are registered.
                List<String> unregisteredTasks = SmartsModuleMessageGroup.findUnregisteredTasks(storeProvider,
                        ALL_TASKS_FOR_REGISTRATION);

                // only register if not already registered
                if (!unregisteredTasks.isEmpty()) {
                    // Runs on the module skeleton that the initial publish task stored, and emits on
                    // the token topic that the column concept task waits for.
                    SmartsModuleTask tokenizeTask = new SmartsModuleTask(
                            false, // immediate
                            TOKENIZE_COLUMNS_TASK_ID,
                            TOKENIZE_COLUMNS_TASK_NAME,
                            TOKENIZE_COLUMNS_TASK_DESCRIPTION,
                            SmartsModuleTask.Scope.DATASET,
                            Arrays.asList(SmartsModuleMessageGroup.SMARTS_MODULE_INIT_PUBLISH_EXCHANGE_NAME),
                            SmartsModuleMessageGroup.COLUMN_TOKEN_EXCHANGE_NAME);

                    // The function is given the same ID as the task, because the function's ID
                    // must match the ID it is registered under; the NLP component passed in here
                    // is used by every message the function processes.
                    messageGroup.register(tokenizeTask, new TokenizeColumnsFunction(TOKENIZE_COLUMNS_TASK_ID, storeProvider, nlp));
                }
            }
        });
    }
}
